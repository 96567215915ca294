package com.elvovik.mypicstatus.snackvideo.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public class SdkHelper {

    /**
     * Runtime permissions exist from API 23 (Marshmallow).
     */
    public static boolean isMarshmallowPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
