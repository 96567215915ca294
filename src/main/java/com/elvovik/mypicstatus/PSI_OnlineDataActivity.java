/*
 * Shows a two-column grid backed by the adapter that PSI_ImageActivity holds in a static field,
 * with the toolbar title taken from PSI_ImageActivity.title. PSI_ImageActivity must have set both
 * before this screen opens. This screen only reuses that adapter instance and loads nothing
 * itself.
 */
package com.elvovik.mypicstatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PSI_OnlineDataActivity extends Activity {

    RecyclerView listonline;
    GridLayoutManager grid;
    ImageView backimg_music,close;
    RelativeLayout mainlayout;
    TextView online_btn, toolbar_title;
    int ScreenWidth,ScreenHeight;
    private FrameLayout adContainerView;
    DisplayMetrics metrics;
    public static String title;
    PowerManager pm1;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_online_data);
        toolbar_title=findViewById(R.id.toolbar_title);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        listonline =findViewById(R.id.list12);
        toolbar_title.setText(PSI_ImageActivity.title);
        pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
        metrics=getResources().getDisplayMetrics();
        ScreenHeight=metrics.heightPixels;
        ScreenWidth=metrics.widthPixels;
        backimg_music=findViewById(R.id.backimg_music);
        mainlayout=findViewById(R.id.mainlayout);
        popuplayout();
        grid=new GridLayoutManager(PSI_OnlineDataActivity.this, 2);
        listonline.setHasFixedSize(true);
        listonline.setLayoutManager(grid);
        backimg_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // An empty shared adapter shows a connection toast, but the adapter is still attached.
            // If PSI_ImageActivity.adapter is null, the call throws and the empty catch skips
            // attaching it, so the grid stays blank.
            if (PSI_ImageActivity.adapter.getItemCount()<=0) {
                Toast.makeText(PSI_OnlineDataActivity.this, "Please Connect Internet",Toast.LENGTH_SHORT).show();
            }
            listonline.setAdapter(PSI_ImageActivity.adapter);
        }catch (Exception e)
        {

        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    void popuplayout() {
        // Sizes the back icon from a 60 px design at 1080x1920, e.g. 80x80 px on a 1440x2560
        // screen, and centers it. The new params replace any layout params set in XML.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080,
                getResources().getDisplayMetrics().heightPixels * 60 / 1920);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backimg_music.setLayoutParams(params);

    }

}
