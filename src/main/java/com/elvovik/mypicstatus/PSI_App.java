package com.elvovik.mypicstatus;

import android.app.Application;

import com.downloader.PRDownloader;
import com.elvovik.mypicstatus.appopenad.AppOpenManager;

/**
 * Application class: sets up PRDownloader for the snack-video downloads and the app-open ad.
 */
public class PSI_App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PRDownloader.initialize(getApplicationContext());
        new AppOpenManager(this);
    }
}
