// Stand-in for PRDownloader (com.mindorks.android:prdownloader): plain HTTP downloads on a background thread.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {
    private static ExecutorService executor;

    /** Sets up the thread pool the downloads run on. */
    public static void initialize(Context context) {
        executor = Executors.newCachedThreadPool();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }
}
