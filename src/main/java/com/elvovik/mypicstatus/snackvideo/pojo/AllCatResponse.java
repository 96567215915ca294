package com.elvovik.mypicstatus.snackvideo.pojo;

import java.util.List;

/**
 * One row of the all-categories list: the category name and its posts.
 */
public class AllCatResponse {
    public String title;
    public List<Post> myList;

    public AllCatResponse(String title, List<Post> myList) {
        this.title = title;
        this.myList = myList;
    }
}
