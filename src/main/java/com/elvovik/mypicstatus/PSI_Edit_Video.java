/*
 * Plays the video passed in the "path" extra on a loop and lets the user stack overlays on a
 * layer, relative_mask, that is sized to the video: masked gallery images with adjustable alpha
 * and edge blur, picture stickers and text stickers. Each overlay is chosen in another screen and
 * handed back through static fields when onActivityResult runs. An image goes from the gallery to
 * the crop screen, then through PSI_Image_Mask.maskbmp into PSI_Utill.dynamicImg and addImage,
 * which makes it the current overlay; its index pos keys the shared Seekpos_alpha and Seekpos_blur
 * arrays. The done button snapshots the layer to a PNG, and Save_Video opens the processing screen
 * and runs FFmpeg off the UI thread to burn that PNG over the video. On success the new file is
 * media-scanned and handed to the share screen, while a runnable repeating every 200 ms keeps the
 * seekbar and time labels in step.
 */
package com.elvovik.mypicstatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.elvovik.mypicstatus.appopenad.AppOpenManager;
import com.zaldevex.multitouch.PSI_Devsoft_MultiTouchListener;
import com.zaldevex.sticker.PSI_StickerView;
import com.zaldevex.sticker.PSI_TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Several views and the current-overlay state are static so that the static currentView can reach
 * them. They always point at the views of the most recently created instance.
 */
public class PSI_Edit_Video extends AppCompatActivity {

    /**
     * Orientation-corrected gallery image, stored just before the crop screen is started; this
     * class only writes it.
     */
    static Bitmap gallery_bmp;
    static RelativeLayout relative_seekbar;
    RelativeLayout relative_mask;
    /**
     * The code shows one of relative_above and relative_above1 at a time: relative_above after
     * PlayVideo, and relative_above1 after any picker returns or an overlay becomes current.
     * img_close switches back to relative_above.
     */
    static RelativeLayout relative_time, relative_above, relative_above1;
    /**
     * Alpha and blur controls for the current image overlay, static so that currentView can
     * preload them with that overlay's saved values.
     */
    static SeekBar seek_alpha, seek_blur;
    SeekBar seekbar;
    TextView tv_end, tv_start, tv_name;
    VideoView videoView;
    ImageView img_back, img_edit, img_done, img_play, img_play_1, get_curr_img, img_sticker, img_text, img_delete, img_close;
    LinearLayout layout_edit, layout_seekbar, layout_time;

    /**
     * Drives update_duration; onDestroy removes the runnable so it stops reposting once the
     * activity is gone.
     */
    protected static final Handler PLAY_THREAD = new Handler();
    /**
     * Picture sticker and text sticker currently in edit mode; setCurrentEdit turns the previous
     * one off first, so at most one of each is in edit mode at a time.
     */
    private PSI_StickerView mCurrentView;
    private PSI_TextSticker text_currentView;

    /**
     * Image overlays in the order they were added. An overlay's index here is the pos used for
     * dynamicImg, Seekpos_alpha and Seekpos_blur; no code here removes entries, so indexes stay
     * stable after a delete.
     */
    public static ArrayList<View> mViews;
    public static ArrayList<View> mViews_TextSticker;
    /**
     * Picture stickers in add order; onTop moves the touched one to the end.
     */
    public static ArrayList<View> mViews_stickers;

    File appFolder, Images, Videos;
    /**
     * Index in mViews of the current image overlay, set by currentView.
     */
    static int pos;
    Dialog dialog_create_video;

    int width, height;
    String imagePath, outputPath, videopath;

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    public static final int STICKERS = 808;
    public static final int ADD_IMAGE = 101;
    private static final int TEXT = 565;
    public static final int CROP_IMG = 202;
    /**
     * maskCount is the next free slot in PSI_Utill.dynamicImg and grows by one for each accepted
     * mask.
     */
    int screenheight, screenwidth,maskCount=0;
    Intent i_start;

    Bitmap image_sticker,bmp_video;
    /**
     * Current image overlay, set by currentView and used by the delete button and both overlay
     * seekbars; null until the first overlay is added.
     */
    static View view;
    /**
     * Grabs a video frame whose width and height become the scale target for the overlay in the
     * FFmpeg command.
     */
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    /**
     * Refreshes the seekbar and labels, then reposts itself every 200 ms; the onPrepared listener
     * in PlayVideo starts the chain.
     */
    protected Runnable update_duration = new Runnable() {
        @Override
        public void run() {
            update_seekbar();
            PLAY_THREAD.postDelayed(this, 200);
        }
    };

    DisplayMetrics metrics;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PLAY_THREAD.removeCallbacks(update_duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_edit_video);
        // Sizes below are scaled from a 1080 by 1920 design grid: widths divide by 1080 and
        // heights by 1920, so on a 720 by 1280 screen the 60-unit buttons become 40 by 40 pixels.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        relative_mask = findViewById(R.id.relative_mask);
        relative_seekbar = findViewById(R.id.relative_seekbar);
        relative_time = findViewById(R.id.relative_time);
        relative_above = findViewById(R.id.relative_above);
        relative_above1 = findViewById(R.id.relative_above1);
        layout_edit = findViewById(R.id.layout_edit);
        layout_time = findViewById(R.id.layout_time);
        layout_seekbar = findViewById(R.id.layout_seekbar);
        videoView = findViewById(R.id.videoview);
        img_back = findViewById(R.id.img_back);
        img_play_1 = findViewById(R.id.img_play_1);
        img_edit = findViewById(R.id.img_edit);
        img_play = findViewById(R.id.img_play);
        img_done = findViewById(R.id.img_done);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_name = findViewById(R.id.tv_name);
        seekbar = findViewById(R.id.seekbar);
        img_sticker = findViewById(R.id.img_sticker);
        img_text = findViewById(R.id.img_text);
        img_close = findViewById(R.id.img_close);
        img_delete = findViewById(R.id.img_delete);
        seek_alpha = findViewById(R.id.seekbar_alpha);
        seek_blur = findViewById(R.id.seekbar_blur);

        // Back, done and delete share one params object, so all three get the same size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = screenwidth * 60 / 1080;
        params.height = screenheight * 60 / 1920;
        img_back.setLayoutParams(params);
        img_done.setLayoutParams(params);
        img_delete.setLayoutParams(params);

        // The text, sticker and edit buttons all reuse the params taken from img_sticker.
        params = (LinearLayout.LayoutParams) img_sticker.getLayoutParams();
        params.width = screenwidth * 360 / 1080;
        params.height = screenheight * 190 / 1920;
        img_text.setLayoutParams(params);
        img_sticker.setLayoutParams(params);
        img_edit.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        params.width = screenwidth * 100 / 1080;
        params.height = screenheight * 100 / 1920;
        img_play.setLayoutParams(params);

        RelativeLayout.LayoutParams params_1 = (RelativeLayout.LayoutParams) layout_edit.getLayoutParams();
        // screenwidth * 1080 / 1080 is simply the full screen width.
        params_1.width = screenwidth * 1080 / 1080;
        params_1.height = screenheight * 180 / 1920;
        layout_edit.setLayoutParams(params_1);

        params_1 = (RelativeLayout.LayoutParams) relative_seekbar.getLayoutParams();
        params_1.width = screenwidth * 1080 / 1080;
        params_1.height = screenheight * 400 / 1920;
        params_1.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_seekbar.setLayoutParams(params_1);

        params_1 = (RelativeLayout.LayoutParams) layout_seekbar.getLayoutParams();
        params_1.width = screenwidth * 1080 / 1080;
        params_1.height = screenheight * 400 / 1920;
        params_1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_seekbar.setLayoutParams(params_1);

        params_1 = (RelativeLayout.LayoutParams) relative_time.getLayoutParams();
        params_1.width = screenwidth * 1080 / 1080;
        params_1.height = screenheight * 200 / 1920;
        params_1.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_time.setLayoutParams(params_1);

        params_1 = (RelativeLayout.LayoutParams) layout_time.getLayoutParams();
        params_1.width = screenwidth * 1080 / 1080;
        params_1.height = screenheight * 200 / 1920;
        params_1.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_time.setLayoutParams(params_1);

        LinearLayout.LayoutParams params_2 = (LinearLayout.LayoutParams) img_close.getLayoutParams();
        params_2.width = screenwidth * 70 / 1080;
        params_2.height = screenheight * 70 / 1920;
        img_close.setLayoutParams(params_2);

        // Progress dialog with a spinner that turns once every 3000 ms and repeats forever. It
        // cannot be cancelled by the back key or an outside touch; in this class only the FFmpeg
        // exception path dismisses it.
        dialog_create_video = new Dialog(PSI_Edit_Video.this);
        dialog_create_video.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_create_video.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog_create_video.setCancelable(false);
        dialog_create_video.setContentView(R.layout.psi_dialog_create_video);
        ImageView img_pro = dialog_create_video.findViewById(R.id.img_progress);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_pro.getLayoutParams();
        params1.width = screenwidth * 265/ 1080;
        params1.height = screenheight * 265 / 1920;
        img_pro.setLayoutParams(params1);
        Animation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);
        img_pro.setAnimation(rotate);
        img_pro.startAnimation(rotate);

        // The lists are static and rebuilt on each onCreate, so a new instance drops any overlays
        // tracked by an earlier one.
        mViews_stickers = new ArrayList<>();
        mViews_TextSticker = new ArrayList<>();
        mViews = new ArrayList<>();

        //create folder
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
        // mkdir creates a single level, so the app folder has to exist before Videos and Images
        // are made inside it. Return values are not checked, so a failed mkdir only shows up later
        // as a failed write.
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        Videos = new File(appFolder, getResources().getString(R.string.my_video));
        if (!Videos.exists()) {
            Videos.mkdir();
        }

        Images = new File(appFolder, getResources().getString(R.string.images));
        if (!Images.exists()) {
            Images.mkdir();
        }

        //get video bitmap
        Bundle extras = getIntent().getExtras();
        // Without a "path" extra nothing plays and bmp_video stays null.
        if (extras != null) {
            videopath = extras.getString("path");
            if (videopath != null) {
                try
                {
                // Any failure here is swallowed and leaves bmp_video as it was; PlayVideo tries
                // again after its 500 ms delay.
                mediaMetadataRetriever.setDataSource(videopath);
                bmp_video = mediaMetadataRetriever.getFrameAtTime();}
                catch(Exception e)
                {

                }
                PlayVideo(videopath);
            }
        }

        // Removes the current image overlay from the layer and re-applies the centered,
        // video-sized layout. The field view is not reset, so it still names the removed overlay
        // until another one becomes current.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                relative_mask.removeView(view);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        videoView.getWidth(), videoView.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                relative_mask.setLayoutParams(params);

            }
        });

        //seekbar update
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags seek. update_seekbar's programmatic updates arrive with b false,
                // so they do not feed back into seekTo. Progress is in milliseconds because
                // onPrepared sets the max to the duration.
                if (b) {
                    videoView.seekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Switches back from the overlay panel to the main panel.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_above.setVisibility(View.VISIBLE);
                relative_above1.setVisibility(View.GONE);

            }
        });

        // Stops playback before onBackPressed navigates to the video list.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.stopPlayback();
                onBackPressed();

            }
        });

        // Toggles playback from the center button, keeps both play icons in sync and hides the
        // center button one second later.
        img_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    img_play_1.setImageResource(R.drawable.play1);
                    img_play.setImageResource(R.drawable.play);
                    videoView.pause();
                } else {
                    videoView.start();
                    img_play.setImageResource(R.drawable.pause);
                    img_play_1.setImageResource(R.drawable.pause1);

                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play_1.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        });

        // Same toggle as the center button, but the center button's visibility is left unchanged.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    img_play_1.setImageResource(R.drawable.play1);
                    videoView.pause();
                } else {
                    videoView.start();
                    img_play.setImageResource(R.drawable.pause);
                    img_play_1.setImageResource(R.drawable.pause1);

                }
            }
        });

        // Pauses before leaving for the gallery so the video does not keep playing behind the
        // picker; the chooser result comes back as ADD_IMAGE.
        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                    }
                }

                System.gc();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), ADD_IMAGE);
            }
        });

        // Freezes the video and captures relative_mask through its drawing cache as one bitmap
        // holding every overlay. That bitmap has the layer's on-screen size, and the FFmpeg filter
        // later rescales it to the video frame size.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

								// Sets the shared AppOpenManager flag before the save flow starts.
								AppOpenManager.isShowArea = true;
                // Edit mode is switched off on both current stickers before the capture, so the
                // captured layer shows them as they look outside edit mode.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                if (text_currentView != null) {
                    text_currentView.setInEdit(false);
                }


                if (videoView != null) {
                    videoView.pause();
                    img_play.setImageResource(R.drawable.play);
                    img_play_1.setImageResource(R.drawable.play1);
                }

                relative_mask.setDrawingCacheEnabled(true);
                relative_mask.buildDrawingCache();
                Bitmap bmMap = relative_mask.getDrawingCache();


                // A null cache means nothing is saved and no video is made. The cache is destroyed
                // only after saveBitmap has written it, because the bitmap comes from that cache.
                if (bmMap != null) {
                    // The snapshot always uses the same name and replaces the previous one.
                    // saveBitmap writes PNG data into it, and FFmpeg reads it as input 1.
                    imagePath = Images.getAbsolutePath() + "/0.jpg";
                    saveBitmap(imagePath, bmMap);
                    relative_mask.destroyDrawingCache();
                    new Save_Video().execute();

                }
            }
        });

        // Tapping empty layer area takes both current stickers out of edit mode.
        relative_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                if (text_currentView != null) {
                    text_currentView.setInEdit(false);
                }


            }
        });

        // Opens the sticker picker; the chosen bitmap comes back through
        // PSI_Stickers.selectedSticker under STICKERS.
        img_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                    }
                }
                Intent st_intent = new Intent(PSI_Edit_Video.this, PSI_Stickers.class);
                startActivityForResult(st_intent, STICKERS);
            }
        });

        img_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets PSI_Utill.bg_pos and ptn_pos to -1 before opening the text editor; its
                // result comes back through PSI_Edit_Text.textSticker under TEXT.
                PSI_Utill.bg_pos = -1;
                PSI_Utill.ptn_pos = -1;

                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                        videoView.pause();
                    }
                }

                Intent intent = new Intent(PSI_Edit_Video.this, PSI_Edit_Text.class);
                startActivityForResult(intent, TEXT);
            }
        });

        // Every touch event on the video shows the center button with the icon for the current
        // state and schedules it to hide after two seconds. Returning false leaves the event
        // unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                img_play_1.setVisibility(View.VISIBLE);
                if (videoView.isPlaying()) {
                    img_play_1.setImageResource(R.drawable.pause1);
                    img_play.setImageResource(R.drawable.pause);
                } else {
                    img_play_1.setImageResource(R.drawable.play1);
                    img_play.setImageResource(R.drawable.play);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play_1.setVisibility(View.GONE);
                    }
                }, 2000);
                return false;
            }
        });

        // Maps progress to alpha as i / 75, so 75 is fully opaque and 30 gives 0.4. Progress 0 and
        // 1 are skipped, leaving the last alpha in place. The listener ignores b, so currentView's
        // setProgress also re-applies the value and stores it when the progress changes.
        seek_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (view != null) {
                    get_curr_img = (ImageView) view;
                    float alpha = i / 75.0f;
                    if (get_curr_img != null && i > 1) {
                        get_curr_img.setAlpha(alpha);
                        PSI_Utill.Seekpos_alpha[pos] = i;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seek_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress 0 and 1 are ignored because blurEdges needs a radius greater than 0.
                // BlurMaskFilter rejects 0.
                if (i > 1 && view != null) {
                    get_curr_img = (ImageView) view;
                    Log.e("pos", pos + "");
                    // Blur always starts from the unblurred mask in dynamicImg[pos], not from the
                    // image shown on screen, so moving the slider back lowers the blur instead of
                    // stacking one blur on another.
                    Bitmap bgimg ;
                    // When dynamicImg has length zero, the change is ignored.
                    if(PSI_Utill.dynamicImg.length ==0)
                    {
                    }else{
                         bgimg = PSI_Utill.dynamicImg[pos];
                         bgimg = blurEdges(bgimg, i);
                        get_curr_img.setImageBitmap(bgimg);
                        PSI_Utill.Seekpos_blur[pos] = i;
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The secondary progress marks the last blur value at which a drag ended.
                seek_blur.setSecondaryProgress(seek_blur.getProgress());
            }
        });
    }

    //save bitmap
    public static void saveBitmap(String path, Bitmap bmp) {
        // Writes bmp as PNG; the quality argument 40 has no effect because PNG is lossless. A
        // missing folder or a write error is only printed, and the caller goes on regardless.
        try {
            OutputStream out = new FileOutputStream(new File(path));
            bmp.compress(Bitmap.CompressFormat.PNG, 40, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Save_Video worker thread. It names the output in Videos after the current time,
     * runs FFmpeg synchronously and posts the outcome to the UI thread. Each result branch and the
     * inner catch finish PSI_Processing.instance, and only success moves on to the share screen.
     */
    private void createVideoByFrame() {
        try {
            outputPath = Videos.getAbsolutePath() + "/Video_" + System.currentTimeMillis() + ".mp4";
            try {



                // Each FFmpeg argument is its own array element, so a path may contain a space or
                // '&' and still stays one argument.
                // Input 0 is the video and input 1 is the PNG snapshot of relative_mask. The
                // snapshot is scaled to the width and height of bmp_video and then overlaid on the
                // video frames. If bmp_video is null, building the string throws and the catch
                // below reports "fail".
                String[] cmd = {"-y", "-ss", "00:00:0", "-t", "" + videoView.getDuration(), "-i", videopath, "-i", imagePath, "-filter_complex", "[1]scale=" + bmp_video.getWidth() + ":" + bmp_video.getHeight() + ":-1[b];[0:v][b]overlay", "-vcodec", "libx264", "-acodec", "aac", "-r", "30", "-t", "" + videoView.getDuration(), "-strict", "experimental", "-preset", "ultrafast", "-max_muxing_queue_size", "9999", outputPath};
                // Logs the command joined with spaces; FFmpeg still receives the array element by
                // element.
                Log.e("cmd", String.join(" ", cmd));

                // Blocks this worker thread until FFmpeg exits. rc is effectively final, which
                // lets the runnable below read it.
                int rc = FFmpeg.execute(cmd);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the file is scanned so media apps can list it. The share
                        // screen opens only from the scan callback, with the path in the
                        // "videopath" extra, and this activity then finishes.
                        if (rc == Config.RETURN_CODE_SUCCESS) {
                            Log.i(Config.TAG, "Command execution completed successfully.");
                            PSI_Processing.instance.finish();
                            MediaScannerConnection.scanFile(PSI_Edit_Video.this,
                                    new String[]{outputPath}, null,
                                    new MediaScannerConnection.MediaScannerConnectionClient() {
                                        public void onMediaScannerConnected() {
                                        }

                                        public void onScanCompleted(String path, Uri uri) {

                                            Intent intent = new Intent(PSI_Edit_Video.this, PSI_Share_Video.class);
                                            intent.putExtra("videopath", outputPath);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                        } else if (rc == Config.RETURN_CODE_CANCEL) {
                            // Cancellation and other failures both show a "fail" toast; only the
                            // general failure branch dumps FFmpeg's last output to the log.
                            Log.i(Config.TAG, "Command execution cancelled by user.");
                            Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                            PSI_Processing.instance.finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                            PSI_Processing.instance.finish();
                            Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                            Config.printLastCommandOutput(Log.INFO);
                        }
                    }
                });

            } catch (Exception e) {
                // Errors while building or running the command are reported on the UI thread,
                // which also dismisses the progress dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog_create_video.dismiss();
                        Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                        PSI_Processing.instance.finish();

                    }
                });
                Log.e("exception", e.toString() + "");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Wraps PSI_Stickers.selectedSticker in a sticker view that fills the video-sized layer,
     * tracks it in mViews_stickers and makes it the sticker in edit mode. The STICKERS branch
     * clears selectedSticker right after this call, so it must be read here first.
     */
    public void addSticker() {

        final PSI_StickerView stickerView = new PSI_StickerView(this);
        stickerView.setStickerBitmap(PSI_Stickers.selectedSticker);
        stickerView.setOperationListener(new PSI_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from the list and the layer, then re-applies the centered,
                // video-sized layout.
                mViews_stickers.remove(stickerView);
                relative_mask.removeView(stickerView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        videoView.getWidth(), videoView.getHeight());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                relative_mask.setLayoutParams(params);
            }

            @Override
            public void onEdit(PSI_StickerView stickerView) {
                // mCurrentView is non-null here because adding any sticker made it current through
                // setCurrentEdit.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(PSI_StickerView stickerView) {
                // Moves the touched sticker to the end of mViews_stickers.
                int position = mViews_stickers.indexOf(stickerView);
                PSI_StickerView stickerTemp = (PSI_StickerView) mViews_stickers.remove(position);
                mViews_stickers.add(mViews_stickers.size(), stickerTemp);
            }
        });

        // The layer's own params are resized to the video view's current size and reused for the
        // sticker, so the sticker view covers the whole layer. getWidth and getHeight are 0 until
        // videoView has been laid out.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_mask.getLayoutParams();
        params.width = videoView.getWidth();
        params.height = videoView.getHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_mask.setLayoutParams(params);
        relative_mask.addView(stickerView, params);


        mViews_stickers.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Same flow as addSticker, for the text bitmap in PSI_Edit_Text.textSticker, tracked in
     * mViews_TextSticker. This class never clears textSticker.
     */
    private void addTextSticker() {

        final PSI_TextSticker stickerView = new PSI_TextSticker(this);
        stickerView.setStickerBitmap(PSI_Edit_Text.textSticker);
        stickerView.setOperationListener(new PSI_TextSticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Errors during removal are swallowed.
                try {
                    mViews_TextSticker.remove(stickerView);
                    relative_mask.removeView(stickerView);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            videoView.getWidth(), videoView.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relative_mask.setLayoutParams(params);
                } catch (Exception e) {

                }

            }

            @Override
            public void onEdit(PSI_TextSticker stickerView) {
                // text_currentView is non-null here because adding any text sticker made it
                // current.
                text_currentView.setInEdit(false);
                text_currentView = stickerView;
                text_currentView.setInEdit(true);
            }

            @Override
            public void onTop(PSI_TextSticker stickerView) {
                int position = mViews_TextSticker.indexOf(stickerView);
                PSI_TextSticker stickerTemp = (PSI_TextSticker) mViews_TextSticker.remove(position);
                mViews_TextSticker.add(mViews_TextSticker.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relative_mask.getLayoutParams();
        params.width = videoView.getWidth();
        params.height = videoView.getHeight();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_mask.setLayoutParams(params);
        relative_mask.addView(stickerView, params);


        mViews_TextSticker.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(PSI_TextSticker stickerView) {

        // Takes the previous text sticker out of edit mode before making stickerView current.
        // Exceptions are swallowed, so a failed call can leave text_currentView already replaced.
        try {
            if (text_currentView != null) {
                text_currentView.setInEdit(false);
            }

            text_currentView = stickerView;
            text_currentView.setInEdit(true);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the four branches pauses while the returned data is applied. Whatever the result
        // code, it then resumes playback and shows relative_above1, so cancelling a picker also
        // restarts the video.
        switch (requestCode) {
            case ADD_IMAGE:
                if (resultCode == RESULT_OK) {

                    if (videoView != null) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                    }

                    Uri imageUri = data.getData();
                    // A null real path skips decoding and cropping entirely.
                    imagePath = PSI_RealPathUtil.getRealPath(this, imageUri);
                    Log.e("image_path", "" + imagePath);
                    if (imagePath != null) {
                        System.gc();
                        try {
                            // Decodes the image with its orientation corrected, passing
                            // screenheight as the size argument. An IOException leaves gallery_bmp
                            // at its previous value, and the crop screen still opens.
                            gallery_bmp = PSI_AdjustBitmap.getCorrectlyOrientedImage(PSI_Edit_Video.this, imageUri, screenheight);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The crop result comes back as CROP_IMG. This branch restarts playback
                        // right after the launch, and the CROP_IMG branch pauses it again when the
                        // crop returns.
                        Intent intent = new Intent(PSI_Edit_Video.this, PSI_Crop_Image.class);

                        startActivityForResult(intent, CROP_IMG);
                    }

                }
                videoView.start();
                img_play.setImageResource(R.drawable.pause);
                img_play_1.setImageResource(R.drawable.pause1);
                relative_above1.setVisibility(View.VISIBLE);
                relative_above.setVisibility(View.GONE);
                break;

            case CROP_IMG:
                if (requestCode == CROP_IMG) {
                    if (videoView != null) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                    }

                    if (resultCode == RESULT_OK) {
                        // maskbmp is cleared after use, so a later CROP_IMG result without a new
                        // mask adds nothing.
                        if (PSI_Image_Mask.maskbmp != null) {

                            // dynamicImg[maskCount] and mViews get the same mask bitmap in the same
                            // order, so index pos in mViews always matches index pos in dynamicImg and
                            // in Seekpos_alpha/Seekpos_blur. Keep maskCount in step with mViews.size().
                            // Writes past the fixed length of dynamicImg throw.
                            PSI_Utill.dynamicImg[maskCount] = PSI_Image_Mask.maskbmp;
                            maskCount++;
                            addImage(PSI_Image_Mask.maskbmp);
                            PSI_Image_Mask.maskbmp = null;
                        }

                    }

                }

                relative_above1.setVisibility(View.VISIBLE);
                relative_above.setVisibility(View.GONE);
                videoView.start();
                img_play.setImageResource(R.drawable.pause);
                img_play_1.setImageResource(R.drawable.pause1);
                break;

            case TEXT:
                // Adds a text sticker only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    if (videoView != null) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                    }

                    addTextSticker();
                }
                videoView.start();
                img_play.setImageResource(R.drawable.pause);
                img_play_1.setImageResource(R.drawable.pause1);
                relative_above1.setVisibility(View.VISIBLE);
                relative_above.setVisibility(View.GONE);
                break;

            case STICKERS:
                if (resultCode == RESULT_OK) {
                    if (videoView != null) {
                        videoView.pause();
                        img_play.setImageResource(R.drawable.play);
                        img_play_1.setImageResource(R.drawable.play1);
                    }
                    addSticker();
                    // Cleared after addSticker has read it.
                    PSI_Stickers.selectedSticker = null;
                }
                videoView.start();
                img_play.setImageResource(R.drawable.pause);
                img_play_1.setImageResource(R.drawable.pause1);
                relative_above1.setVisibility(View.VISIBLE);
                relative_above.setVisibility(View.GONE);
                break;
        }

    }

    private void addImage(Bitmap bgimg) {

        // Blurs the mask edges with radius 50, sets image alpha 230 of 255 (about 90 percent) and
        // adds the view centered on the layer at the video's size. dynamicImg keeps the unblurred
        // mask while this view shows the blurred copy. Making the view current loads its seekbar
        // values.
        ImageView iv_export = new ImageView(PSI_Edit_Video.this);
        bgimg = blurEdges(bgimg, 50);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            iv_export.setAlpha(230.0f);
        } else {
            iv_export.setImageAlpha(230);
        }
        // Touch handling on the overlay is delegated to PSI_Devsoft_MultiTouchListener.
        iv_export.setOnTouchListener(new PSI_Devsoft_MultiTouchListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_mask.setLayoutParams(params);
        relative_mask.addView(iv_export, params);
        iv_export.setImageBitmap(bgimg);
        mViews.add(iv_export);
        currentView(iv_export);

    }

    public static void currentView(View view1) {

        // Makes view1 the current overlay and loads its saved alpha and blur into the seekbars, or
        // 125 and 50 when nothing is stored, since 0 means unset. view1 must be in mViews, because
        // indexOf otherwise gives -1 and the array reads throw. Setting the progress runs the
        // seekbar listeners, which re-apply alpha and blur when the value changes.
        view = view1;
        pos = mViews.indexOf(view1);
        Log.e("pos", pos+"");
        if(PSI_Utill.Seekpos_alpha[pos]!=0)
        {
            seek_alpha.setProgress(PSI_Utill.Seekpos_alpha[pos]);
        }
        else
        {
            seek_alpha.setProgress(125);
        }

        if(PSI_Utill.Seekpos_blur[pos]!=0)
        {
            seek_blur.setProgress(PSI_Utill.Seekpos_blur[pos]);
        }
        else
        {
            seek_blur.setProgress(50);
        }
        // Both panels are hidden first, so the check below always passes; the net result is
        // relative_above1 shown and relative_above hidden.
        relative_above.setVisibility(View.GONE);
        relative_above1.setVisibility(View.GONE);
        if (relative_above1.getVisibility() == View.GONE) {
            relative_above.setVisibility(View.GONE);
            relative_above1.setVisibility(View.VISIBLE);
        }
    }

    private void setCurrentEdit(PSI_StickerView stickerView) {
        // The picture-sticker counterpart of the text-sticker setCurrentEdit, without the
        // try/catch.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }

    //bitmap resize
    public Bitmap bitmapResize(Bitmap image) {
        // Fits image inside a square whose side is a quarter of the screen width, keeping its
        // aspect ratio. With screenwidth 1080 the box is 270. An 800 by 400 image gives newHeight
        // 400 * 270 / 800 = 135, which fits, so the result is 270 by 135.
        int maxHeight = screenwidth / 4;
        int maxWidth = screenwidth / 4;
        int width = image.getWidth();
        int height = image.getHeight();
        if (width >= height) {
            int newHeight = (height * maxWidth) / width;
            if (newHeight > maxHeight) {
                // Get aspect ratio if new height is more than fixed height
                maxWidth = (maxWidth * maxHeight) / newHeight;
            } else {
                // Get fixed height if new height is less than fixed height
                maxHeight = newHeight;
            }
        } else {
            int newWidth = (width * maxHeight) / height;
            if (newWidth > maxWidth) {
                // Get aspect ratio if new width is more than fixed width
                maxHeight = (maxHeight * maxWidth) / newWidth;
            } else {
                // Get fixed width if new width is less than fixed width
                maxWidth = newWidth;
            }
        }
        return Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
    }

    //blur method
    public static Bitmap blurEdges(Bitmap sentBitmap, int radius) {
        // The output has the source's size and config and starts fully transparent.
        Bitmap output = Bitmap.createBitmap(sentBitmap.getWidth(), sentBitmap.getHeight(), sentBitmap.getConfig());
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The blur mask feathers the rectangle drawn below, so its border fades over a band about
        // radius pixels wide.
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        // The rectangle is inset by radius on every side: for a 400 by 300 bitmap and radius 50 it
        // spans (50,50) to (350,250).
        Path outlinePath = new Path();
        outlinePath.moveTo(radius, radius);
        outlinePath.lineTo(canvas.getWidth() - radius, radius);
        outlinePath.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        outlinePath.lineTo(radius, canvas.getHeight() - radius);
        outlinePath.lineTo(radius, radius);
        outlinePath.close();

        canvas.drawPath(outlinePath, paint);
        // SRC_IN keeps the source image only where the blurred rectangle already has alpha, so the
        // picture fades to transparent toward its edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The 0.2 pixel offset shifts the image by a fraction of a pixel.
        canvas.drawBitmap(sentBitmap, 0.2f, 0.2f, paint);

        return output;
    }

    //Dialog for device not supported
    private void showUnsupportedExceptionDialog() {
        // Non-cancelable dialog whose only button closes this activity.
        new AlertDialog.Builder(PSI_Edit_Video.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. Playback is then stopped and
        // PSI_Video_List is started with CLEAR_TOP and NEW_TASK, which clears activities above an
        // existing instance of it.
        System.gc();
        super.onBackPressed();
        videoView.stopPlayback();
        Intent i = new Intent(PSI_Edit_Video.this, PSI_Video_List.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    //update seekbar progress
    protected void update_seekbar() {
        // Skips the update while the start label is not bound.
        if (tv_start == null) return;
        int duration = videoView.getDuration();
        int current_position = videoView.getCurrentPosition();
        int total, sec, min, hrs;
        if (tv_end != null) {
            // Converts milliseconds to rounded seconds and splits them into hours, minutes and
            // seconds, taking hours modulo 24. For example, 3,725,400 ms rounds to 3725 s, which
            // gives sec 5, then 62 minutes gives min 2 and hrs 1, shown as 1:02:05. Under an hour
            // the format is mm:ss, such as 02:05.
            total = Math.round(duration / 1000.0f);
            sec = total % 60;
            total /= 60;
            min = total % 60;
            total /= 60;
            hrs = total % 24;

            if (hrs > 0)
                tv_end.setText(String.format(Locale.US, "%d:%02d:%02d", hrs, min, sec));
            else
                tv_end.setText(String.format(Locale.US, "%02d:%02d", min, sec));
        }

        // Position 0 and the end position are skipped, so at the loop point the bar and start
        // label keep their last values.
        if (current_position > 0 && current_position < videoView.getDuration()) {
            seekbar.setProgress(current_position);
            total = Math.round(current_position / 1000.0f);
            sec = total % 60;
            total /= 60;
            min = total % 60;
            total /= 60;
            hrs = total % 24;

            if (hrs > 0)
                tv_start.setText(String.format(Locale.US, "%d:%02d:%02d", hrs, min, sec));
            else
                tv_start.setText(String.format(Locale.US, "%02d:%02d", min, sec));
        }
    }

    //play video -->check for repeate play
    public void PlayVideo(final String videopath) {
        // Shows relative_above, then after 500 ms loads and starts the video and grabs a frame
        // into bmp_video again. The prepared, completion and error listeners are installed after
        // start() has already been called.
        relative_above1.setVisibility(View.GONE);
        relative_above.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                img_play_1.setVisibility(View.GONE);
                videoView.setVideoPath(videopath);
                videoView.requestFocus();
                videoView.start();

                try {
                    mediaMetadataRetriever.setDataSource(videopath);
                    bmp_video = mediaMetadataRetriever.getFrameAtTime();
                } catch (Exception e) {

                }

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        videoView.start();
                        // Looping is set on the player here, and onCompletion also restarts
                        // playback.
                        mediaPlayer.setLooping(true);
                        // The seekbar max is the duration in milliseconds, so seekbar progress and
                        // seekTo use the same unit.
                        seekbar.setMax(videoView.getDuration());
                        // update_duration reposts itself every 200 ms once it has been started
                        // here; a new preparation restarts it rather than adding a second chain.
                        PLAY_THREAD.removeCallbacks(update_duration);
                        PLAY_THREAD.postDelayed(update_duration, 200);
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
                        // Returning true marks the error as handled, so VideoView neither shows
                        // its own error dialog nor calls the completion listener.
                        mp.stop();
                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                            img_play_1.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }
                });
                if (videoView.isPlaying()) {
                    img_play.setImageResource(R.drawable.pause);
                    img_play_1.setImageResource(R.drawable.pause1);
                }
            }
        }, 500);
    }

    /**
     * Runs the export off the UI thread. onPreExecute opens PSI_Processing first, then
     * doInBackground calls createVideoByFrame, which posts its own results; onPostExecute adds
     * nothing.
     */
    public class Save_Video extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
             // i_start is kept in a field, but the processing screen is closed later through
             // PSI_Processing.instance, not through this intent.
             i_start = new Intent(PSI_Edit_Video.this, PSI_Processing.class);
            startActivity(i_start);

        }

        protected Void doInBackground(Void... params) {
            createVideoByFrame();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

}
