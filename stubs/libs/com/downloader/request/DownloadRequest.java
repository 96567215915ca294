// Stand-in for PRDownloader's DownloadRequest (com.mindorks.android:prdownloader): an HTTP GET (redirects followed)
// into dirPath/fileName through a temp file; start, progress, completion and errors arrive on the main looper.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Kept for the chain; nothing here pauses a download. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Kept for the chain; nothing here cancels a download. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        PRDownloader.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        });
        // The id here is a running counter, so starting the same download twice gives two ids;
        // PRDownloader derives the id from url, dirPath and fileName.
        return ids.incrementAndGet();
    }

    private void download(final OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStartOrResumeListener.onStartOrResume();
                }
            });
        }
        File dir = new File(dirPath);
        File temp = new File(dir, fileName + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection does not follow a redirect that switches between http and https.
            for (int i = 0; i < 5 && connection.getResponseCode() / 100 == 3; i++) {
                URL next = new URL(connection.getURL(), connection.getHeaderField("Location"));
                connection.disconnect();
                connection = (HttpURLConnection) next.openConnection();
            }
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final long total = connection.getContentLength();
            dir.mkdirs();
            long current = 0;
            long lastReport = 0;
            // A temp file left by an earlier attempt is overwritten from its first byte;
            // PRDownloader resumes such a partial download instead.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (onProgressListener != null && System.currentTimeMillis() - lastReport >= 100) {
                        lastReport = System.currentTimeMillis();
                        final Progress progress = new Progress(current, total);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onProgressListener.onProgress(progress);
                            }
                        });
                    }
                }
            }
            connection.disconnect();
            if (!temp.renameTo(new File(dir, fileName))) {
                throw new IOException("cannot rename " + temp);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            Log.e("PRDownloader", "download failed: " + url, e);
            temp.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This Error carries no details, unlike PRDownloader's, which tells a server
                    // error from a connection error.
                    listener.onError(new Error());
                }
            });
        }
    }
}
