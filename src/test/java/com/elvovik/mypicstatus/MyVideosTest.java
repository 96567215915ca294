// My videos: the grid of made videos, the full-screen player with prev/next, share and delete, and the list's order.
package com.elvovik.mypicstatus;

import static com.elvovik.mypicstatus.TemplateJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Providers start before each test so the share step can read the content URI it gets back
     * under the app's ".provider" authority.
     */
    @Before
    public void startApp() throws Exception {
        Host.startProviders();
    }

    @Test
    public void madeVideosPlayOneByOneAndCanBeSharedAndDeleted() throws Exception {
        // Video_1 is two hours old and Video_2 one hour old, so the list must put Video_2 first
        // even though it sorts after Video_1 by name.
        File older = video("Video_1.mp4", 2);
        File newer = video("Video_2.mp4", 1);
        PSI_My_Video list = Robolectric.buildActivity(PSI_My_Video.class).setup().get();
        assertEquals(List.of("Video_2.mp4", "Video_1.mp4"), captions(list));

        ActivityController<PSI_Item_MyWork> screen = open(list, 0);
        PSI_Item_MyWork player = screen.get();
        VideoView video = player.findViewById(R.id.videoview);
        // The shadow VideoView never prepares on its own, so the prepared listener is called by
        // hand with a bare MediaPlayer before the counter is read.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        TextView counter = player.findViewById(R.id.tv_number);
        // The counter is the one-based position, a tab, a dash, a tab, then the count: cell 0 of 2
        // shows "1\t - \t2".
        assertEquals("1\t - \t2", counter.getText().toString());
        assertEquals(newer.getAbsolutePath(), shadowOf(video).getVideoPath());
        // Prev on the first video keeps the position at 1 instead of wrapping round to the last.
        player.findViewById(R.id.img_prev).performClick();
        assertEquals("1\t - \t2", counter.getText().toString());
        // Two taps of next from position 1 end on 2 and stay there, so next also stops at the end
        // instead of wrapping.
        player.findViewById(R.id.img_next).performClick();
        player.findViewById(R.id.img_next).performClick();
        // The video switch is checked only after the main looper runs half a second, so delayed
        // work has taken effect before the path is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2\t - \t2", counter.getText().toString());
        assertEquals(older.getAbsolutePath(), shadowOf(video).getVideoPath());

        player.findViewById(R.id.img_share).performClick();
        // The started activity carries the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(player.getPackageName() + ".provider", stream.getAuthority());
        // Querying the URI through the resolver shows the provider maps it back to the shown file,
        // whose name is in column 0.
        try (Cursor shared = player.getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(older.getName(), shared.getString(0));
        }

        player.findViewById(R.id.img_delete).performClick();
        // The first answer is No and the file must survive; the second delete is answered Yes.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.img_no).performClick();
        assertTrue(older.exists());
        player.findViewById(R.id.img_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_yes).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // After a delete the player goes back to the list and finishes, instead of moving to the
        // other video.
        assertEquals(PSI_My_Video.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        // Tearing the player down must drop its pending time-update runnable from TIME_THREAD, so
        // no tick outlives the activity.
        screen.pause().stop().destroy();
        assertFalse(PSI_Item_MyWork.TIME_THREAD.hasCallbacks(player.updateTimeRunnable));
    }

    /** Only .mp4 files (any case, a name without a dot among them), newest first by time, not by name; the player counts in the list's order. */
    @Test
    public void listAndPlayerShareTheNewestFirstOrderOfMp4Files() throws Exception {
        // Ages run a, z, b, then c.txt and readme as the newest, so the two non-mp4 files would
        // lead the list if the filter let them through.
        video("a.mp4", 4);
        video("z.mp4", 3);
        video("b.MP4", 2);
        video("c.txt", 1);
        video("readme", 0);
        PSI_My_Video list = Robolectric.buildActivity(PSI_My_Video.class).setup().get();
        // Among the mp4 files b.MP4 is newest, z.mp4 next and a.mp4 oldest; sorting by name would
        // give a, b, z instead.
        assertEquals(List.of("b.MP4", "z.mp4", "a.mp4"), captions(list));

        // Cell 1 must play z.mp4 as 2 of 3, so the player counts over the same filtered,
        // time-ordered list as the grid.
        PSI_Item_MyWork player = open(list, 1).get();
        VideoView video = player.findViewById(R.id.videoview);
        assertEquals("2\t - \t3", ((TextView) player.findViewById(R.id.tv_number)).getText().toString());
        assertTrue(shadowOf(video).getVideoPath().endsWith("/z.mp4"));
        player.findViewById(R.id.img_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(video).getVideoPath().endsWith("/a.mp4"));
    }

    /** A file in storage/APP_FOLDER/MY_VIDEO, modified the given number of hours ago. */
    private static File video(String name, int hoursAgo) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "PicStatus/MyVideo");
        // mkdirs returns false when the folder already exists; only its presence matters for the
        // write below.
        folder.mkdirs();
        File file = new File(folder, name);
        // Each file holds its own name's bytes, so none is empty.
        Files.write(file.toPath(), name.getBytes());
        // The time is now minus hoursAgo times 3 600 000 ms, in long arithmetic; 2 hours gives 7
        // 200 000 ms before now.
        file.setLastModified(System.currentTimeMillis() - hoursAgo * 3_600_000L);
        return file;
    }

    private static List<String> captions(PSI_My_Video list) throws Exception {
        RecyclerView grid = list.findViewById(R.id.rcv_creation);
        // Waits until the adapter is set, since the list may fill it after setup returns.
        until(() -> grid.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            int cell = i;
            // RecyclerView binds only rows in view, so each cell is scrolled to and waited for
            // before its caption is read.
            grid.scrollToPosition(cell);
            until(() -> grid.findViewHolderForAdapterPosition(cell) != null);
            TextView caption = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvVideoTitle1);
            names.add(caption.getText().toString());
        }
        return names;
    }

    /** Taps a cell and lets the system start the player it asks for. */
    private static ActivityController<PSI_Item_MyWork> open(PSI_My_Video list, int cell) {
        RecyclerView grid = list.findViewById(R.id.rcv_creation);
        grid.scrollToPosition(cell);
        // Idling lays out the scrolled cell so its view holder can be found.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        // Tapping a cell finishes the list and only records the player's intent, so the player is
        // built here from that intent.
        assertTrue(list.isFinishing());
        Intent play = shadowOf(list).getNextStartedActivity();
        ActivityController<PSI_Item_MyWork> player = Robolectric.buildActivity(PSI_Item_MyWork.class, play).setup();
        // Half a second lets delayed work the player posts during start run before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return player;
    }
}
