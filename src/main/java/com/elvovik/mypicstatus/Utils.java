/*
 * Static flags and a package-name list shared across the app.
 */
package com.elvovik.mypicstatus;

import java.util.ArrayList;

public class Utils
{
    public static boolean isUpHoneycomb = false;
    public static ArrayList<String> packArr;
    public static boolean packageisLoad = false;
    public static String lastPackName = "";
}
