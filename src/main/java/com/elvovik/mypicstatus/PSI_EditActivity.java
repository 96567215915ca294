/*
 * Previews a template video and lets the user place a picked picture into it before saving. The
 * picked image and its mask are resized and drawn in a masked view under a frame image; mask and
 * frame come from files or from bundled assets. On save with a picture, the ivrel container is
 * drawn to a PNG in a temp folder, and a background task runs FFmpeg to overlay that PNG on the
 * video. The share screen then opens with the result. Without a picture, the source video is
 * copied unchanged. Shared fields carry state between steps: outputPath, fileimg (written by
 * saveImage before ProcessVideo reads it) and bmpmeasure (the first-frame size that sets the
 * overlay scale).
 */
package com.elvovik.mypicstatus;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.elvovik.mypicstatus.appopenad.AppOpenManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Static fields outlive any single instance of this screen; imagePicked is reset to false in each
 * onCreate so an earlier pick does not carry over.
 */
public class PSI_EditActivity extends Activity {
    ImageView back_ll_share, ivBtnPreview_share,frameimg;
    VideoView videoView_share;
    SeekBar seekVideo_share;
    LinearLayout maindailog,seekbarcontainer1;
    /**
     * Runs seekrunnable every 100 ms during playback and posts the delayed share step after a
     * successful encode; handler1 is only used for the removeCallbacks call in runnable.
     */
    Handler handler = new Handler();
    PowerManager pm1;
    PowerManager.WakeLock wl;
    ProgressDialog pd = null;
    /**
     * Set to true when the player prepares and to false when it reports an error.
     */
    boolean isVgood = true;
    ImageView btnsave, img_btn_yes, img_btn_no;
    File Videos, appFolder,unusedFile;
    public static Uri pickedImageUri;
    TextView tvSeekLeft, tvSeekRight;
    int duration = 0;
    /**
     * Used once in initVideoView to take a frame into bmpmeasure; that frame's width and height
     * become the scale target for the picked image in the FFmpeg filter.
     */
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    ImageView editimg, shareimg;
    PSI_Mask_ImageView ivvideoview1;
    ImageView image1;
    RelativeLayout mainrel;
    Bitmap relbitmap;
    RelativeLayout ivrel;
    DisplayMetrics metrics;
    int height,width;
    File fileimg;
    /**
     * Chooses the save path: true runs the encode, false copies the source file. It is set only in
     * onActivityResult.
     */
    public static boolean imagePicked;
    /**
     * Set by the save click before either branch runs, then read by execFFmpegBinary, runnable and
     * the copy branch, so it must be assigned before any of them.
     */
    String outputPath;
    Bitmap bmpmeasure;
    public static Bitmap bitmap,bitmap1,bitmap2;
    String videoPathstring,framePathstring,maskPathstring;
    File videoFile;
    WindowManager wm;
    /**
     * mask and framebit are loaded in onActivityResult; mask1 is the resized mask handed to
     * ivvideoview1 together with bitmap1.
     */
    Bitmap mask  = null;
    Bitmap mask1 = null;
    Bitmap mask2 = null;
    Bitmap framebit = null;
    Handler handler1 = new Handler();
    /**
     * Index from the "position" extra, used to build asset names. For example, pos 12 gives
     * "video012_<title>.webp", because the "0" is a literal and not padding.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psi_activty_edit);
        // The screen size is stored in PSI_Help's static width and height before the setSize and
        // setMargin calls below.
        PSI_Help.fullScreen(this);
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;

        back_ll_share = findViewById(R.id.back_ll_edit);
        ivBtnPreview_share = findViewById(R.id.ivBtnPreview_edit);
        PSI_Help.setSize(ivBtnPreview_share, 908, 168, true);
        PSI_Help.setMargin(ivBtnPreview_share, 0, 0, 0, 20, true);
        pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm1.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNjfdhotDimScreen");
        // Keeps the display on for as long as this window is shown, including during preview
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView_share = findViewById(R.id.videoView_edit);
        seekVideo_share = findViewById(R.id.seekVideo_edit);
        editimg = findViewById(R.id.editimg);
        shareimg = findViewById(R.id.btnshare);
        ivvideoview1 = findViewById(R.id.ivvideoview1);
        image1 = findViewById(R.id.image1);
        ivrel = findViewById(R.id.ivrel);
        tvSeekLeft = findViewById(R.id.tvSeekLeft_edit);
        tvSeekRight = findViewById(R.id.tvSeekRight_edit);
        frameimg = findViewById(R.id.frameimg);
        btnsave = findViewById(R.id.btnsave);
        seekbarcontainer1 = findViewById(R.id.seekbarcontainer1);
        mainrel = findViewById(R.id.mainrel);

        // Sizes the buttons against a 1080x1920 reference layout; see popuplayout for the
        // arithmetic.
        popuplayout();

        metrics = getResources().getDisplayMetrics();
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        imagePicked = false;

        popuplayout();

        mask  = null;
        framebit = null;

        // Preview height is the screen width minus a share of the screen height. For example, on a
        // 1080x2340 screen, 2340*200/1080 = 433 with integer division, so the height is 1080-433 =
        // 647. All four views request a fixed width of 1280, and the ivrel snapshot later takes
        // its size from the laid-out view.
        int previewHeight = width-(height*200/1080);
    mainrel.setLayoutParams(new RelativeLayout.LayoutParams(1280, previewHeight));
    RelativeLayout.LayoutParams ivrelParams = new RelativeLayout.LayoutParams(1280, previewHeight);
    ivrelParams.setMargins(0,0,0,60);
    ivrel.setLayoutParams(ivrelParams);
    ivvideoview1.setLayoutParams(new RelativeLayout.LayoutParams(1280, previewHeight));
    frameimg.setLayoutParams(new RelativeLayout.LayoutParams(1280, previewHeight));

        // The launching intent must carry these extras. "musicpath" is the video's file path; it
        // is parsed as a URI for playback and used as a File for sharing and copying.
        videoPathstring = getIntent().getExtras().getString("musicpath");
        framePathstring = getIntent().getExtras().getString("framepath");
        maskPathstring = getIntent().getExtras().getString("maskpath");
        pos = getIntent().getExtras().getInt("position");
        // Must run after videoPathstring is read, because it opens that path for both the
        // retriever and the player.
        initVideoView();

        // The share button sends this source file, not the saved output.
        videoFile = new File(videoPathstring);

        editimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        back_ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        seekVideo_share.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the player. The seekrunnable updates arrive with
                // fromUser false, so they do not feed back into seekTo. Progress is in
                // milliseconds, because the max is the video duration.
                if (fromUser) {
                     videoView_share.seekTo(progress);
                    try {
                        tvSeekLeft.setText(formatTimeUnit(progress));
                    } catch (ParseException e) {
                        e.printStackTrace();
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

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOpenManager.isShowArea = true;
                // Playback is stopped before the snapshot and the encode or copy.
                if (videoView_share.isPlaying()) {
                    videoView_share.pause();
                }
                // imagePicked is set only after a picture is picked in onActivityResult. Without one,
                // the source video is copied to the output folder unchanged and no encoding runs.
                if (imagePicked)
                {
                    // The edit button is hidden before ivrel is drawn to a bitmap.
                    editimg.setVisibility(View.GONE);

                    // Draws the masked picture and frame at ivrel's current size. saveImage writes
                    // it as a PNG and sets fileimg, which ProcessVideo passes to FFmpeg as its
                    // second input.
                    relbitmap = getBitmapFromView(ivrel);
                    saveImage(relbitmap);
                    // mkdir creates one level at a time, so the app folder is made before its
                    // video subfolder.
                    appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
                    if (!appFolder.exists()) {
                        appFolder.mkdir();
                    }
                    Videos = new File(appFolder, getResources().getString(R.string.my_video));
                    if (!Videos.exists()) {
                        Videos.mkdir();
                    }

                    // Each save gets a fresh name of the form Video_<current millis>.mp4, so
                    // repeated saves do not overwrite each other.
                    outputPath = Videos.getAbsolutePath() + "/Video_" + System.currentTimeMillis() + ".mp4";

                    Handler handler = new Handler();
                    // The task starts one second later on the thread-pool executor, so it runs in
                    // parallel instead of queuing on AsyncTask's default serial executor.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ProcessVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, 1000);
                }
                    else
                    {
                        // Without a picture, the same output folder and name scheme are used. The
                        // copy runs on the UI thread, and the share screen opens right after it.
                        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        Videos = new File(appFolder, getResources().getString(R.string.my_video));
                        if (!Videos.exists()) {
                            Videos.mkdir();
                        }
                        outputPath = Videos.getAbsolutePath() + "/Video_" + System.currentTimeMillis() + ".mp4";

                        // copyFile reports no failure, so the share screen opens even if the copy
                        // did not complete.
                        copyFile(videoPathstring,outputPath);
                        deleteTempFile();
                        Intent intent = new Intent(PSI_EditActivity.this, PSI_Share_Video.class);
                        intent.putExtra("videopath", outputPath);
                        startActivity(intent);
                        finish();
                    }

            }
        });
        shareimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoshare = new Intent(Intent.ACTION_SEND);
                if (videoFile.exists()) {
                    Log.e("Share Video FIle", "Exists");

                    Uri uri;
                    // From API 23 up, a content URI is made through FileProvider. The authority
                    // "<package>.provider" must match a provider declared for the app, or
                    // getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
                    } else
                    {
                        uri = Uri.fromFile(videoFile);
                    }

                    videoshare.setType("video/mp4");
                    videoshare.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(videoshare, "Share video using"));
                } else {
                    Toast.makeText(PSI_EditActivity.this, "File Does Not Exist!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ivBtnPreview_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback. The position poll starts 100 ms after play and is removed on
                // pause, so the seek bar only moves while the video plays.
                if (videoView_share != null) {
                    if (videoView_share.isPlaying()) {
                        videoView_share.pause();
                        ivBtnPreview_share.setImageResource(R.drawable.play);
                        handler.removeCallbacks(seekrunnable);
                    } else {
                        videoView_share.start();
                        ivBtnPreview_share.setImageResource(R.drawable.pause);
                        handler.postDelayed(seekrunnable, 100);
                    }
                }
            }
        });
    }

    /**
     * Streams the file in 1024-byte chunks until read returns -1. Exceptions are logged and
     * swallowed, so the caller gets no signal of failure.
     */
    private void copyFile(String infile,String outputFile){

        try {
            InputStream in = new FileInputStream(infile);
            OutputStream out = new FileOutputStream(outputFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Runs the encoder synchronously on the calling thread, then posts the result to the UI
     * thread. Every outcome finishes PSI_Processing.instance, so that activity must have been created
     * by then. On success, the temporary overlay PNG is deleted, the output is scanned into the
     * media store, and the share screen opens 500 ms later.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            // Blocks this thread until FFmpeg finishes and returns its return code; the caller is
            // ProcessVideo's background thread.
            final int rc = FFmpeg.execute(command);

            // The result is handled on the UI thread because it shows toasts, finishes an activity
            // and posts to handler.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (rc == RETURN_CODE_SUCCESS) {
                        Log.i(Config.TAG, "Command execution completed successfully.");
                        deleteTempFile();
                        File file = new File(outputPath);
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{file.getAbsolutePath()}, new String[]{"mp4"}, null);
                        // The share step is not started here; runnable opens it 500 ms later.
                        handler.postDelayed(runnable,500);
                    } else if (rc == RETURN_CODE_CANCEL) {
                        Log.i(Config.TAG, "Command execution cancelled by user.");
                        Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                        PSI_Processing.instance.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                        PSI_Processing.instance.finish();
                        Log.i(Config.TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
                        // Writes FFmpeg's last command output to the log at INFO level for
                        // diagnosis.
                        Config.printLastCommandOutput(Log.INFO);
                    }
                }
            });
        } catch (Exception e) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                    PSI_Processing.instance.finish();
                }
            });
        }
    }
    /**
     * Deletes every file directly inside <app_folder_name>/temp and then the folder itself. This
     * is the folder saveImage writes into, so the overlay PNG is gone after this call. Each
     * deletion is broadcast so the media index drops the file: SDK 19 and up uses a per-file scan,
     * older versions use a media-mounted broadcast.
     */
    private void deleteTempFile() {
        File folderpath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/temp");
        if (folderpath.exists()) {
            File[] listFiles = folderpath.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // The result of delete is not checked, and the media broadcast is sent for
                    // each file either way.
                    file.delete();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
                    }
                }
            }
            // File.delete removes only an empty directory, so the folder stays if a subfolder or
            // an undeletable file is left inside.
            folderpath.delete();
        }
    }

    /**
     * Closes the processing screen and opens the share screen with the output path. This activity
     * already called finish in onPreExecute, so the new activity is started with NEW_TASK and
     * CLEAR_TOP from a finishing context.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PSI_Processing.instance.finish();
            handler1.removeCallbacks(runnable);
            Intent share=new Intent(PSI_EditActivity.this, PSI_Share_Video.class);
            share.putExtra("videopath",outputPath);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(share);
        }
    };


    private void openImagePicker() {

        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.label_select_picture)), 10);
    }

    /**
     * Exceptions from setDataSource or setVideoURI are ignored, so a bad path shows up later
     * through the player's error listener.
     */
    void initVideoView() {
        try {
            mediaMetadataRetriever.setDataSource(getApplication(), Uri.parse(videoPathstring));
            videoView_share.setLayoutParams(new RelativeLayout.LayoutParams(1280, 720));
            videoView_share.setVideoURI(Uri.parse(videoPathstring));
        } catch (Exception ignored) {
        }
        // getFrameAtTime with no argument returns a representative frame; only its dimensions are
        // used, in the FFmpeg scale filter.
        bmpmeasure = mediaMetadataRetriever.getFrameAtTime();
        videoView_share.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // On prepare, the player parks at 100 ms and the controls are reset. The duration
                // in milliseconds becomes the seek bar max, so the progress units match
                // getCurrentPosition.
                videoView_share.seekTo(100);
                ivBtnPreview_share.setImageResource(R.drawable.play);
                seekVideo_share.setProgress(0);
                tvSeekLeft.setText("00:00");
                duration = mp.getDuration();
                seekVideo_share.setMax(duration);
                try {
                    tvSeekRight.setText(formatTimeUnit(duration));
                } catch (Exception ignored) {
                }
                isVgood = true;
            }
        });
        videoView_share.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isVgood = false;
                Toast.makeText(getApplicationContext(), "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {
                    handler.removeCallbacks(seekrunnable);
                } catch (Exception e) {
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        videoView_share.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion, the player returns to the same state as after prepare and the
                // position poll is stopped.
                videoView_share.seekTo(100);
                ivBtnPreview_share.setImageResource(R.drawable.play);
                seekVideo_share.setProgress(0);
                tvSeekLeft.setText("00:00");
                handler.removeCallbacks(seekrunnable);
            }
        });
    }

    /**
     * Splits the milliseconds into whole minutes and the seconds left over. For example, 125000 ms
     * is 2 minutes and 125-120 = 5 seconds, giving "02:05". Minutes are not capped at 59: 3725000
     * ms gives "62:05".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
    /**
     * Runs the overlay encode off the UI thread. onPreExecute swaps to the processing screen, and
     * doInBackground builds the FFmpeg arguments and calls execFFmpegBinary, which blocks until
     * the encode finishes. The result is returned as null, and onPostExecute does nothing; all
     * completion work happens in execFFmpegBinary.
     */
    public class ProcessVideo extends AsyncTask<Integer, Integer, List<String>>
    {
        String[] args;
        String imgDir;

        @Override
        protected void onPreExecute() {
            // Shows the processing screen and closes this one before the encoding starts.
            // PSI_Processing.instance is finished again in execFFmpegBinary and in runnable.
            Intent intent = new Intent(PSI_EditActivity.this,PSI_Processing.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected List<String> doInBackground(Integer... integers) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The arguments are joined with '&' and split back into an array, so no path here may
            // contain '&' or it would split into extra arguments. The picked image (input 1) is
            // scaled to the size of the video's first frame, taken from bmpmeasure, and overlaid
            // on the video stream. This runs on the background thread, and fileimg must already
            // have been written by saveImage.
            String cmd = "-y&-ss&00:00:0&-t&"+ videoView_share.getDuration() + "&-i&"+videoPathstring+"&-i&"+fileimg+"&-filter_complex&[1]scale="+bmpmeasure.getWidth()+":"+bmpmeasure.getHeight()+":-1[b];[0:v][b]overlay&-vcodec&libx264&-acodec&aac&-r&30&-t&"+ videoView_share.getDuration()+"&-strict&experimental&-preset&ultrafast&"+outputPath;
            // For example, a 720x1280 bmpmeasure yields the filter argument
            // "[1]scale=720:1280:-1[b];[0:v][b]overlay" as a single array element, because it
            // contains no '&'.
            String[] command = cmd.split("&");
            if(command.length != 0)
            {
                execFFmpegBinary(command);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Command Emty", Toast.LENGTH_LONG).show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> imagesUri) {}
    }

    @Override
    public void onBackPressed() {
        // The temp PNG folder is cleared before leaving, so no overlay file is left behind when
        // the user backs out.
        deleteTempFile();
        super.onBackPressed();
    }

    /**
     * Copies the player position into the seek bar and the left time label, and reposts itself
     * every 100 ms. It stops rescheduling as soon as the player is not playing.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView_share != null && videoView_share.isPlaying()) {
                int currentPosition = videoView_share.getCurrentPosition();
                seekVideo_share.setProgress(currentPosition);
                try {
                    tvSeekLeft.setText(formatTimeUnit(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(seekrunnable, 100);
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 10 with a successful result that carries a data URI; any other
        // result leaves the current picture in place.
        if (requestCode == 10 && resultCode == RESULT_OK && null != data && data.getData() != null) {
            try {
                // The flag is set before decoding, so the save click takes the encode path even if
                // the decode below fails.
                imagePicked =true;
                shareimg.setVisibility(View.GONE);
                pickedImageUri = null;
                pickedImageUri = data.getData();
                bitmap = null;
                bitmap1 = null;
                mask = null;
                framebit = null;
                if (pickedImageUri != null) {
                    // The temp folder is cleared so a PNG from an earlier save attempt does not
                    // remain alongside the next one.
                    deleteTempFile();

                    try {
                        // A failed decode is ignored and leaves bitmap null, and bitmapResize then
                        // throws, which is handled by the catch below.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedImageUri);
                    } catch (Exception ignored) {
                    }

                    // Online templates read mask and frame from the file paths given in the
                    // extras. Other templates read them from assets named
                    // "mask/<title>/video0<pos>_<title>.webp" and "frame/<title>/...".
                    if (PSI_ImageActivity.flagonline)
                    {
                        try {
                            mask = BitmapFactory.decodeFile(maskPathstring);
                            framebit = BitmapFactory.decodeFile(framePathstring);
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                    else
                    {
                        // Each of the seven folderlist branches loads the same asset pattern. A
                        // title matching none of them leaves mask and framebit null.
                        if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[0])) {
                            try {
                                mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                                framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[1])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[2])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[3])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[4])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[5])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                        else if (PSI_ImageActivity.title.equals(PSI_Video_List.folderlist[6])) {
                        try {
                            mask = getBitmapFromAsset("mask/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                            framebit = getBitmapFromAsset("frame/" + PSI_ImageActivity.title, "video0" + pos + "_" + PSI_ImageActivity.title + ".webp");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            }
                        }
                    }

                    // Both bitmaps are fitted into a 1280x720 box. A null mask or picture makes
                    // bitmapResize throw NullPointerException, which reaches the toast at the end
                    // of this method.
                    mask1 = bitmapResize(mask);
                    bitmap1 = bitmapResize(bitmap);

                            Handler handler = new Handler();
                            // The views are updated 200 ms later on the UI thread. The masked
                            // picture is shown in ivvideoview1 and the frame image over it in
                            // frameimg.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivvideoview1.setImages(bitmap1, mask1);
                                    ivvideoview1.setVisibility(View.VISIBLE);
                                    ivvideoview1.setTransformation(true);
                                    frameimg.setVisibility(View.VISIBLE);
                                    frameimg.setImageBitmap(framebit);
                                }
                            }, 200);
                } else {
                    Toast.makeText(getApplicationContext(), "Select Picture Again!", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                Toast.makeText(getApplicationContext(), "Problem to Select Picture! \nTry Again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Downloads and decodes an image from a URL, returning null on any IOException. It does
     * network I/O, so it must not be called on the UI thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(url.openStream());
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * A missing asset's IOException is printed and not rethrown, so the caller sees no exception
     * for it. The stream is closed only when it was opened.
     */
    private Bitmap getBitmapFromAsset(String strName, String imgname) throws IOException {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try
        {
            istr = assetManager.open(strName + "/" + imgname);
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) istr.close();
        return bitmap;
    }

    /**
     * Scales the bitmap to fit within 1280x720 while keeping its aspect ratio, using integer
     * division. For example, 2000x1000 becomes 1280x640. A square 1000x1000 first gives 1280x1280;
     * since 1280 > 720, the width becomes 921600/1280 = 720, giving 720x720. A portrait 1000x2000
     * becomes 360x720. The input must be non-null.
     */
    public Bitmap bitmapResize(Bitmap imageBitmap) {

        final int maxSize = 1280*720;
        int outWidth;
        int outHeight;
        int inWidth = imageBitmap.getWidth();
        int inHeight = imageBitmap.getHeight();
        if(inWidth >= inHeight){
            outWidth = 1280;
            outHeight = (inHeight * 1280) / inWidth;
            if(outHeight > 720){
                outWidth = maxSize / outHeight;
                outHeight = 720;
            }
        } else {
            outHeight = 720;
            outWidth = (inWidth * 720) / inHeight;
            if(outWidth > 1280){
                outHeight = maxSize / outWidth;
                outWidth = 1280;
            }
        }
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, outWidth, outHeight, true);
        return imageBitmap;
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap at its current laid-out size. A view that has
     * not been laid out has zero width or height, and Bitmap.createBitmap then throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(RelativeLayout view) {

        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            // does not have background drawable, then draw a transparent
            // background on the canvas
            canvas.drawColor(Color.TRANSPARENT);
        // draw the view on the canvas
        view.draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }
    /**
     * Writes the bitmap as <storage>/<app_folder_name>/temp/Image-<millis>.png and stores that
     * File in fileimg. The quality value 90 has no effect for PNG. A write failure is only
     * printed, and fileimg still points at the intended path.
     */
    private void saveImage(Bitmap finalbitmap) {
        String strTempPath =  Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

        String folderName = "/temp";
        File file = new File(strTempPath + folderName);
        file.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".png";
        fileimg = new File(file, fname);
        if (fileimg.exists()) fileimg.delete();
        try {
            FileOutputStream out = new FileOutputStream(fileimg);
            finalbitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask whose doInBackground returns the outer activity's mask field, and whose
     * onPostExecute does nothing with it.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private ImageView imv;
        private String path;

        public LoadImage(){
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return mask;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }

    }
    void popuplayout() {

        // Sizes are scaled from a 1080x1920 reference. For example, on a 1080x2340 screen, a
        // 60-unit button becomes 60 wide and 2340*60/1920 = 73 tall. The back and share buttons
        // share this one LayoutParams object.
        RelativeLayout.LayoutParams back_img_params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080, getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        back_img_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        back_ll_share.setLayoutParams(back_img_params);
        shareimg.setLayoutParams(back_img_params);

        RelativeLayout.LayoutParams fb_params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080, getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        fb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnsave.setLayoutParams(fb_params);

        // The play button uses 100 reference units; on a 1080x2340 screen, that is 100 wide and
        // 121 tall.
        RelativeLayout.LayoutParams playParam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 100 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        playParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBtnPreview_share.setLayoutParams(playParam);

        // PSI_Help's width and height are set again before editimg is sized, since popuplayout
        // runs before they are otherwise refreshed in onCreate.
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;
        PSI_Help.setSize(editimg, 908, 168, true);
    }
}
