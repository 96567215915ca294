/*
 * Static app-wide state: hundred-slot arrays of seek positions and bitmaps, plus selection indices
 * that start at -1.
 */
package com.elvovik.mypicstatus;

import android.graphics.Bitmap;

public class PSI_Utill
{
    public static int[] Seekpos_alpha = new int[100];
    public static int[] Seekpos_blur = new int[100];
    public static Bitmap[] dynamicImg = new Bitmap[100];

    public static int bg_pos=-1;
    public static int ptn_pos=-1;
    public static int blur = 0;
}
