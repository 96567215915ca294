package com.elvovik.mypicstatus;

import static org.robolectric.Shadows.shadowOf;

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
 * follows the activity it starts to PSI_MainActivity and writes target/splash.png and target/main.png.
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
        Host.idleUntil(() -> true);
        System.out.println("splash: " + Host.screenshot(splash, "splash.png"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        PSI_MainActivity main = Robolectric.buildActivity(PSI_MainActivity.class, next).setup().get();
        Host.idleUntil(() -> true);
        System.out.println("main: " + Host.screenshot(main, "main.png"));
    }
}
