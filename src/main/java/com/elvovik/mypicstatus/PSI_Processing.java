/*
 * Shows a full-screen animated loading image while the screen is kept on. It publishes the running
 * screen through the static instance field so other classes can reach it. The animation is loaded
 * with Glide from a drawable resource, and the image is scaled from a 1080x1920 design.
 */
package com.elvovik.mypicstatus;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class PSI_Processing extends AppCompatActivity {
    public static PSI_Processing instance;
    ImageView img_progress;
    TextView tv_title;
    int screenheight,screenwidth;
    DisplayMetrics metrics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_process);
        metrics=getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Exposes this instance through the static field instance.
        instance = this;
        img_progress=findViewById(R.id.img_progress);
        Glide.with(this).load(R.drawable.loadingvideoprocess).into(img_progress);
        LinearLayout.LayoutParams imgparam=(LinearLayout.LayoutParams)img_progress.getLayoutParams();
        // A 500 px design size scaled per axis. On 720x1280 that is 500*720/1080 = 333 px wide and
        // 500*1280/1920 = 333 px high after integer truncation.
        imgparam.width=500 * screenwidth/1080;
        imgparam.height=500 * screenheight/1920;
        img_progress.setLayoutParams(imgparam);
        tv_title=findViewById(R.id.tv_title);
    }
}
