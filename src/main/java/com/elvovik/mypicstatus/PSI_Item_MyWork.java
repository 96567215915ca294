/*
 * Plays the saved .mp4 videos found in one folder on external storage, one at a time, with
 * previous and next navigation, play and pause, seeking, delete and share. onCreate sizes the
 * controls from a 1080x1920 reference, fills the static list arr_lst1 through getImageFromSd
 * (newest first), reads the file path and index from the intent extras and hands the path to
 * PlayVideo. PlayVideo sets up the player after a 500 ms delay; once the video is prepared it
 * starts updateTimeRunnable on the shared TIME_THREAD handler, which calls updateCounter every 200
 * ms to move the seek bar and time labels. The index in position is shared by the navigation,
 * delete and share handlers. Leaving the screen goes through onBackPressed, which shows the
 * interstitial loaded at startup if it is ready and then opens PSI_My_Video.
 */
package com.elvovik.mypicstatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PSI_Item_MyWork extends Activity {

    VideoView videoView;
    ImageView img_play,img_delete,img_Share,img_back,img_next,img_prev,img_play_1;
    TextView tv_start, tv_end,tv_number;
    LinearLayout layout_time;
    RelativeLayout layout_bottom;
    SeekBar seekbar;

    /**
     * position is the index into arr_lst1 of the video on screen; len is the list size taken once
     * after the scan and is the upper bound for next.
     */
    int position,len;
    String pos;

    DisplayMetrics metrics;
    int screenwidth;
    int screenheight;
    InterstitialAd interstitialAd;

    String folder;
    String videoFolder;
    File[] arr_files;
    /**
     * Static, so one list is shared by every instance; getImageFromSd clears and refills it with
     * absolute paths, newest modification first.
     */
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    /**
     * One handler shared by all instances, so updateTimeRunnable must be removed before it is
     * posted again and on destroy, or updates would pile up or outlive the activity.
     */
    protected static final Handler TIME_THREAD = new Handler();
    File path;
    String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_item_mywork);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadInterstitial();

        videoView = findViewById(R.id.videoview);
        seekbar = findViewById(R.id.seekbar);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        img_play_1 = findViewById(R.id.img_play_1);
        img_play = findViewById(R.id.img_play);
        img_delete = findViewById(R.id.img_delete);
        img_Share = findViewById(R.id.img_share);
        img_back = findViewById(R.id.img_back);
        img_next = findViewById(R.id.img_next);
        img_prev = findViewById(R.id.img_prev);
        tv_number = findViewById(R.id.tv_number);
        layout_time = findViewById(R.id.layout_time);
        layout_bottom = findViewById(R.id.layout_bottom);



        // Each size scales a 1080x1920 design value to this screen with integer division, e.g. on
        // a 720x1280 screen the back button gets 720*60/1080 = 40 by 1280*60/1920 = 40 pixels.
        LinearLayout.LayoutParams rl_back = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        rl_back.width = screenwidth * 60 / 1080;
        rl_back.height = screenheight * 60 / 1920;
        img_back.setLayoutParams(rl_back);


        // Share and delete get the same params object, so both buttons have this size and the 10
        // px side margins; on a 1080 px wide screen each is 434 px wide.
        LinearLayout.LayoutParams rl_share = (LinearLayout.LayoutParams) img_Share.getLayoutParams();
        rl_share.width = screenwidth * 434 / 1080;
        rl_share.height = screenheight * 168 / 1920;
        rl_share.setMargins(10, 0, 10, 0);
        img_Share.setLayoutParams(rl_share);
        img_delete.setLayoutParams(rl_share);

        // Previous and next also share one params object and so always have the same size.
        LinearLayout.LayoutParams rl_next = (LinearLayout.LayoutParams) img_next.getLayoutParams();
        rl_next.width = screenwidth * 73 / 1080;
        rl_next.height = screenheight * 74 / 1920;
        img_prev.setLayoutParams(rl_next);
        img_next.setLayoutParams(rl_next);

        // CENTER_IN_PARENT keeps the overlay play button centred over the video.
        RelativeLayout.LayoutParams rl_play = (RelativeLayout.LayoutParams) img_play.getLayoutParams();
        rl_play.width = screenwidth * 123 / 1080;
        rl_play.height = screenheight * 123 / 1920;
        rl_play.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_play.setLayoutParams(rl_play);

        LinearLayout.LayoutParams rl_play1 = (LinearLayout.LayoutParams) img_play_1.getLayoutParams();
        rl_play1.width = screenwidth * 100 / 1080;
        rl_play1.height = screenheight * 100 / 1920;
        img_play_1.setLayoutParams(rl_play1);

        RelativeLayout.LayoutParams rl_bot = (RelativeLayout.LayoutParams) layout_bottom.getLayoutParams();
        rl_bot.width = screenwidth;
        rl_bot.height = screenheight * 200 / 1920;
        rl_bot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_bottom.setLayoutParams(rl_bot);



        RelativeLayout.LayoutParams rl_time = (RelativeLayout.LayoutParams) layout_time.getLayoutParams();
        rl_time.width = screenwidth;
        rl_time.height = screenheight * 150 / 1920;
        layout_time.setLayoutParams(rl_time);


        folder = getResources().getString(R.string.app_folder);
        videoFolder = getResources().getString(R.string.my_video);

        // The scan must run before len is read and before position is used as an index into
        // arr_lst1.
        getImageFromSd();
        len = arr_lst1.size();

        // The first video comes from the filepath extra, while navigation, delete and share index
        // arr_lst1 by the position extra; Integer.valueOf throws NumberFormatException if that
        // extra is not a decimal integer.
        filename = getIntent().getExtras().getString("filepath");
        pos = getIntent().getExtras().getString("position");
        position = Integer.valueOf(pos);
        // The counter is 1-based, e.g. position 0 of five videos shows "1 - 5" with tabs around
        // the dash.
        tv_number.setText(String.valueOf(position+1)+"\t - \t"+String.valueOf(arr_lst1.size()));

        path = new File(filename);
        Log.e("path", "" + path.getAbsolutePath());
        PlayVideo(path.getAbsolutePath());


        // A touch shows the overlay with icons matching the current state, then hides it after 2
        // s; returning false leaves the touch unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                img_play.setVisibility(View.VISIBLE);
                if (videoView.isPlaying()) {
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
                return false;
            }
        });

        // Toggles playback and sets both buttons to the icon for the next action, then hides the
        // overlay after 1 s.
        img_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.play1);
                    img_play_1.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                    videoView.start();

                }

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);

                    }
                }, 1000);

            }
        });

        // Same toggle as the overlay button, but this one stays visible, so nothing is hidden.
        img_play_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.play1);
                    img_play_1.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                    videoView.start();
                }


            }
        });



        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The maximum is the duration in ms, set in onPrepared, so progress is a time in ms;
            // only user drags seek, since the progress set by updateCounter arrives with fromUser
            // false and must not seek back into the video.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }
        });

        img_prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first video the button does nothing, so position never goes below 0.
                if (position>0){
                    position--;
                    tv_number.setText(String.valueOf(position+1)+"\t - \t"+String.valueOf(len));
                    path = new File(arr_lst1.get(position));
                    PlayVideo(path.getAbsolutePath());
                }
            }
        });

        img_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounded by len from startup, so the last index reachable is len - 1.
                if (position < len -1){
                    position++;
                    tv_number.setText(String.valueOf(position+1)+"\t - \t"+String.valueOf(len));
                    path = new File(arr_lst1.get(position));
                    PlayVideo(path.getAbsolutePath());
                }
            }
        });

        img_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a title-less confirmation dialog sized from the same 1080x1920 reference.
                final Dialog d_delete = new Dialog(PSI_Item_MyWork.this);
                d_delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_delete.getWindow().getDecorView().
                        setBackgroundColor(Color.TRANSPARENT);
                d_delete.setContentView(R.layout.psi_dialog_delete);
                LinearLayout main_delete = d_delete.findViewById(R.id.main_delete);
                ImageView img_yes = d_delete.findViewById(R.id.img_yes);
                ImageView img_no = d_delete.findViewById(R.id.img_no);


                LinearLayout.LayoutParams lp_main_delete = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
                lp_main_delete.width = screenwidth * 860 / 1080;
                lp_main_delete.height = screenheight * 506 / 1920;
                lp_main_delete.gravity = Gravity.CENTER;
                main_delete.setLayoutParams(lp_main_delete);

                // Yes and no share one params object, so both buttons get the same size.
                LinearLayout.LayoutParams lp_yes = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
                lp_yes.width = screenwidth * 320 / 1080;
                lp_yes.height = screenheight * 108 / 1920;
                lp_yes.gravity = Gravity.CENTER;
                img_yes.setLayoutParams(lp_yes);
                img_no.setLayoutParams(lp_yes);


                img_yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the file at the current index; arr_lst1 and len are not updated
                        // here, and the screen is left through onBackPressed instead.
                        File file = new File(arr_lst1.get(position));
                        file.delete();
                        onBackPressed();
                        d_delete.dismiss();
                    }
                });
                img_no.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_delete.dismiss();
                    }
                });
                d_delete.show();
            }
        });

        img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                File newFile = new File(arr_lst1.get(position));
                // FileProvider.getUriForFile throws IllegalArgumentException unless a provider
                // with authority package name plus ".provider" covers this file's path.
                Uri contentUri = FileProvider.getUriForFile(PSI_Item_MyWork.this, getPackageName() + ".provider", newFile);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
              // Share text is the download string, the app name and the share link with the
              // package name appended, separated by tabs.
              sharingIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.download)+"\t"+ getResources().getString(R.string.app_name)+"\t" +getResources().getString(R.string.share_app_link)+ getPackageName());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_video)));
            }
        });

        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Lists the folder under external storage, sorts by last-modified time newest first and keeps
     * absolute paths whose part after the last dot is .mp4 in any case, e.g. "Clip.MP4" is kept
     * and "clip.mp4.tmp" is not.
     */
    private void getImageFromSd() {
        File newFile = new File(Environment.getExternalStorageDirectory(), folder +"/"+videoFolder);
        Log.e("file",""+newFile.getAbsolutePath());
        arr_lst1.clear();
        if (newFile.isDirectory()) {
            arr_files = newFile.listFiles();
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < arr_files.length; i++) {

                String name = arr_files[i].getName();
                int dot = name.lastIndexOf(".");
                // files without an extension are skipped
                String extension = dot >= 0 ? name.substring(dot) : "";
                if (extension.toLowerCase().equals(".mp4")) {
                    arr_lst1.add(arr_files[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Writes the total duration to tv_end and the playback position to tv_start, rounding ms to
     * whole seconds; e.g. 3725400 ms rounds to 3725 s and shows 1:02:05, while 90000 ms shows
     * 01:30. Hours wrap at 24.
     */
    protected void updateCounter() {
        if(tv_start==null)
            return;

        int total = videoView.getDuration();
        int playbackMs = videoView.getCurrentPosition();

        if (tv_end != null) {
            int totalSeconds = Math.round(total / 1000.0f);
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = (totalSeconds / 3600) % 24;
            if (hours > 0)
                tv_end.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
            else
                tv_end.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }

        // Only a position strictly between 0 and the duration updates the seek bar and start
        // label, so at 0 or at the very end both keep their last values.
        if (playbackMs > 0 && playbackMs < videoView.getDuration()) {

            seekbar.setProgress(playbackMs);
            int totalSeconds = Math.round(playbackMs / 1000.0f);

            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = (totalSeconds / 3600) % 24;
            if (hours > 0)
                tv_start.setText(String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds));
            else
                tv_start.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        }
    }

    protected Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateCounter();
            // Reposts itself every 200 ms on the static handler until onDestroy removes it.
            TIME_THREAD.postDelayed(this, 200);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops the 200 ms loop; without it the static handler would keep
        // calling updateCounter on this destroyed activity.
        TIME_THREAD.removeCallbacks(updateTimeRunnable);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // onResume runs right after onCreate, before PlayVideo's 500 ms delayed setup, so this
        // stop does not prevent the first video from starting.
        videoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        videoView.stopPlayback();

        // When an ad is ready, navigation waits until the ad is closed; otherwise it happens at
        // once. CLEAR_TOP brings back an existing PSI_My_Video instead of stacking a new one.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent i = new Intent(PSI_Item_MyWork.this,PSI_My_Video.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            Intent i = new Intent(PSI_Item_MyWork.this,PSI_My_Video.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stopping on pause releases the player while the screen is hidden.
        videoView.stopPlayback();
    }

    /**
     * Completion listener that only shows the overlay play button.
     */
    public class onCom implements MediaPlayer.OnCompletionListener{

        @Override
        public void onCompletion(MediaPlayer mp) {
            img_play.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Waits 500 ms, then loads the path into the VideoView and starts it, and attaches the
     * prepared, completion and error listeners used for this video.
     */
    public void PlayVideo(final String videopath) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                img_play.setVisibility(View.GONE);
                videoView.setVideoPath(videopath);
                videoView.requestFocus();

                videoView.start();

                // Once prepared, looping is switched on, the seek bar range is set to the duration
                // in ms and the counter loop is restarted; removing the runnable first keeps prev
                // and next from posting it twice.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoView.start();
                        mp.setLooping(true);


                        seekbar.setMax(videoView.getDuration());
                        TIME_THREAD.removeCallbacks(updateTimeRunnable);
                        TIME_THREAD.postDelayed(updateTimeRunnable, 200);
                    }
                });
                // Restarts playback whenever a video reaches its end, so it keeps replaying.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                        mp.setLooping(true);

                    }
                });
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog; the overlay button reappears only if the view still reports
                // playing.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mp.stop();
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                            img_play.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }

                });
                // The pause icons are set only if the view already reports playing right after
                // start; otherwise the icons are left as they were.
                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.pause1);
                    img_play_1.setImageResource(R.drawable.pause);
                }

            }
        }, 500);

    }

    /**
     * Called from onCreate so the ad can load before the user leaves; ConsentSDK builds the
     * request, taking the user's ad consent into account.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_previewFromCreation_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
}
