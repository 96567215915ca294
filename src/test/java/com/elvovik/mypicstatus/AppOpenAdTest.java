// The app-open ad is offered on each move to the foreground, except while AppOpenManager.isShowArea is set.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import com.elvovik.mypicstatus.appopenad.AppOpenManager;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

// A device starts each run in a fresh process; Robolectric shares one sandbox, with lifecycle's process-wide
// singletons (ProcessLifecycleOwner, androidx.startup), among test classes of equal configuration. Naming a
// package to instrument gives this class a sandbox of its own, so PSI_App meets a fresh ProcessLifecycleOwner.
@Config(instrumentedPackages = "androidx.lifecycle")
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    /**
     * AppOpenManager keeps no trace of an offer that never fills: count the ad requests whose answer waits on the
     * main looper.
     */
    private static int pendingAdRequests() {
        int requests = 0;
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == AppOpenAd.class) {
                requests++;
            }
        }
        return requests;
    }

    private static void toBackground(ActivityController<?> screen) {
        screen.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // ProcessLifecycleOwner's 700 ms grace, then ON_STOP
        assertEquals(0, pendingAdRequests());
    }

    @Test
    public void offersTheAdOnEachMoveToTheForegroundExceptInShowArea() throws Exception {
        Host.startProviders();
        ActivityController<ExitActivity> screen = Robolectric.buildActivity(ExitActivity.class).create();
        assertEquals(0, pendingAdRequests());
        screen.start();
        assertEquals("app start", 1, pendingAdRequests());
        screen.resume().visible();
        toBackground(screen);

        AppOpenManager.isShowArea = true;
        screen.restart().resume();
        assertEquals("while rendering: no ad", 0, pendingAdRequests());
        toBackground(screen);

        AppOpenManager.isShowArea = false;
        screen.restart();
        assertEquals("back in the foreground", 1, pendingAdRequests());
    }
}
