package com.elvovik.mypicstatus.appopenad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.elvovik.mypicstatus.R;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Each time the app comes to the foreground, except while isShowArea is set (from Save/Done until
 * the share screen opens), shows the app-open ad loaded before, or else loads one: the first move to
 * the foreground only loads an ad, which can show on a later move. Lifecycle reaches onStart through
 * AppOpenManager_LifecycleAdapter, so this class must stay final and a plain LifecycleObserver.
 */
public final class AppOpenManager implements LifecycleObserver {
    public static boolean isShowArea;

    private final Application myApplication;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        // The ad is shown on the activity the user currently sees.
        myApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * The app came to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (isShowArea) {
            return;
        }
        if (appOpenAd != null && currentActivity != null) {
            // An ad is shown once; the next one is fetched when it is closed.
            AppOpenAd ad = appOpenAd;
            appOpenAd = null;
            ad.show(currentActivity, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    fetchAd();
                }
            });
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        AppOpenAd.load(myApplication, myApplication.getString(R.string.admob_appopen_id),
                ConsentSDK.getAdRequest(myApplication), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }
}
