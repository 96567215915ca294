/*
 * Shows two-column grids of clips for one category: one from bundled assets named by title, and
 * one built from a form POST whose JSON post list yields parallel video, thumbnail, frame and mask
 * addresses. The public popup, popup_online and popup_asset entry points pick per-title target
 * files under external storage. They then either copy an asset or chain three downloads (song,
 * then frame, then mask), each task starting the next from its onPostExecute. Paths and flags pass
 * between these steps through instance fields, static lists and static flags. Once the files are
 * in place, PSI_EditActivity is started after a one-second delay.
 */
package com.elvovik.mypicstatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSI_ImageActivity extends Activity {

    /**
     * Asset clip paths (selectedItemmvideo) and their thumbnails (selectedItemsThumb) live here,
     * filled in pairs by getAssetPhotoArtName. Being static, they outlive an instance and are
     * shared with it, so onCreate clears them before refilling.
     */
    public static ArrayList<PSI_Model_online> selectedItemsThumb = new ArrayList<PSI_Model_online>();
    public static ArrayList<PSI_Model_online> selectedItemmvideo = new ArrayList<PSI_Model_online>();
    public static ArrayList<PSI_Model_online> selectedItemmMask = new ArrayList<PSI_Model_online>();
    public static ArrayList<PSI_Model_online> selectedItemmFrame = new ArrayList<PSI_Model_online>();
    /**
     * Filled in LoadVideoTask.onPostExecute. Entry i of the video, thumbnail, frame and mask lists
     * all come from post i of the same response, so the lists stay index-aligned.
     */
    public static ArrayList<PSI_Model_online> selectedItemmvideo_online = new ArrayList<PSI_Model_online>();
    public static ArrayList<PSI_Model_online> selectedItemmFrame_online = new ArrayList<PSI_Model_online>();
    public static ArrayList<PSI_Model_online> selectedItemmMask_online = new ArrayList<PSI_Model_online>();

    /**
     * Unlike its sibling lists, this one is per instance, yet it is still handed to the adapter
     * together with the static lists.
     */
    ArrayList<PSI_Model_online> selectedItemsThumb_online = new ArrayList<>();
    int ScreenHeight, ScreenWidth;
    /**
     * Points at the most recently created instance, set early in onCreate.
     */
    public static PSI_ImageActivity act;
    TextView toolbar_title;
    String path, pathframe, pathmask;
    ImageView backimg_music, btn_play;
    RecyclerView list;
    public static String title;
    public static PSI_Image_Adapter adapter;
    DisplayMetrics metrics;
    RelativeLayout mainlayout;
    ImageView close, online_btn;
    /**
     * Position of the item last handed to a popup method, passed to the editor as the "position"
     * extra.
     */
    public static int mainpos = 0;
    PSI_Image_Adapter_asset assetAdapter;
    public static MediaPlayer mPlayer;
    public static int duration = 0;
    /**
     * In popup and popup_online, true means the song is fetched over the network, false means it
     * is copied out of the bundled assets.
     */
    public static boolean flagonline = true;
    public static boolean flagofline = false;
    /**
     * Set false when a song download starts and back to true when the mask download, the last link
     * of the chain, finishes.
     */
    public static boolean down = true;
    GridLayoutManager grid, grid1;
    RecyclerView listonline;
    public static boolean flagonlinemask = false;
    ProgressDialog loadvideo;
    boolean fromStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_music);

        // Starts the ads library; the completion callback is left empty, so the banner request
        // below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner view is built in code and put into the layout's container before loadBanner
        // sizes it and requests an ad.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_imagelist_id));
        adContainerView.addView(adView);
        loadBanner();

        listonline = findViewById(R.id.list12);
        act = PSI_ImageActivity.this;
        // These lists are static and may still hold entries from an earlier instance; without
        // clearing, getAssetPhotoArtName would append duplicates and the grids would show every
        // clip twice.
        selectedItemmvideo.clear();
        selectedItemsThumb.clear();

        selectedItemmFrame.clear();
        selectedItemmMask.clear();

        selectedItemmvideo_online.clear();
        selectedItemsThumb_online.clear();

        selectedItemmFrame_online.clear();
        selectedItemmMask_online.clear();

        toolbar_title = findViewById(R.id.toolbar_title);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // num picks the category string sent to the server in LoadVideoTask, and title names both
        // the asset subfolders and the per-title download folder.
        num = getIntent().getIntExtra("num", 0);
        title = getIntent().getStringExtra("title");
        fromStart = getIntent().getBooleanExtra("fromStart", true);

        online_btn = findViewById(R.id.online_btn);
        list = findViewById(R.id.list1);

        pm1 = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        metrics = getResources().getDisplayMetrics();
        ScreenHeight = metrics.heightPixels;
        ScreenWidth = metrics.widthPixels;
        backimg_music = findViewById(R.id.backimg_music);
        mainlayout = findViewById(R.id.mainlayout);

        popuplayout();

        grid = new GridLayoutManager(PSI_ImageActivity.this, 2);
        list.setHasFixedSize(true);
        list.setLayoutManager(grid);

        // If the asset listing failed, getAssetPhotoArtName throws while walking null arrays; the
        // catch leaves the asset grid without an adapter instead of crashing the screen.
        try {
            this.getAssetPhotoArtName(title);
            assetAdapter = new PSI_Image_Adapter_asset(PSI_ImageActivity.this, selectedItemmvideo, selectedItemsThumb);
            list.setAdapter(assetAdapter);
        } catch (Exception e) {
        }

        // The catalogue request runs in the background; its result fills the second grid, so the
        // asset grid is usable before it returns.
        new LoadVideoTask().execute();

        grid1 = new GridLayoutManager(this, 2);
        listonline.setHasFixedSize(true);
        listonline.setLayoutManager(grid1);
        listonline.setNestedScrollingEnabled(false);

        backimg_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens PSI_OnlineDataActivity; any exception from starting it is swallowed and the tap
        // does nothing.
        online_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent it = new Intent(PSI_ImageActivity.this, PSI_OnlineDataActivity.class);
                    startActivity(it);
                } catch (Exception e) {
                }
            }
        });
    }

    String[] videoAssets, thumbAssets;

    void getAssetPhotoArtName(String file) {

        try {
            videoAssets = getAssets().list("video/" + file);

            this.thumbAssets = getAssets().list("thumb/" + file);

        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < videoAssets.length; i++) {
            videoAssets[i] = "video/" + file + "/" + videoAssets[i];
            thumbAssets[i] = "thumb/" + file + "/" + thumbAssets[i];
            selectedItemmvideo.add(new PSI_Model_online(videoAssets[i], false));
            selectedItemsThumb.add(new PSI_Model_online(thumbAssets[i], false));
        }
        Log.e("magazineAssetData[i]", String.valueOf(thumbAssets));
    }

    PowerManager pm1;
    String maskpath_final, framepath_final, songpath_final, songpathmain;
    String framepath1, maskpath1;

    ProgressDialog pd;
    public static Field[] fields;

    //online popup
    public void popup(int pos, String songpath, String framepath, String maskpath, boolean online) {
        // Used for the online grid with the activity itself as the host. Unlike popup_online, it
        // first checks the network and shows an indefinite "No Internet Connection" snackbar,
        // returning before any download when offline.
        this.flagonline = online;
        this.framepath1 = framepath;
        this.maskpath1 = maskpath;

        // Only the last path segment of each source is kept as a file name: a song "dir/sub/a.mp4"
        // gives bits ending in "a.mp4".
        bits = songpath.split("/");
        bitsmask = maskpath.split("/");
        bitsframe = framepath.split("/");
        mainpos = pos;
        // Downloads go into a dot-prefixed folder on external storage with a subfolder per title;
        // the mkdirs results are not checked.
        String location = Environment.getExternalStorageDirectory() + "/lyricalstatusvideodw/.downloadvideo1";
        File dir = new File(location);
        dir.mkdirs();

        dir = new File(location + "/" + title);
        dir.mkdirs();

        // The frame and mask sources end in the same name (for example "a.webp" from both frame/
        // and mask/), so the f_ and m_ prefixes keep them apart in the shared title folder.
        path = dir.getAbsolutePath() + File.separator + bits[bits.length - 1];
        pathframe = dir.getAbsolutePath() + File.separator + "f_" + bitsframe[bitsframe.length - 1];
        pathmask = dir.getAbsolutePath() + File.separator + "m_" + bitsmask[bitsmask.length - 1];
        songpathlast = path;
        framepathlast = pathframe;
        maskpathlast = pathmask;
        // Fresh task objects are made on every call because an AsyncTask instance can run only
        // once; the song task starts the frame task, which starts the mask task.
        videoDownloader = new VideoDownloader();
        videoDownloadermask = new VideoDownloadermask();
        videoDownloaderframe = new VideoDownloaderframe();

        // Only the song file is tested. If it is already on disk, the frame and mask downloads are
        // skipped and openPopupOnline is called directly.
        if (!new File(path).exists()) {

            if (flagonline) {

                if (!PSI_Utils25.isNetworkAvailable(PSI_ImageActivity.this)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.mainlayout), "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(Color.RED);
                    snackbar.show();
                    return;
                }
                // Starts the chain with the song; the frame and mask downloads follow from the
                // song task's onPostExecute using framepath1, pathframe, maskpath1 and pathmask
                // set above.
                if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                    videoDownloader.execute(songpath, path);
                }
            } else {
                // Here songpath is an asset name; CopyFromAssets writes it to path and then opens
                // the editor through openPopup.
                new CopyFromAssets().execute(songpath, path);
            }
        } else {
            // The song is already on disk from an earlier run, so this branch goes straight to the
            // editor without any download.
            flagofline = true;
            openPopupOnline(songpath,framepath,maskpath,online);
        }

    }

    //online popup
    String bits[],bitsmask[],bitsframe[];
    /**
     * Same flow as popup but with a caller-supplied context used by the tasks' dialogs and the
     * asset copy, and without the network check, so an offline download simply fails.
     */
    public void popup_online(Context context, int pos, String songpath, String framepath, String maskpath, boolean online) {
        // Kept in a field because CopyFromAssets, the downloaders' ProgressDialogs and openPopup
        // all read context rather than this.
        this.context=context;
        Log.e("poppp", "abcddd");
        this.flagonline = online;
        this.framepath1 = framepath;
        this.maskpath1 = maskpath;

        bits = songpath.split("/");
        bitsmask = maskpath.split("/");
        bitsframe = framepath.split("/");
        mainpos = pos;
        String location = Environment.getExternalStorageDirectory() + "/lyricalstatusvideodw/.downloadvideo1";
        File dir = new File(location);
        dir.mkdirs();

        dir = new File(location + "/" + title);
        dir.mkdirs();

        path = dir.getAbsolutePath() + File.separator + bits[bits.length - 1];
        pathframe = dir.getAbsolutePath() + File.separator + "f_" + bitsframe[bitsframe.length - 1];
        pathmask = dir.getAbsolutePath() + File.separator + "m_" + bitsmask[bitsmask.length - 1];
        songpathlast = path;
        framepathlast = pathframe;
        maskpathlast = pathmask;
        videoDownloader = new VideoDownloader();
        videoDownloadermask = new VideoDownloadermask();
        videoDownloaderframe = new VideoDownloaderframe();

        if (!new File(path).exists()) {

            if (flagonline) {

                if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
                    videoDownloader.execute(songpath, path);
                }
            } else {
                new CopyFromAssets().execute(songpath, path);
            }
        } else {
            flagofline = true;
            openPopupOnline(songpath,framepath,maskpath,online);
        }

    }


    /**
     * Null until popup_online or popup_asset assigns it; popup alone does not set it.
     */
    Context context;
    //asset popup
    public void popup_asset(Context context, int pos, String songpath, boolean online) {
        // Copies one bundled clip into the title folder the first time it is picked and reuses
        // that copy afterwards. songpathmain keeps the asset name for openPopup.
        this.context=context;
        this.flagonline = online;

        bits = songpath.split("/");
        mainpos = pos;
        String location = Environment.getExternalStorageDirectory() + "/lyricalstatusvideodw/.downloadvideo1";
        File dir = new File(location);
        dir.mkdirs();

        dir = new File(location + "/" + title);
        dir.mkdirs();

        String destpath = dir.getAbsolutePath() + File.separator + bits[bits.length - 1];
        songpathlast = destpath;
        songpathmain = songpath;

        if (!new File(destpath).exists()) {
            new CopyFromAssets().execute(songpath, destpath);
        }else {
            openPopup(mainpos, destpath);
        }

    }

    /**
     * Called either directly from popup_asset or from CopyFromAssets.onPostExecute, both on the
     * main thread. The Handler therefore posts to the main looper, and the editor starts 1000 ms
     * later through the context field.
     */
    void openPopup(final int position, String songpath) {
        this.songpathlast = songpath;
        copyFile(songpathmain,songpathlast);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(context, PSI_EditActivity.class);
                it.putExtra("musicpath", songpathlast);
                it.putExtra("position", position);
                context.startActivity(it);
            }
        }, 1000);
    }

    /**
     * Rebuilds the title-folder target paths from the source names, as popup does. When online is
     * true, it copies each downloaded file recorded in songpath_final, framepath_final and
     * maskpath_final to its target; copyFile returns early when a recorded path already equals its
     * target.
     */
    void openPopupOnline(String songpath,String framepath,String maskpath,boolean online) {
        bits = songpath.split("/");
        bitsmask = framepath.split("/");
        bitsframe = maskpath.split("/");
        String location = Environment.getExternalStorageDirectory() + "/lyricalstatusvideodw/.downloadvideo1";
        File downloadDir = new File(location);
        downloadDir.mkdirs();
        File titleDir = new File(location + "/" + title);
        titleDir.mkdirs();
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        if (!titleDir.exists()) {
            titleDir.mkdirs();
        }
        String songpathnew = titleDir.getAbsolutePath() + File.separator + bits[bits.length - 1];
        String framepathnew = titleDir.getAbsolutePath() + File.separator + "f_" + bitsframe[bitsframe.length - 1];
        String maskpathnew = titleDir.getAbsolutePath() + File.separator + "m_" + bitsmask[bitsmask.length - 1];
        songpathlast = songpathnew;
        framepathlast = framepathnew;
        maskpathlast = maskpathnew;
        if (online){
            copyFile(songpath_final,songpathnew);
            copyFile(framepath_final, framepathnew);
            copyFile(maskpath_final,maskpathnew);
        }

        // The intent is built inside the delayed runnable, so it carries whatever songpathlast,
        // framepathlast, maskpathlast and mainpos hold one second later, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(PSI_ImageActivity.this, PSI_EditActivity.class);
                it.putExtra("musicpath", songpathlast);
                it.putExtra("framepath", framepathlast);
                it.putExtra("maskpath", maskpathlast);
                it.putExtra("position", mainpos);
                startActivity(it);
            }
        }, 1000);

    }

    /**
     * Copies in 1 KB chunks. Errors are logged and not rethrown, so callers go on to open the
     * editor even when a copy fails.
     */
    private void copyFile(String src, String dstPath) {
        try {
            // Nothing to copy when no download in this activity set the source, or when the
            // download already wrote to the destination: opening it for output would empty it.
            if (src == null || src.equals(dstPath)) return;
            InputStream inputStream = new FileInputStream(src);
            OutputStream outputStream = new FileOutputStream(dstPath);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            // write the output file
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException fnfe) {
            Log.e("tag", fnfe.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Sizes the two buttons from a 1080×1920 design. On a 720×1280 screen the back image becomes
     * 60·720/1080 = 40 by 60·1280/1920 = 40 px, and the online button 320·720/1080 = 213 by
     * 108·1280/1920 = 72 px. Multiplying before dividing keeps integer rounding to one step.
     */
    void popuplayout() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080, getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        backimg_music.setLayoutParams(params);

        RelativeLayout.LayoutParams onlineBtnParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 320 / 1080, getResources().getDisplayMetrics().heightPixels * 108 / 1920);
        onlineBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        online_btn.setLayoutParams(onlineBtnParams);

    }

    String on_name;
    /**
     * Sent as the "password" form field with every catalogue request.
     */
    private String pass = "YOUR_SERVER_PASSWORD";
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Skips every download and goes straight to openPopupOnline with the given paths, forcing
     * flagonline to true.
     */
    public void setPic(int pos, String songpath, String framepath, String maskpath, boolean online) {
        flagonline = true;
        openPopupOnline(songpath,framepath,maskpath,online);
    }

    /**
     * Needs the static mPlayer to be non-null. Once the clip is prepared it stores the duration in
     * milliseconds; playback errors clear isVgood and show a toast, and returning true marks the
     * error as handled.
     */
    private void initMediaplayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                duration = mediaPlayer.getDuration();
                isVgood = true;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                isVgood = false;
                Toast.makeText(PSI_ImageActivity.this, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * Leaves both streams open; the caller (CopyFromAssets) flushes and closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }

    /**
     * The static player is stopped and released only if it is playing; one that is paused stays
     * allocated. The dialog is set to null so LoadVideoTask.onPostExecute, which checks pd for
     * null, does not touch it after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }

        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (final Exception e) {
        } finally {
            pd = null;
        }
    }

    boolean isVgood = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Sets the size before loadAd, which an AdView created in code needs. The request comes from
     * ConsentSDK so it reflects the user's ad consent choice.
     */
    private void loadBanner() {
        // Create an ad request.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to density-independent pixels for the adaptive banner: 1080 px at
     * density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    int num;


    /**
     * Fetches the online catalogue for one category and fills the online grid. The dialog is not
     * cancelable, so the user waits until onPostExecute dismisses it.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(PSI_ImageActivity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.show();
            // num values 0 to 6 map to category strings; any other value leaves on_name unchanged,
            // which is null on a fresh instance.
            switch (num) {
                case 0:
                    on_name = getString(R.string.tamil);
                    break;
                case 1:
                    on_name = getString(R.string.love);
                    break;
                case 2:
                    on_name = getString(R.string.sad);
                    break;
                case 3:
                    on_name = getString(R.string.romentic);
                    break;
                case 4:
                    on_name = getString(R.string.birthday);
                    break;
                case 5:
                    on_name = getString(R.string.annivarsary);
                    break;
                case 6:
                    on_name = getString(R.string.friendship);
                    break;
            }
        }

        @Override
        protected String doInBackground(Object... arg0) {
            // POSTs the category and password as a form. A non-success status is turned into an
            // IOException and caught, so every failure returns null and onPostExecute takes its
            // error branch.
            OkHttpClient client = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("package", on_name)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url("https://videostatus.example/getvideostatusfortest.php")
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // pd is null once onDestroy has run.
            if (pd != null) pd.dismiss();

            // The same JSON text is parsed four times, once per list, and all four lists get one
            // entry per post. A parse failure in one getter yields an empty or partial list for
            // that getter only.
            if (result != null) {
                Log.d("RESPONE_RESPONE", result);
                selectedItemmvideo_online.addAll(getVideoList(result));
                selectedItemsThumb_online.addAll(getThumbsList(result));
                selectedItemmFrame_online.addAll(getFrameList(result));
                selectedItemmMask_online.addAll(getMaskList(result));
                if (selectedItemmvideo_online != null) {
                    adapter = new PSI_Image_Adapter(PSI_ImageActivity.this, selectedItemmvideo_online, selectedItemsThumb_online, selectedItemmFrame_online, selectedItemmMask_online);
                }
                adapter = new PSI_Image_Adapter(PSI_ImageActivity.this, selectedItemmvideo_online, selectedItemsThumb_online, selectedItemmFrame_online, selectedItemmMask_online);
                listonline.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                listonline.setAdapter(adapter);
                if (pd != null) pd.dismiss();
                try {
                    // An empty catalogue is reported as "Please Connect Internet", even though the
                    // request itself succeeded.
                    if (adapter.getItemCount() <= 0) {
                        Toast.makeText(getApplicationContext(), "Please Connect Internet", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }
            } else {
                error("Network Error");
            }
        }


        /**
         * Expects {"data":{"posts":[{"file_name":...}]}}. org.json's getJSONObject, getJSONArray
         * and getString throw on a missing key, so a malformed response lands in the catch, and
         * the entries added before the failure are still returned.
         */
        private ArrayList<PSI_Model_online> getVideoList(String content) {
            ArrayList<PSI_Model_online> parsedList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                if (jsonObjectdata != null) {

                    parsedList.clear();
                    JSONArray posts = jsonObjectdata.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonObjectSon = posts.getJSONObject(i);
                        String name = jsonObjectSon.getString("file_name");
                        parsedList.add(new PSI_Model_online(name, true));
                        Log.d("helloq", name);
                    }

                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }

            return parsedList;
        }

        /**
         * Derives each thumbnail address from the clip name: "clips/love/a.mp4" splits into folder
         * "clips/love/" and name "a.mp4", giving "clips/love/thumbs/a.webp". A name with no "/"
         * gives lastIndexOf −1, so the whole string is the name and the result is "thumbs/a.webp".
         */
        private ArrayList<PSI_Model_online> getThumbsList(String content) {
            ArrayList<PSI_Model_online> parsedList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                if (jsonObjectdata != null) {

                    parsedList.clear();
                    JSONArray posts = jsonObjectdata.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonObjectSon = posts.getJSONObject(i);
                        String filename = jsonObjectSon.getString("file_name");
                        String thumb = filename.substring(filename.lastIndexOf("/") + 1);
                        filename = filename.replace(thumb, "");
                        String thumbwebp = thumb.replace(".mp4", ".webp");
                        String final_str = filename + "thumbs/" + thumbwebp;
                        Log.d("final_str", filename + "thumbs/" + thumbwebp);
                        Log.d("check", thumb);
                        parsedList.add(new PSI_Model_online(final_str, true));
                    }

                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }

            return parsedList;

        }

        /**
         * Same derivation as the thumbnails with a "frame/" folder: "clips/love/a.mp4" becomes
         * "clips/love/frame/a.webp".
         */
        private ArrayList<PSI_Model_online> getFrameList(String content) {
            ArrayList<PSI_Model_online> parsedList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                if (jsonObjectdata != null) {

                    parsedList.clear();
                    JSONArray posts = jsonObjectdata.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonObjectSon = posts.getJSONObject(i);
                        String filename = jsonObjectSon.getString("file_name");
                        String frame = filename.substring(filename.lastIndexOf("/") + 1);
                        filename = filename.replace(frame, "");
                        String framewebp = frame.replace(".mp4", ".webp");
                        String final_str = filename + "frame/" + framewebp;
                        Log.d("final_str", filename + "frame/" + framewebp);
                        Log.d("check", frame.toString());
                        parsedList.add(new PSI_Model_online(final_str, true));
                    }

                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }

            return parsedList;

        }

        /**
         * Same derivation with a "mask/" folder: "clips/love/a.mp4" becomes
         * "clips/love/mask/a.webp".
         */
        private ArrayList<PSI_Model_online> getMaskList(String content) {
            ArrayList<PSI_Model_online> parsedList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(content);

                JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                if (jsonObjectdata != null) {

                    parsedList.clear();
                    JSONArray posts = jsonObjectdata.getJSONArray("posts");

                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject jsonObjectSon = posts.getJSONObject(i);
                        String filename = jsonObjectSon.getString("file_name");
                        String mask = filename.substring(filename.lastIndexOf("/") + 1);
                        filename = filename.replace(mask, "");
                        String maskwebp = mask.replace(".mp4", ".webp");
                        String final_str = filename + "mask/" + maskwebp;
                        Log.d("final_str", filename + "mask/" + maskwebp);
                        Log.d("check", mask.toString());
                        parsedList.add(new PSI_Model_online(final_str, true));
                    }

                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }

            return parsedList;

        }

    }

    private void error(String error) {

    }

    //online popup
    class VideoDownloader extends AsyncTask<String, Integer, Boolean> {
        /**
         * mediaFile is set in doInBackground and read in onPostExecute; it stays null when the
         * request fails or returns a status other than 200 or 201, which stops the chain.
         */
        private File mediaFile, filemask, fileframe;

        /**
         * Shadows the activity's pd, so dismissing this dialog leaves the catalogue dialog alone.
         */
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            try {
                down = false;
                pd = new ProgressDialog(context);
                pd.setCancelable(false);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int value = values[0];
            Log.e("AAA", "Downloading : " + value);
            // Each progress value goes to the static adapter, so LoadVideoTask must have created
            // it before any song download starts.
            adapter.updateDownload(value);
        }

        protected Boolean doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            String url = f_url[0];
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.code() != 200 && response.code() != 201) {
                    return false;
                }
                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                }
                InputStream input = null;
                try {
                    input = response.body().byteStream();
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    long total = 0;
                    // OkHttp reports −1 when the length is unknown. With a known length, 4096
                    // bytes of 8192 publish 4096·100/8192 = 50.
                    long contentLength = response.body().contentLength();
                    mediaFile = new File(f_url[1]);
                    OutputStream output = new FileOutputStream(mediaFile);
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        publishProgress((int) (total * 100 / contentLength));
                        if (isCancelled()) {
                            return false;
                        }
                    }
                    output.flush();
                    output.close();
                    // True only when the byte count matches the declared length; onPostExecute
                    // ignores this value and goes by whether the file exists.
                    return total == contentLength;
                } catch (IOException ignored) {
                    // A download cut off midway leaves no file, so a later tap downloads it again.
                    if (mediaFile != null) mediaFile.delete();
                    return false;
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pd = null;
            }
            // Continues the chain only if the song file is on disk, reading framepath1 and
            // pathframe at this moment. A new popup call before this point replaces those fields,
            // and the frame for the newer pick is fetched.
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    songpath_final = mediaFile.getAbsolutePath();
                    videoDownloaderframe.execute(framepath1, pathframe);
                }
            }
        }
    }

    VideoDownloader videoDownloader;
    VideoDownloaderframe videoDownloaderframe;
    VideoDownloadermask videoDownloadermask;
    String songpathlast, maskpathlast, framepathlast;

    /**
     * Used for the asset branches; its onPostExecute opens the editor through openPopup rather
     * than openPopupOnline.
     */
    class CopyFromAssets extends AsyncTask<String, Long, Boolean> {

        /**
         * Stays "" if opening the asset or the target file fails. new File("") does not exist, so
         * onPostExecute then skips the editor.
         */
        String outPath = "";
        OutputStream out = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No pd field is declared in this class, so this replaces the activity's pd, the same
            // reference LoadVideoTask and onDestroy use.
            pd = new ProgressDialog(context);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            // Reads the context field, so popup_asset or popup_online must have set it before this
            // task runs.
            AssetManager assetManager = context.getAssets();
            InputStream in = null;

            try {
                in = assetManager.open(f_url[0]);

                out = new FileOutputStream(f_url[1]);
                outPath = f_url[1];
                // Uses the stream overload, which leaves closing to the lines below. If copying
                // throws after outPath is set, a partial file remains and onPostExecute still
                // opens the editor with it.
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
                out = null;
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pd = null;
            }
            File mediaFile = new File(outPath);
            if (mediaFile.exists()) {
                openPopup(mainpos, outPath);
            }
        }
    }

    /**
     * Second link of the download chain, fetching the frame image. It mirrors VideoDownloader
     * except for progress: it publishes a single (0, length) pair before the loop instead of a
     * percentage per chunk.
     */
    class VideoDownloaderframe extends AsyncTask<String, Long, Boolean> {
        private File mediaFile, filemask, fileframe;

        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
        }

        protected Boolean doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            String url = f_url[0];
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.code() != 200 && response.code() != 201) {
                    return false;
                }
                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                }
                InputStream input = null;
                try {
                    input = response.body().byteStream();
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    long total = 0;
                    long contentLength = response.body().contentLength();
                    mediaFile = new File(f_url[1]);
                    OutputStream output = new FileOutputStream(mediaFile);
                    int count;
                    publishProgress(0L, contentLength);
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        if (isCancelled()) {
                            return false;
                        }
                    }
                    output.flush();
                    output.close();
                    return total == contentLength;
                } catch (IOException ignored) {
                    // A download cut off midway leaves no file, so a later tap downloads it again.
                    if (mediaFile != null) mediaFile.delete();
                    return false;
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pd = null;
            }
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    // Records the frame file and starts the mask download with maskpath1 and
                    // pathmask, the values those fields hold at this moment.
                    framepath_final = mediaFile.getAbsolutePath();
                    videoDownloadermask.execute(maskpath1, pathmask);
                }
            }
        }
    }

    /**
     * Last link of the chain, fetching the mask image into pathmask with the same status, length
     * and cleanup rules as the other two downloaders.
     */
    class VideoDownloadermask extends AsyncTask<String, Long, Boolean> {
        private File mediaFile, filemask, fileframe;

        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Downloading...");
            pd.setCancelable(false);
        }

        protected Boolean doInBackground(String... f_url) {
            OkHttpClient client = new OkHttpClient();
            String url = f_url[0];
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response.code() != 200 && response.code() != 201) {
                    return false;
                }
                Headers responseHeaders = response.headers();
                for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                }
                InputStream input = null;
                try {
                    input = response.body().byteStream();
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    long total = 0;
                    long contentLength = response.body().contentLength();
                    mediaFile = new File(f_url[1]);
                    OutputStream output = new FileOutputStream(mediaFile);
                    int count;
                    publishProgress(0L, contentLength);
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                        total += count;
                        if (isCancelled()) {
                            return false;
                        }
                    }
                    output.flush();
                    output.close();
                    return total == contentLength;
                } catch (IOException ignored) {
                    // A download cut off midway leaves no file, so a later tap downloads it again.
                    if (mediaFile != null) mediaFile.delete();
                    return false;
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared here whatever the outcome, so a failed mask download still ends the busy
            // state. A song or frame failure never reaches this task and leaves down false.
            down = true;
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                pd = null;
            }
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                    maskpath_final = mediaFile.getAbsolutePath();
                    // Reached only after the song and frame tasks found their files, so at this
                    // point all three files exist under the title folder.
                    adapter.setVisible();
                }
            }
        }
    }


}
