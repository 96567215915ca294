/*
 * Drives the launch sequence in one test, starting the content server and providers the screens
 * load from, and prints the path of each screenshot. Native graphics and the fixed screen
 * qualifiers give the captures real pixels at a fixed size.
 */
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvovik.mypicstatus.contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): Robolectric hosts the app. Launches PSI_Splash as the launcher does, lets its 4 s pass,
 * starts the activity its intent names (PSI_MainActivity) and writes target/splash.png and target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        Host.startProviders();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PSI_Splash splash = Robolectric.buildActivity(PSI_Splash.class, launcher).setup().get();
        System.out.println("splash: " + Host.screenshot(splash, "splash.png"));
        // Advancing the main looper clock by 4 s lets the splash's delayed start of the next
        // screen fire.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash starts the next screen", next);
        // The class is loaded from the intent's component name, so the test builds whichever
        // activity the splash names; it must subclass Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The splash's own intent is passed on, so any extras it carries reach the next screen.
        Activity main = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("main: " + Host.screenshot(main, "main.png"));
    }
}
