package com.elvovik.mypicstatus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shared screen helpers: the display size, the screen the user came from, full screen, and
 * sizing of views from the 1080x1920 design.
 */
public class PSI_Help {
    public static int width;
    public static int height;
    // 1 once the splash opens the main menu (whether or not an interstitial was shown), 0 once back from a sub-screen.
    public static int isFromScreen;

    /**
     * Called after setContentView, so it works through window flags only.
     */
    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * w and h are pixels on the 1080x1920 design. With keepRatio both follow the width, so the
     * view keeps its aspect.
     */
    public static void setSize(View view, int w, int h, boolean keepRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w * width / 1080;
        params.height = keepRatio ? h * width / 1080 : h * height / 1920;
        view.setLayoutParams(params);
    }

    /**
     * Margins in pixels on the 1080x1920 design, scaled like setSize.
     */
    public static void setMargin(View view, int left, int top, int right, int bottom, boolean keepRatio) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left * width / 1080;
        params.rightMargin = right * width / 1080;
        params.topMargin = keepRatio ? top * width / 1080 : top * height / 1920;
        params.bottomMargin = keepRatio ? bottom * width / 1080 : bottom * height / 1920;
        view.setLayoutParams(params);
    }
}
