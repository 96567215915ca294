/*
 * Lets the user pick a sticker from a three-column grid of bundled emoji. onCreate starts the ads
 * SDK and places an anchored adaptive banner, as wide as the screen, in its container. It then
 * decodes every drawable in sticker_arr into stickerList and gives that list to the grid adapter.
 * getSticker turns a grid position into the screen's result.
 */
package com.elvovik.mypicstatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zaldevex.adapter.PSI_StickerAdapter;

import java.util.ArrayList;

/**
 * Grid of the 20 bundled stickers. Picking one puts its bitmap in the static selectedSticker field and
 * returns RESULT_OK. Back returns RESULT_CANCELED.
 */
public class PSI_Stickers extends AppCompatActivity {

    RecyclerView rcv_sticker;
    ImageView img_back;
    public static Bitmap selectedSticker;
    ArrayList<Bitmap> stickerList;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    AdView adView;
    FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_sticker);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Initialisation starts without waiting for it to finish, and the banner is requested
        // right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);

        // Step 1 - Create an AdView and set the ad unit ID on it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_stickerList_id));
        adContainerView.addView(adView);
        loadBanner();

        img_back = findViewById(R.id.img_back);
        rcv_sticker = findViewById(R.id.rcv_sticker);

        TextView tv_toolbar=findViewById(R.id.tv_toolbar);
        // The toolbar layout is shared with other screens, so its title is set here.
        tv_toolbar.setText("Stickers");

        LinearLayout.LayoutParams layout_back=(LinearLayout.LayoutParams)img_back.getLayoutParams();
        // 60x60 design pixels scaled to the screen, as on the other screens.
        layout_back.width=60*screenwidth/1080;
        layout_back.height=60*screenheight/1920;
        img_back.setLayoutParams(layout_back);

        getStickerBmp();
        final PSI_StickerAdapter adapter = new PSI_StickerAdapter(PSI_Stickers.this, stickerList);
        rcv_sticker.setAdapter(adapter);
        GridLayoutManager glm = new GridLayoutManager(PSI_Stickers.this, 3);
        rcv_sticker.setLayoutManager(glm);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * stickerList is filled in this order, so one position indexes both this array and the list.
     */
    int[] sticker_arr = {R.drawable.emoji_01,R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
            R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07,R.drawable.emoji_08, R.drawable.emoji_09,
            R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
            R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19,
            R.drawable.emoji_20};

    /**
     * All 20 bitmaps are decoded at full size up front and kept for the life of the screen.
     * decodeResource returns null for a resource it cannot decode, and that null is added to the
     * list.
     */
    public void getStickerBmp() {
        stickerList = new ArrayList<>();
        stickerList.clear();
        for (int i = 0; i < sticker_arr.length; i++) {
            Bitmap bitmap=BitmapFactory.decodeResource(getResources(), sticker_arr[i]);
            stickerList.add(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * pos must be between 0 and 19, or get throws IndexOutOfBoundsException. A null bitmap leaves
     * the screen open with no result set.
     */
    public void getSticker(int pos) {
        selectedSticker = stickerList.get(pos);
        if (selectedSticker != null) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Step 5 - Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Ad width in density-independent pixels: 1080 px at density 2.75 gives 392.7, truncated
        // to 392.
        int adWidth = (int) (widthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
