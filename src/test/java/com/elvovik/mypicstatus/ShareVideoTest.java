// Sharing a made video on PSI_Share_Video (looping player, seek bar and times, share, delete, Back).
package com.elvovik.mypicstatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {

    @Before
    public void startApp() throws Exception {
        Host.startProviders();
    }
    /**
     * Set by open() in each test and read by the helpers, so open must run before them.
     */
    private File made;
    private ActivityController<PSI_Share_Video> controller;
    private PSI_Share_Video share;
    private VideoView video;
    private MediaPlayer player;

    @Test
    public void playsLoopsSharesAndDeletes() throws Exception {
        // 90 500 ms is shown as 01:31, so the end time does not drop the half second.
        open(90_500);
        assertEquals(made.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertTrue(player.isLooping());
        seek(45_000);
        // tv_start shows the seek position and tv_end the total length.
        assertEquals("00:45 01:31", times());
        assertEquals(45_000, ((SeekBar) share.findViewById(R.id.seekbar)).getProgress());
        // img_play_1 toggles: the first tap pauses, the second resumes.
        click(share, R.id.img_play_1);
        assertFalse(video.isPlaying());
        click(share, R.id.img_play_1);
        assertTrue(video.isPlaying());
        // Firing completion by hand leaves the video playing, matching the looping player.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertTrue(video.isPlaying());

        click(share, R.id.img_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Video", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and type are joined so one assert checks both.
        assertEquals(Intent.ACTION_SEND + " video/*", send.getAction() + " " + send.getType());
        // The text is "Download", a tab, "MyPicStatus", a tab, then the share link string followed
        // by the package name.
        assertEquals("Download\tMyPicStatus\t" + share.getString(R.string.share_app_link) + share.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getPackageName() + ".provider", stream.getAuthority());
        try (Cursor file = share.getContentResolver().query(stream, null, null, null, null)) {
            file.moveToFirst();
            // Column 1 is the size: the eight bytes open() wrote.
            assertEquals("Video_1.mp4 8", file.getString(0) + " " + file.getLong(1));
        }
        // back from the chooser the video waits paused
        controller.pause().resume();
        assertFalse(video.isPlaying());

        click(share, R.id.img_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
        assertFalse(made.exists());
        assertHome();
    }

    @Test
    public void noKeepsTheVideoAndBackGoesHome() throws Exception {
        open(2000);
        click(share, R.id.img_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.img_no).performClick();
        assertFalse(ask.isShowing());
        assertTrue(made.exists());
        assertFalse(share.isFinishing());
        // Set to 1 beforehand so the test can see Back reset it to 0.
        PSI_Help.isFromScreen = 1;
        click(share, R.id.img_back);
        assertFalse(video.isPlaying());
        assertEquals(0, PSI_Help.isFromScreen);
        assertHome();
        controller.pause().stop().destroy();
        // Destroying the screen must remove its pending time-update runnable from TIME_THREAD.
        assertFalse(PSI_Share_Video.TIME_THREAD.hasCallbacks(share.updateTimeRunnable));
    }

    @Test
    public void timesShowHoursOnlyPastAnHour() throws Exception {
        // 3 725 000 ms is 1 h 2 min 5 s, giving "1:02:05"; 3 000 ms shows "00:03" with no hour
        // field, while exactly 3 600 000 ms shows "1:00:00".
        open(3_725_000);
        seek(3_000);
        assertEquals("00:03 1:02:05", times());
        seek(3_600_000);
        assertEquals("1:00:00 1:02:05", times());
    }

    /** PSI_Share_Video as the editor opens it, on a video in storage/PicStatus/MyVideo that the device's player prepares. */
    private void open(int durationMs) throws Exception {
        made = new File(Environment.getExternalStorageDirectory(), "PicStatus/MyVideo/Video_1.mp4");
        made.getParentFile().mkdirs();
        // Eight bytes, the size the share query later reports.
        Files.write(made.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PSI_Share_Video.class)
                .putExtra("videopath", made.getPath());
        controller = Robolectric.buildActivity(PSI_Share_Video.class, intent).setup();
        share = controller.get();
        video = share.findViewById(R.id.videoview);
        // Start-up posts run before the prepared listener fires.
        idle(500);
        // The shadow player needs media info for this path before prepare, so it reports
        // durationMs as the length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(made.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        player = new MediaPlayer();
        player.setDataSource(made.getPath());
        player.prepare();
        // The shadow VideoView does not take its duration from the player, so it is copied across.
        shadowOf(video).setDuration(player.getDuration());
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** The user drags the seek bar to a position; the counter ticks. */
    private void seek(int ms) {
        SeekBar bar = share.findViewById(R.id.seekbar);
        // fromUser is true, as if the user dragged the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
        // 200 ms lets the time counter tick once the position has changed.
        idle(200);
    }

    private String times() {
        return ((TextView) share.findViewById(R.id.tv_start)).getText() + " " + ((TextView) share.findViewById(R.id.tv_end)).getText();
    }

    private void assertHome() {
        Intent home = next();
        assertEquals(PSI_MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TOP, no more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(share.isFinishing());
    }

    private static Intent next() {
        // Takes the next intent started in the app off the queue, so each call sees a newer one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void idle(int ms) {
        // Runs the main looper forward by the given milliseconds.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
