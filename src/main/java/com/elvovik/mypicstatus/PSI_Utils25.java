/*
 * Reports whether the device has an active network that is connected, as seen by the system
 * connectivity service.
 */
package com.elvovik.mypicstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check for screens that are not PSI_Splash.
 */
public class PSI_Utils25 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Null means no active network at all; a present network may still be connecting, so
        // isConnected is checked too.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
