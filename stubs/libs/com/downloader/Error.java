// Stand-in for PRDownloader's Error (com.mindorks.android:prdownloader): handed to OnDownloadListener.onError.
package com.downloader;

public class Error {
}
