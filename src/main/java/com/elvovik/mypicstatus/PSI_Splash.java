/*
 * Shows the animated splash while settling ad consent, then after four seconds opens the main
 * screen, showing a full-screen ad first when one has loaded. The consent dialog runs only if no
 * earlier answer is stored, the device is connected and ConsentSDK places the user in the EEA. Any
 * answer is stored in the "consentpreff" preferences so the dialog is not shown again. goToMain
 * creates the interstitial, either at once or after the consent callback, and the delayed runnable
 * decides whether to show it. The screen's pixel size is also recorded in PSI_Help's shared
 * fields.
 */
package com.elvovik.mypicstatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class PSI_Splash extends AppCompatActivity {
    Context context;
    ImageView logo,gif;
    ImageView text;

    private ConsentSDK consentSDK;
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.psi_activity_splash);
        PSI_Help.fullScreen(this);
        context = this;

        initConsentSDK(this);

        // The conditions are evaluated left to right, so once consent is recorded the network and
        // location checks are skipped.
        boolean isEuConsent = !isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this);
        if (isEuConsent) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The flag is stored whatever the result, so the consent request is made only
                    // once.
                    setPref(); //for gdpr one time call
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
            goToMain();
        }

        init();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the ad is only created once consent is answered, which may not have happened yet
                if (interstitialAd != null && interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Set to 1 when arriving from the splash; the share screen sets 0.
                            PSI_Help.isFromScreen = 1;
                            Intent inApp = new Intent(context, PSI_MainActivity.class);
                            startActivity(inApp);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    PSI_Help.isFromScreen = 1;
                    Intent inApp = new Intent(context, PSI_MainActivity.class);
                    startActivity(inApp);
                    finish();
                }
            }
        }, 4000);
    }

    private void init() {
        gif = findViewById(R.id.gif);
        text = findViewById(R.id.text);
        logo = findViewById(R.id.logo);

        // Screen pixels are stored in PSI_Help's shared fields before the setSize calls below.
        PSI_Help.width = getResources().getDisplayMetrics().widthPixels;
        PSI_Help.height = getResources().getDisplayMetrics().heightPixels;

        Glide.with(this).load(R.drawable.splashgif).into(gif);

        PSI_Help.setSize(gif, 105, 41, true);
        PSI_Help.setSize(logo, 815, 492, true);
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }

    private void goToMain() {
        loadInterstitial();
    }

    void setPref() {
        SharedPreferences.Editor prefs = getSharedPreferences("consentpreff", Context.MODE_PRIVATE).edit();
        prefs.putBoolean("isDone", true);
        prefs.apply();
    }

    boolean isConsentDone() {
        return getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The network counts as available only if there is an active network and it is connected;
        // getActiveNetworkInfo returns null when there is none.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
