/*
 * Plays a saved video file in a loop and lets the user scrub, pause, share or delete it, then
 * return to the main screen. onCreate scales every control from a 1080x1920 design grid and wires
 * the listeners. When the launching intent carries a "videopath" extra, onCreate hands that path
 * to PlayVideo, which starts playback half a second later. Once the player is prepared, the seek
 * bar's maximum becomes the duration in milliseconds and updateTimeRunnable starts; it refreshes
 * the seek bar and time labels until onDestroy removes it. The back button and a confirmed delete
 * both go through onBackPressed, which shows the preloaded interstitial when it is ready and then
 * opens the main screen.
 */
package com.elvovik.mypicstatus;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.elvovik.mypicstatus.appopenad.AppOpenManager;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PSI_Share_Video extends AppCompatActivity {

    /**
     * Loaded as soon as the screen opens so it has time to become ready before the user leaves;
     * onBackPressed checks and shows it.
     */
    InterstitialAd interstitialAd;

    VideoView videoView;
    ImageView img_play,img_back,img_share,img_delete,img_play_1;
    /**
     * Path from the "videopath" extra, used for playback, sharing and deletion; it stays null when
     * the intent has no extras.
     */
    String path;
    SeekBar seekbar;
    LinearLayout layout_time;
    RelativeLayout layout_bottom;
    TextView tv_start,tv_end;
    DisplayMetrics metrics;
    /**
     * Display size in pixels, used to scale the 1080x1920 design sizes.
     */
    int screenheight, screenwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_share_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        AppOpenManager.isShowArea=false;

        loadInterstitial();

        videoView=findViewById(R.id.videoview);
        img_play=findViewById(R.id.img_play);
        img_back=findViewById(R.id.img_back);
        img_share=findViewById(R.id.img_share);
        img_delete=findViewById(R.id.img_delete);
        img_play_1=findViewById(R.id.img_play_1);
        seekbar=findViewById(R.id.seekbar);
        layout_time=findViewById(R.id.layout_time);
        layout_bottom=findViewById(R.id.layout_bottom);
        tv_start=findViewById(R.id.tv_start);
        tv_end=findViewById(R.id.tv_end);

        LinearLayout.LayoutParams iv_param=(LinearLayout.LayoutParams)img_share.getLayoutParams();
        // Design pixels are scaled to the screen with integer division, which truncates. On a
        // 720x1280 screen the width is 343*720/1080 = 228 and the height is 168*1280/1920 = 112.
        // Share and delete get the same params object, so they always end up the same size.
        iv_param.width=343*screenwidth/1080;
        iv_param.height=168*screenheight/1920;
        img_share.setLayoutParams(iv_param);
        img_delete.setLayoutParams(iv_param);

        LinearLayout.LayoutParams iv_back=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        iv_back.width=60*screenwidth/1080;
        iv_back.height=60*screenheight/1920;
        img_back.setLayoutParams(iv_back);

        RelativeLayout.LayoutParams iv_play=(RelativeLayout.LayoutParams)img_play.getLayoutParams();
        iv_play.width=123*screenwidth/1080;
        iv_play.height=123*screenheight/1920;
        // Keeps the large play/pause overlay centred over the video.
        iv_play.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_play.setLayoutParams(iv_play);

        LinearLayout.LayoutParams iv_play1=(LinearLayout.LayoutParams)img_play_1.getLayoutParams();
        iv_play1.width=100*screenwidth/1080;
        iv_play1.height=100*screenheight/1920;
        img_play_1.setLayoutParams(iv_play1);

        RelativeLayout.LayoutParams layout_bot=(RelativeLayout.LayoutParams)layout_bottom.getLayoutParams();
        layout_bot.width=screenwidth;
        layout_bot.height=200*screenheight/1920;
        layout_bot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_bottom.setLayoutParams(layout_bot);

        RelativeLayout.LayoutParams layout_bot_time=(RelativeLayout.LayoutParams)layout_time.getLayoutParams();
        layout_bot_time.width=screenwidth;
        layout_bot_time.height=200*screenheight/1920;
        // The time row sits directly above the bottom bar, and both are 200 design pixels tall.
        layout_bot_time.addRule(RelativeLayout.ABOVE,R.id.layout_bottom);
        layout_time.setLayoutParams(layout_bot_time);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is played and path stays null.
        if (extras != null) {
            path = extras.getString("videopath");
            PlayVideo(path);
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView!=null && videoView.isPlaying()){
                    videoView.stopPlayback();
                }
                onBackPressed();
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the video. Progress set by updateCounter also fires this
                // callback and must not trigger a seek. Progress is in milliseconds because
                // PlayVideo sets the maximum to the duration.
                if(fromUser){
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch shows the centre button for two seconds with the icon for the current
                // state: pause while playing, play while paused.
                img_play.setVisibility(View.VISIBLE);
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                }else {
                    img_play.setImageResource(R.drawable.play1);
                    img_play_1.setImageResource(R.drawable.play);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback and swaps both buttons' icons together so they stay in step.
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.play1);
                    img_play_1.setImageResource(R.drawable.play);
                    videoView.pause();
                }else {
                    videoView.start();
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                }
                // Each tap posts a new hide callback on a new Handler, so the centre button
                // disappears one second after every tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

        img_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the centre button, but nothing is hidden afterwards.
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.play1);
                    img_play_1.setImageResource(R.drawable.play);
                    videoView.pause();
                }else {
                    videoView.start();
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                File f=new File(path);
                // The authority is the package name plus ".provider" and has to match the provider
                // declared for the app. getUriForFile throws IllegalArgumentException for a file
                // outside the paths that provider exposes.
                Uri u= FileProvider.getUriForFile(PSI_Share_Video.this,getPackageName() + ".provider",f);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, u);
                // The text sent with the video joins three string resources with tabs, and the
                // package name is appended directly after share_app_link.
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t"
                        + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
                startActivity(Intent.createChooser(share,getResources().getString(R.string.share_video)));
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog d_delete = new Dialog(PSI_Share_Video.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The transparent decor view means only the dialog layout's own background shows.
                d_delete.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.psi_dialog_delete);

                LinearLayout main_delete=d_delete.findViewById(R.id.main_delete);
                ImageView img_yes=d_delete.findViewById(R.id.img_yes);
                ImageView img_no=d_delete.findViewById(R.id.img_no);

                LinearLayout.LayoutParams layout_main_delete=(LinearLayout.LayoutParams)main_delete.getLayoutParams();
                // The dialog and its buttons use the same design-grid scaling as the screen, and
                // both buttons get one shared params object.
                layout_main_delete.width=860*screenwidth/1080;
                layout_main_delete.height=506*screenheight/1920;
                layout_main_delete.gravity= Gravity.CENTER;
                main_delete.setLayoutParams(layout_main_delete);

                LinearLayout.LayoutParams lp_btn_delete=(LinearLayout.LayoutParams)img_yes.getLayoutParams();
                lp_btn_delete.width=320*screenwidth/1080;
                lp_btn_delete.height=108*screenheight/1920;
                lp_btn_delete.gravity=Gravity.CENTER;
                img_yes.setLayoutParams(lp_btn_delete);
                img_no.setLayoutParams(lp_btn_delete);

                img_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File fdelete = new File(path);
                        // The boolean result of delete is not checked. Either way, the screen
                        // leaves through onBackPressed, so an interstitial may show before the
                        // main screen opens.
                        fdelete.delete();
                        onBackPressed();
                        d_delete.dismiss();
                    }
                });

                img_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_delete.dismiss();
                    }
                });
                d_delete.show();
            }
        });
    }

    /**
     * Static, so it is shared by every instance. Runnables posted to it are not tied to this
     * screen's lifetime, so onDestroy removes this screen's own.
     */
    protected static final Handler TIME_THREAD = new Handler();

    /**
     * Reposts itself every 200 ms until onDestroy removes it.
     */
    protected Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateCounter();
            TIME_THREAD.postDelayed(this, 200);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TIME_THREAD.removeCallbacks(updateTimeRunnable);
    }

    /**
     * Sets the end label from the duration. While the position is strictly inside the clip, it
     * also sets the start label and the seek bar. Times are rounded to the nearest second: 125400
     * ms gives 125 s, which is hours 0, minutes 2, seconds 5, shown as "02:05"; 3725000 ms gives
     * "1:02:05". Hours wrap at 24.
     */
    protected void updateCounter() {
        // Returns early when the views are not bound.
        if(tv_start == null) {
            return;
        }

        int dur = videoView.getDuration();
        int pos = videoView.getCurrentPosition();

        if (tv_end != null) {
            int dur_sec = Math.round(dur/1000f);
            long hours = TimeUnit.SECONDS.toHours(dur_sec) % 24;
            long minutes = TimeUnit.SECONDS.toMinutes(dur_sec) % 60;
            long seconds = dur_sec % 60;
            if (hours > 0) {
                tv_end.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
            } else {
                tv_end.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            }
        }

        // At position 0 or at the end, the seek bar and start label keep their previous values.
        if(pos > 0 && pos < videoView.getDuration()) {
            //Update Seek-bar
            seekbar.setProgress(pos);
            int pos_sec = Math.round(pos/1000f);
            long hours = TimeUnit.SECONDS.toHours(pos_sec) % 24;
            long minutes = TimeUnit.SECONDS.toMinutes(pos_sec) % 60;
            long seconds = pos_sec % 60;
            if (hours > 0) {
                tv_start.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
            } else {
                tv_start.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            }
        }
    }

    /**
     * Waits 500 ms before loading the path and starting. start is called again in onPrepared,
     * which is also the point where the duration becomes known.
     */
    public void PlayVideo(final String videopath) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                img_play.setVisibility(View.GONE);
                videoView.setVideoPath(videopath);
                videoView.requestFocus();
                videoView.start();

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        // Looping is set on the prepared player, so reaching the end restarts the
                        // clip from the beginning.
                        mp.setLooping(true);
                        // The maximum equals the duration in milliseconds, so a position maps
                        // directly to a progress value.
                        seekbar.setMax(videoView.getDuration());
                        // Removing the runnable before posting it keeps a single update loop if
                        // preparation happens more than once.
                        TIME_THREAD.removeCallbacks(updateTimeRunnable);
                        TIME_THREAD.postDelayed(updateTimeRunnable, 200);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                        mp.setLooping(true);
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and the completion listener is not called.
                        mp.stop();
                        if(videoView.isPlaying()){
                            videoView.stopPlayback();
                            img_play.setVisibility(View.VISIBLE);
                        }
                        return true;
                    }
                });
                // The icons switch to pause only if the player already reports playing at this
                // point.
                if(videoView.isPlaying()){
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving always goes to the main screen instead of
        // the previous one.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        // When the interstitial is ready, navigation waits until it is closed; otherwise
        // navigation happens at once.
        if (interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Set to 0 here, whereas the splash screen sets it to 1.
                    PSI_Help.isFromScreen = 0;
                    Intent inApp = new Intent(PSI_Share_Video.this, PSI_MainActivity.class);
                    // CLEAR_TOP brings an existing main screen to the front and removes the
                    // screens above it; this screen is finished as well.
                    inApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(inApp);
                    finish();
                }
            });
            interstitialAd.show();
        }else {
            PSI_Help.isFromScreen = 0;
            Intent inApp = new Intent(PSI_Share_Video.this, PSI_MainActivity.class);
            inApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inApp);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A video still playing on resume is paused, and only the centre icon is switched to play.
        if (videoView!=null && videoView.isPlaying()){
            videoView.pause();
            img_play.setImageResource(R.drawable.play1);
        }
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_preview_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
