package com.elvovik.mypicstatus.snackvideo.pojo;

/**
 * One post of the video server: file_name is the URL of the video (or of a category icon).
 */
public class Post {
    public String file_name;
}
