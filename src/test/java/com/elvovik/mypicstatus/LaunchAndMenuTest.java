// Launch and consent, the main menu (with PSI_Help sizing), the privacy page, the exit screen and the download screen.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvovik.mypicstatus.snackvideo.SnackVideoDownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests of launch, the main menu and small screens on a German-locale xhdpi screen.
 * launch() starts the splash with a launcher intent and runs its looper; next() takes the next
 * intent a screen started and asserts its target class. Dialog counts cover every dialog shown
 * during a test, so a later launch is checked against earlier ones. Sizes are checked as the
 * design value times the screen's pixel width over 1080 or height over 1920, in integer
 * arithmetic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE-w360dp-h720dp-xhdpi") // 720 x 1440 px, not the 9:16 of the design
public class LaunchAndMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PSI_Splash launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PSI_Splash splash = Robolectric.buildActivity(PSI_Splash.class, launcher).setup().get();
        // Runs only the tasks already due; the 4 s wait before the menu is left for each test to
        // advance.
        shadowOf(splash.getMainLooper()).idle();
        return splash;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Throws NullPointerException when the screen started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int shownDialogs() {
        // Counts every dialog shown since the test began, closed ones included.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void launchAsksConsentOnceInEeaWithNetworkThenOpensMainAfter4s() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash must not ask for consent.
        shadowOf(cm).setActiveNetworkInfo(null);
        PSI_Splash offline = launch();
        assertEquals("offline: not asked", 0, shownDialogs());
        // At 3900 ms nothing has started; the next 100 ms reach 4000 ms and start the main menu.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(offline).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        next(offline, PSI_MainActivity.class); // no ad ever loads: straight on
        assertTrue(offline.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The + form changes only the locale on top of the current qualifiers.
        RuntimeEnvironment.setQualifiers("+en-rUS");
        PSI_Splash us = launch();
        assertEquals("outside the EEA: not asked", 0, shownDialogs());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        next(us, PSI_MainActivity.class);

        RuntimeEnvironment.setQualifiers("+de-rDE");
        PSI_Splash splash = launch();
        ViewGroup.LayoutParams logo = splash.findViewById(R.id.logo).getLayoutParams();
        // 815*720/1080 = 543 and 492*720/1080 = 328 in integer division.
        assertEquals(815 * 720 / 1080, logo.width);
        assertEquals("keeps the design's ratio", 492 * 720 / 1080, logo.height);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("EEA, online, first run: asked", consent.isShowing());
        // Accepting closes the dialog and stores isDone in consentpreff.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(splash.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(app.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        next(splash, PSI_MainActivity.class);

        launch();
        // The count stays at the single consent dialog from the German launch.
        assertEquals("answer stored: not asked again", 1, shownDialogs());
    }

    @Test
    public void mainMenuOpensEachScreenSharesRatesAndBackOpensExit() {
        PSI_MainActivity main = Robolectric.buildActivity(PSI_MainActivity.class).setup().get();
        // PSI_Help sizing from the 1080x1920 design: width from the width, height from the height
        ViewGroup.MarginLayoutParams snack = (ViewGroup.MarginLayoutParams) main.findViewById(R.id.img_snack).getLayoutParams();
        // 453*720/1080 = 302 wide and 329*1440/1920 = 246 high; the share button's right margin is
        // 10*720/1080 = 6.
        assertEquals(453 * 720 / 1080, snack.width);
        assertEquals(329 * 1440 / 1920, snack.height);
        assertEquals(10 * 720 / 1080, ((ViewGroup.MarginLayoutParams) main.findViewById(R.id.img_share_app).getLayoutParams()).rightMargin);

        main.findViewById(R.id.img_snack).performClick();
        // Each menu tile starts its own screen, checked in click order.
        next(main, SnackVideoDownloaderActivity.class);
        main.findViewById(R.id.img_create).performClick();
        next(main, PSI_Video_List.class);
        main.findViewById(R.id.img_my_video).performClick();
        next(main, PSI_My_Video.class);
        main.findViewById(R.id.img_privacy).performClick();
        next(main, PSI_WebActivity.class);

        main.findViewById(R.id.img_share_app).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose text joins Download, the app name and the store
        // link with tabs.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Download\tMyPicStatus\t" + main.getString(R.string.share_app_link) + "com.elvovik.mypicstatus",
                send.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.img_rate_app).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_app_link) + "com.elvovik.mypicstatus", rate.getDataString());
        // With checkActivities on, starting an intent nothing resolves throws, so the second tap
        // shows the toast instead.
        shadowOf(app).checkActivities(true); // no store app: nothing resolves the link
        main.findViewById(R.id.img_rate_app).performClick();
        assertEquals(main.getString(R.string.google_play_app), ShadowToast.getTextOfLatestToast());

        // Back starts the exit screen and leaves the menu open.
        main.onBackPressed();
        next(main, ExitActivity.class);
        assertFalse(main.isFinishing());
    }

    @Test
    public void privacyPageLoadsPolicyWithJavaScriptAndBackReturnsToMain() {
        PSI_WebActivity web = Robolectric.buildActivity(PSI_WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.webView1);
        // The WebView shadow records the last loaded URL, which must be the privacy_link string,
        // with JavaScript on.
        assertEquals(web.getString(R.string.privacy_link), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        web.onBackPressed();
        next(web, PSI_MainActivity.class);
        assertTrue(web.isFinishing());
    }

    /** ExitActivity that tells finishAffinity (leave the app) from finish (leave this screen). */
    public static class WatchedExit extends ExitActivity {
        /**
         * Stays null until one of the two finish calls runs.
         */
        String how;

        @Override
        public void finish() {
            how = "finish";
            super.finish();
        }

        @Override
        public void finishAffinity() {
            how = "finishAffinity";
            super.finishAffinity();
        }
    }

    @Test
    public void exitLeavesTheAppStayAndBackLeaveOnlyTheExitScreen() {
        WatchedExit exit = Robolectric.buildActivity(WatchedExit.class).setup().get();
        // The exit button leaves the whole app, the stay button only this screen.
        exit.findViewById(R.id.btn_exit).performClick();
        assertEquals("finishAffinity", exit.how);
        WatchedExit stay = Robolectric.buildActivity(WatchedExit.class).setup().get();
        stay.findViewById(R.id.btn_stay).performClick();
        assertEquals("finish", stay.how);
        WatchedExit back = Robolectric.buildActivity(WatchedExit.class).setup().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void downloadScreenKeepsScreenOnAndSpinsASizedProgressImage() {
        PSI_Video_Download screen = Robolectric.buildActivity(PSI_Video_Download.class,
                new Intent(app, PSI_Video_Download.class)).setup().get();
        // The keep-screen-on flag is set on the window.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View spinner = screen.findViewById(R.id.img_progress);
        // 265*720/1080 = 176 wide and 265*1440/1920 = 198 high.
        assertEquals(265 * 720 / 1080, spinner.getLayoutParams().width);
        assertEquals(265 * 1440 / 1920, spinner.getLayoutParams().height);
        // The image runs a rotation that repeats without end.
        Animation spin = spinner.getAnimation();
        assertTrue(spin instanceof RotateAnimation);
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        TextView title = screen.findViewById(R.id.tv_download);
        // The static tv_title points to this screen's title view, which is shown with some text.
        assertSame(title, PSI_Video_Download.tv_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertFalse(title.getText().toString().isEmpty());
    }
}
