/*
 * Lists the .mp4 files in a folder on external storage, newest first, in a two-column grid, with
 * an adaptive banner ad above or below it. onCreate sizes views against a 1080x1920 reference,
 * starts the banner, reads the folder names from resources and then runs loadCreation. That task
 * shows a progress dialog, scans storage on a background thread and, back on the main thread,
 * hands the static arr_lst1 to PSI_Creation_Adpter. The static arr_lst1 and arr_files are rebuilt
 * on each scan and can be read by other classes.
 */
package com.elvovik.mypicstatus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zaldevex.adapter.PSI_Creation_Adpter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PSI_My_Video extends AppCompatActivity {
    DisplayMetrics metrics;
    RecyclerView rcv_creation;
    ImageView img_back;
    ArrayList<String> filePaths = new ArrayList<>();
    File[] listFile;
    /**
     * Absolute paths of the .mp4 files from the last scan. It is static, so it outlives this
     * activity, and the adapter is given this same list.
     */
    public static ArrayList<String> arr_lst1 = new ArrayList<>();
    /**
     * Directory listing from the last scan, sorted by last-modified time, newest first.
     */
    public static File[] arr_files;
    AdView adView;
    LinearLayout adContainer;
    FrameLayout adContainerView;
    /**
     * folder and videoFolder come from string resources and form the scanned paths. other_path
     * ends up holding the last entry visited by getFromSdcard.
     */
    String folder,videoFolder,other_path;
    /**
     * Screen size in pixels, used to scale views from a 1080x1920 design.
     */
    int screenheight,screenwidth;
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_view_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics=getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
        // The completion callback is empty, so the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // banner  load
        adContainerView=findViewById(R.id.ad_view_container);
        // The banner is built in code and added to its container. loadBanner then gives it a size,
        // which must happen before loadAd.
        adView=new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_creation_id));
        adContainerView.addView(adView);
        loadBanner();
        rcv_creation=findViewById(R.id.rcv_creation);
        img_back=findViewById(R.id.img_back);
        rcv_creation.setHasFixedSize(true);
        rcv_creation.setLayoutManager(new GridLayoutManager(this, 2));
        LinearLayout.LayoutParams imgback=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        // Multiplying before dividing keeps integer division from losing the size. On a 720x1280
        // screen: 720*60/1080 = 40 px wide and 1280*60/1920 = 40 px high.
        imgback.width=screenwidth * 60/1080;
        imgback.height=screenheight * 60/1920;
        img_back.setLayoutParams(imgback);


        // The cast needs the grid's parent in the layout to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams createlay=(RelativeLayout.LayoutParams)rcv_creation.getLayoutParams();
        createlay.width=ViewGroup.LayoutParams.MATCH_PARENT;
        createlay.height=ViewGroup.LayoutParams.MATCH_PARENT;
        createlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A 15 px margin at 1080 width, e.g. 15*720/1080 = 10 px on a 720-wide screen. All three
        // margins scale with width, and the bottom margin is 0.
        createlay.setMargins(15*screenwidth/1080,15*screenwidth/1080,15*screenwidth/1080,0);
        rcv_creation.setLayoutParams(createlay);

        folder = getResources().getString(R.string.app_folder);
        videoFolder = getResources().getString(R.string.my_video);
        // The folder names must be set before this, because the background scan builds its paths
        // from them.
        new loadCreation().execute();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Scans <external storage>/<folder>/<videoFolder> on the task's worker thread and keeps the
     * .mp4 paths in arr_lst1. Clearing first stops repeated scans from adding duplicates. A
     * missing directory leaves the list empty. Any exception in listing or sorting is swallowed,
     * leaving whatever was added so far.
     */
    private void getImageFromSd() {
        File f = new File(Environment.getExternalStorageDirectory(), folder +"/"+ videoFolder);
        Log.e("file", "" + f.getAbsolutePath());
        arr_lst1.clear();
        if (f.isDirectory()) {
            try {
                arr_files = f.listFiles();
                Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                String extension = "";
                for (int i = 0; i < arr_files.length; i++) {
                    extension = arr_files[i].getName();
                    // Keeps the dot and lowercases the suffix, so "clip.MP4" yields ".mp4" and
                    // matches. A name without a dot is kept whole and does not match.
                    extension = extension.substring(Math.max(0, extension.lastIndexOf("."))).toLowerCase();
                    Log.e("extension", "" + extension);
                    if (extension.equals(".mp4")) {
                        arr_lst1.add(arr_files[i].getAbsolutePath());
                    }
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character, e.g. "clip.mp4" gives "mp4" and ".nomedia" gives "".
     */
    private static String getFileExtension(File file) {
        String name = file.getName();
        if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0)
            return name.substring(name.lastIndexOf(".") + 1);
        else return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Resets the shared PSI_Help.isFromScreen flag to 0 before this screen closes.
        PSI_Help.isFromScreen=0;
        super.onBackPressed();
        finish();
    }
    /**
     * onPreExecute runs on the UI thread and shows the dialog. doInBackground runs both scans off
     * the UI thread. onPostExecute binds the adapter once they finish.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void>{
        ProgressDialog pd;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getImageFromSd();
                getFromSdcard();
            }catch (Exception e){
                e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd=new ProgressDialog(PSI_My_Video.this);
                pd.setMessage("Loading Creation");
                pd.show();
            }catch (Exception e){
                e.getMessage();
            }
        }
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            pd.dismiss();
            PSI_Creation_Adpter adapter = new PSI_Creation_Adpter(PSI_My_Video.this, arr_lst1);
            rcv_creation.setAdapter(adapter);
            // Replaces the two-column manager set in onCreate with a new one of the same shape.
            GridLayoutManager manager = new GridLayoutManager(PSI_My_Video.this, 2);
            rcv_creation.setLayoutManager(manager);
        }
    }
    /**
     * Adds the absolute path of every entry in <external storage>/<folder> to filePaths, then
     * sorts it in reverse string order. filePaths is never cleared here, so each call adds to the
     * earlier entries.
     */
    public void getFromSdcard()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file= new File(path +"/"+ folder );

        if (file.isDirectory())
        {
            listFile = file.listFiles();

            for (int i = 0; i < listFile.length; i++)
            {
                filePaths.add(listFile[i].getAbsolutePath());
                other_path=listFile[i].getAbsolutePath();
                Collections.sort(filePaths,Collections.reverseOrder());
            }
        }
    }
    /**
     * Sizes the banner from getAdSize and loads it with the request built by
     * ConsentSDK.getAdRequest.
     */
    private void loadBanner() {
        AdSize adSize=getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner width is in dp, so pixels are divided by density. For example, 1080
        // px at density 2.75 gives 392 dp, and the cast drops the fraction.
        int adWidth=(int)(widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
    }
}
