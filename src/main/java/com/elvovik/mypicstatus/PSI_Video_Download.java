/*
 * A waiting screen that keeps the display on and shows a progress image spinning around its
 * centre, sized in proportion to the screen. The activity and its title text view are published
 * through static fields so that code elsewhere can reach them while it is showing.
 */
package com.elvovik.mypicstatus;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PSI_Video_Download extends AppCompatActivity
{
    /**
     * Set in onCreate to the running instance; it is never cleared here, so it keeps pointing at
     * the last created screen.
     */
    public static PSI_Video_Download object;
    ImageView img_progress;
    DisplayMetrics metrics;
    int screenheight,screenwidth;
    public static TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_download);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        object = PSI_Video_Download.this;
        img_progress = findViewById(R.id.img_progress);
        tv_title = findViewById(R.id.tv_download);

        // Scales a 265-pixel box from a 1080x1920 reference to the real screen; for example, on
        // 720x1280 both sides come out at 265*720/1080 = 176 (integer division). The cast requires
        // the image's parent to be a LinearLayout.
        ViewGroup.LayoutParams progressParams = img_progress.getLayoutParams();
        ((LinearLayout.LayoutParams) progressParams).width = (screenwidth *  265) / 1080;
        ((LinearLayout.LayoutParams) progressParams).height = (screenheight *  265) / 1920;

        img_progress.setLayoutParams(progressParams);

        // Rotates from 0 to 360 degrees around the view's own centre (0.5, 0.5), at constant speed
        // because of the linear interpolator.
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        // Repeats without end, one full turn every 3000 ms, until the view or activity goes away.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);
        img_progress.setAnimation(rotate);
        img_progress.startAnimation(rotate);
    }
}
