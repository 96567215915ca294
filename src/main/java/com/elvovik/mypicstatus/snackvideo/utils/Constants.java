package com.elvovik.mypicstatus.snackvideo.utils;

/**
 * Names taken from video URLs, local paths and category icon URLs.
 */
public class Constants {

    /**
     * The text after the last '/', the same for a video's URL and its downloaded file.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A category icon's file name without its extension, which is the server package of that category.
     */
    public static String getCatName(String link) {
        String name = getFileName(link);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }
}
