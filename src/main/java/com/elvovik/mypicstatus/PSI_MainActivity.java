/*
 * Runs the app's home screen: it sizes the menu icons, asks for storage permission, and shows a
 * banner, a native ad and two interstitial ads from Google Mobile Ads, each request built by
 * ConsentSDK.getAdRequest. onCreate fixes the order: first the layout and views, then sizing, then
 * the ad objects, and last the click listeners, because the listeners and onBackPressed use the
 * interstitial fields the loaders create. The snack, create and my-video icons may show the main
 * interstitial before their screen opens. The back key opens ExitActivity, after the exit
 * interstitial when one is ready.
 */
package com.elvovik.mypicstatus;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.elvovik.mypicstatus.snackvideo.SnackVideoDownloaderActivity;

import java.util.ArrayList;
import java.util.List;

public class PSI_MainActivity extends AppCompatActivity {
    /**
     * Display height and width in pixels, filled by ReSize from the resource display metrics.
     */
    int screenheight, screenwidth;
    ImageView img_create, img_snack, img_share_app, img_rate_app, img_privacy, logo, img_my_video;
    /**
     * Storage permissions requested by permission(), with request code 123.
     */
    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * mInterstitialAd serves the three navigation icons and mInterstitialAdExit serves the back
     * key; each is replaced by a new instance whenever its load method runs, which also happens
     * after one of its ads is closed.
     */
    InterstitialAd mInterstitialAd, mInterstitialAdExit;
    FrameLayout adContainerView;
    DisplayMetrics metrics;
    AdView adView;
    /**
     * Public and static, so the last displayed native ad stays reachable beyond this activity
     * instance; it is assigned only when the ad is shown.
     */
    public static UnifiedNativeAd loadedNativeAd;
    private AdLoader adLoader;
    private FrameLayout flNativeAds;
    public UnifiedNativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<UnifiedNativeAd>();
    LinearLayout relative_below;
    RelativeLayout relative_above;

    /**
     * Runtime permission requests exist only from Android 6.0 (API 23), so older versions skip the
     * call.
     */
    private void permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 123);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before init and the ad setup, since both look up views in this
        // layout.
        setContentView(R.layout.psi_activity_main);
        PSI_Help.fullScreen(PSI_MainActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        permission();
        init();
        ReSize();
        // Starts the Mobile Ads SDK; the completion callback is empty, and the loads below are
        // issued without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // The banner view is built in code and added to its container before loadBanner gives it a
        // size and a request.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_main_id));
        adContainerView.addView(adView);
        loadBanner();

        // These create the interstitial objects that clickListener and onBackPressed later
        // dereference, so they must run before those can fire.
        loadInterstitial();
        loadInterstitialExit();
        initNativeAdvanceAds();

        clickListener();
    }


    private void init() {
        logo = findViewById(R.id.logo);
        img_create = findViewById(R.id.img_create);
        img_snack = findViewById(R.id.img_snack);
        img_share_app = findViewById(R.id.img_share_app);
        img_rate_app = findViewById(R.id.img_rate_app);
        img_privacy = findViewById(R.id.img_privacy);
        img_my_video = findViewById(R.id.img_my_video);
        relative_below = findViewById(R.id.relative_below);
        relative_above = findViewById(R.id.relative_above);

    }

    /**
     * Copies the display size into PSI_Help's static width and height and into this activity's
     * fields, then sets icon sizes and margins through PSI_Help with the fixed numbers given. All
     * the views must already be found by init.
     */
    private void ReSize() {
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;
        metrics = this.getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        PSI_Help.setSize(img_privacy, 190, 190, false);
        PSI_Help.setSize(img_share_app, 190, 190, false);
        PSI_Help.setSize(img_rate_app, 190, 190, false);

        PSI_Help.setSize(logo, 1080, 806, false);
        PSI_Help.setSize(img_snack, 453, 329, false);
        PSI_Help.setSize(img_create, 453, 329, false);

        PSI_Help.setSize(img_my_video, 922, 164, false);

        PSI_Help.setMargin(img_share_app, 0, 0, 10, 0, true);
        PSI_Help.setMargin(img_privacy, 10, 0, 0, 0, true);

    }

    private void clickListener() {

        // The three navigation icons share one path. If PSI_Help.isFromScreen is 0 and the
        // interstitial is loaded, the target screen opens only once the ad is closed; in every
        // other case it opens at once.
        img_snack.setOnClickListener(v -> {
            if (PSI_Help.isFromScreen == 0) {
                if (mInterstitialAd.isLoaded()) {
                    // The listener is set anew on each tap, so it opens the screen of the icon
                    // tapped last; after the ad closes, loadInterstitial swaps in a new ad for the
                    // next tap.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(getApplicationContext(), SnackVideoDownloaderActivity.class));
                            loadInterstitial();
                        }

                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(getApplicationContext(), SnackVideoDownloaderActivity.class));
                }
            } else {
                startActivity(new Intent(getApplicationContext(), SnackVideoDownloaderActivity.class));
            }

        });
        img_create.setOnClickListener(v -> {

            if (PSI_Help.isFromScreen == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(PSI_MainActivity.this, PSI_Video_List.class));
                            loadInterstitial();
                        }
                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(PSI_MainActivity.this, PSI_Video_List.class));
                }
            } else {
                startActivity(new Intent(PSI_MainActivity.this, PSI_Video_List.class));
            }
        });

        img_my_video.setOnClickListener(v -> {

            if (PSI_Help.isFromScreen == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(PSI_MainActivity.this, PSI_My_Video.class));
                            loadInterstitial();
                        }

                    });
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(PSI_MainActivity.this, PSI_My_Video.class));
                }
            } else {
                startActivity(new Intent(PSI_MainActivity.this, PSI_My_Video.class));
            }


        });
        img_share_app.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the download string, a tab, the app name, another tab, and then
            // the share link with this package name appended.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\t" + getResources().getString(R.string.app_name) + "\t" + getResources().getString(R.string.share_app_link) + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
        });

        img_rate_app.setOnClickListener(v -> {
            try {
                // The link is the rate_app_link string followed by the package name; if starting
                // the view throws, a toast is shown instead.
                Uri uri = Uri.parse(getResources().getString(R.string.rate_app_link) + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                Toast.makeText(PSI_MainActivity.this, getResources().getString(R.string.google_play_app), 100).show();
            }
        });

        img_privacy.setOnClickListener(v -> {
            startActivity(new Intent(PSI_MainActivity.this, PSI_WebActivity.class));
        });

    }

    /**
     * Back does not call super, so this activity is not finished here. It opens ExitActivity,
     * after the exit interstitial closes if one is loaded, and then starts loading a new exit ad.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAdExit.isLoaded()) {
            mInterstitialAdExit.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent exit = new Intent(PSI_MainActivity.this, ExitActivity.class);
                    startActivity(exit);
                    loadInterstitialExit();

                }
            });
            mInterstitialAdExit.show();
        } else {
            startActivity(new Intent(PSI_MainActivity.this, ExitActivity.class));
        }
    }

    /**
     * Replaces mInterstitialAd with a new instance and starts loading it; isLoaded stays false
     * until the load completes, so a tap in that time navigates without an ad.
     */
    final void loadInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_main_id));
        mInterstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {


        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The banner width in dp is the display width in pixels divided by density. For example, 1080
     * px at density 3.0 gives 360 dp, which is passed to the anchored adaptive size for the
     * current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, (int) (outMetrics.widthPixels / density));
    }

    /**
     * Hides the native container until an ad arrives, registers each asset view with the native ad
     * view so the ad can be bound to it, then starts the load. These IDs are looked up inside
     * R.id.ad_view.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        loadNativeAds();
    }


    /**
     * Fills the registered asset views from the ad. Headline, body and call to action are set in
     * every case. Icon, star rating and advertiser are made INVISIBLE when absent, which keeps
     * their space in the layout. setNativeAd runs last, after the views hold the ad's content.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {

            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);

        }
        adView.setNativeAd(nativeAd);
    }


    private void loadNativeAds() {
        // Native video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoader = new AdLoader.Builder(this, getString(R.string.admob_native_main_id))
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // The ad is shown only once the loader has no loads pending. The logo is
                    // hidden and the native container takes its place. The ad is also kept in the
                    // static loadedNativeAd.
                    if (!adLoader.isLoading()) {
                        logo.setVisibility(View.INVISIBLE);
                        flNativeAds.setVisibility(View.VISIBLE);
                        loadedNativeAd = unifiedNativeAd;
                        populateNativeAdView(unifiedNativeAd, nativeAdView);
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.");
                        adLoader.isLoading();
                    }


                }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(ConsentSDK.getAdRequest(PSI_MainActivity.this));
    }

    /**
     * Follows the same pattern as loadInterstitial, but for the exit ad unit used by
     * onBackPressed.
     */
    private void loadInterstitialExit() {
        mInterstitialAdExit = new InterstitialAd(this);
        mInterstitialAdExit.setAdUnitId(getString(R.string.admob_fullscreen_exit_id));
        mInterstitialAdExit.loadAd(ConsentSDK.getAdRequest(this));
    }
}
