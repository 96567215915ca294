/*
 * Lists video categories in a two-column grid and offers a gallery pick of an existing video.
 * onCreate loads an adaptive banner ad, reads category background names from the "categary" asset
 * folder and the titles from a string array, and passes both to the adapter. A tapped category
 * reaches popup, which opens the image screen with that title and index. A picked gallery video is
 * turned into a file path and handed to the video editor, and this screen then closes.
 */
package com.elvovik.mypicstatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PSI_Video_List extends AppCompatActivity
{
    /**
     * Request code that ties the chooser result back to onActivityResult.
     */
    public static final int GALLERY_VIDEO = 777;
    /**
     * Static so other classes can read the titles; it is replaced on each onCreate.
     */
    public static String[] folderlist;
    GridLayoutManager grid;
    RecyclerView list;
    String[] categoryFiles = null;
    PSI_Folder_Adapter adapter;
    TextView tx;
    File appFolder;
    Bitmap bit;
    private ProgressDialog dialog;
    RelativeLayout top;
    String folder;
    String defaultVideosFolder;
    private String pass = "PASSWORD_PLACEHOLDER";
    List<String> folder_bg_list;
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    /**
     * Shared static list, emptied on every onCreate of this screen.
     */
    public static ArrayList<PSI_Model_online> arr_lst2 = new ArrayList<>();
    ImageView img_gallery;

    /*AD ID*/
    AdView adView;
    FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_video_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts the mobile ads SDK; the completion callback does nothing, so the banner request
        // is made without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_videoList_id));
        adContainerView.addView(adView);
        loadBanner();

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        folder = getResources().getString(R.string.app_folder);
        defaultVideosFolder = getResources().getString(R.string.default_videos);

        // The screen size is stored in PSI_Help before the setSize calls below, which run after
        // it.
        PSI_Help.fullScreen(PSI_Video_List.this);
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;

        img_gallery = findViewById(R.id.img_gallery);
        top = findViewById(R.id.relative_top);
        tx = findViewById(R.id.tv_toolbar);

        PSI_Help.setSize(tx, 394,80, false);
        PSI_Help.setSize(img_gallery,70,70, false);
        PSI_Help.setSize(top, 1080,150, false);

        dialog = new ProgressDialog(this);
        dialog.setMessage("please wait...");
        dialog.setCancelable(false);

        final Handler mHandler = new Handler();
        Runnable mServiceTimeoutRunnable = () ->
        {
            try
            {
                dialog.cancel();
            }
            catch (Exception e) { }
        };

        list = findViewById(R.id.list);
        // Null on the first pass; at this point it can only be non-null if onCreate runs again on
        // the same instance.
        if (folder_bg_list != null)
            folder_bg_list.clear();

        AssetManager manager = this.getAssets();
        try
        {
            // Fills categoryFiles with the entry names under the asset folder "categary"; on an
            // IOException it stays null.
            categoryFiles = manager.list("categary");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Arrays.asList gives a fixed-size view over categoryFiles; it cannot be added to or cleared.
        folder_bg_list = Arrays.asList(categoryFiles);

        try
        {
            // Decodes the first listed category image into bit.
            bit = getBitmapFromAsset("categary", folder_bg_list.get(0));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The adapter is given the titles, their count and the background file names; the two
        // lists are separate arrays, matched only by index.
        folderlist =  getResources().getStringArray(R.array.folderlist);
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder));
        grid = new GridLayoutManager(PSI_Video_List.this, 2);
        list.setHasFixedSize(true);
        list.setLayoutManager(grid);
        adapter = new PSI_Folder_Adapter(PSI_Video_List.this, folderlist, folderlist.length, folder_bg_list);
        list.setAdapter(adapter);

        // mkdir creates only the last path level, and its boolean result is not checked.
        if (!appFolder.exists())
            appFolder.mkdir();

        arr_lst2.clear();

        // Asks any app that handles ACTION_GET_CONTENT for a video, through a chooser; the result
        // comes back under GALLERY_VIDEO.
        img_gallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Video"), GALLERY_VIDEO);
            }
        });
    }

    /**
     * Opens the image screen for one category; position must be a valid index into folderlist, and
     * the title, the index and fromStart=true go along as extras.
     */
    public void popup(int position)
    {
        Intent i = new Intent(PSI_Video_List.this, PSI_ImageActivity.class);
        i.putExtra("title", folderlist[position]);
        i.putExtra("num", position);
        i.putExtra("fromStart", true);
        startActivity(i);
    }

    /**
     * Acts only on a successful gallery pick. Any failure, including null data or a path that
     * cannot be resolved, is swallowed, so the user stays on this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_VIDEO && resultCode == RESULT_OK)
        {
            try
            {
                String selPath = PSI_RealPathUtil.getRealPath(this, data.getData());
                Intent intent = new Intent(this, PSI_Edit_Video.class);
                intent.putExtra("path", selPath);
                startActivity(intent);
                finish();
            }
            catch (Exception e){}
        }
    }

    /**
     * Resets the shared PSI_Help.isFromScreen flag before leaving this screen.
     */
    public void onBackPressed()
    {
        PSI_Help.isFromScreen = 0;
        super.onBackPressed();
        finish();
    }

    /**
     * Returns the decoded bitmap, or null: if opening the asset fails, istr stays null, and
     * BitmapFactory.decodeStream returns null for a null stream. A close failure is passed on to
     * the caller as an IOException.
     */
    private Bitmap getBitmapFromAsset(String folderName, String strName) throws IOException
    {
        AssetManager assetManager = getAssets();
        InputStream istr = null;
        try
        {
            istr = assetManager.open(folderName + "/" + strName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) istr.close();
        return bitmap;
    }

    /************** AD Code ***************/

    private void loadBanner()
    {
        // The size has to be set on the AdView before loadAd is called.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp for an anchored adaptive banner; for example, 1080 px at
     * density 2.75 gives 392.7, which the cast truncates to 392 dp.
     */
    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth;

        adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
