package com.elvovik.mypicstatus.snackvideo.pojo;

import java.util.List;

/**
 * The "data" object of ResponseVideoPojo.
 */
public class Data {
    public List<Post> posts;
}
