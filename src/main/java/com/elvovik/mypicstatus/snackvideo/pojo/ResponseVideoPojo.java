package com.elvovik.mypicstatus.snackvideo.pojo;

/**
 * Answer of getvideostatus.php, read by Gson: {"data": {"posts": [...]}}.
 */
public class ResponseVideoPojo {
    public Data data;
}
