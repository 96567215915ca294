// Online templates: PSI_ImageActivity's server list, download with progress, edit, the online screen, and their branches.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.mypicstatus.contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineTemplatesTest {
    static final String LOVE = "https://videostatus.example/lyrical_love/";

    @Before
    public void setUp() throws Exception {
        // ContentServer serves the files under target/stub-server/content that the download test
        // later compares byte for byte.
        ContentServer.start();
        Host.startProviders();
    }

    /** Opens a category's template screen as PSI_Video_List does and waits for the server list. */
    static PSI_ImageActivity open(String title, int num) throws InterruptedException {
        // Only title, num and fromStart are set; these tests pair Love with num 1 and Friendship
        // with num 6.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PSI_ImageActivity.class)
                .putExtra("title", title).putExtra("num", num).putExtra("fromStart", false);
        PSI_ImageActivity a = Robolectric.buildActivity(PSI_ImageActivity.class, it).setup().get();
        RecyclerView list = a.findViewById(R.id.list12);
        // The adapter of list12 appears only once the server list arrives; idleUntil is asserted
        // so a list that never comes fails here and not on a null adapter later.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        // A final idle binds the rows so item() finds their view holders.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static <T extends View> T item(RecyclerView list, int position, int id) {
        // Works only for rows already bound; an unbound position gives a null view holder.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Lets posted and delayed work run until the activity starts another one. */
    static Intent started(Activity a) throws InterruptedException {
        assertTrue(Host.idleUntil(() -> {
            // Each check advances the main looper 100 ms so delayed posts run; peek leaves the
            // intent queued for the get below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(a).peekNextStartedActivity() != null;
        }));
        return shadowOf(a).getNextStartedActivity();
    }

    static File downloads(String title) {
        // Downloads are saved in one subfolder per category title.
        return new File(Environment.getExternalStorageDirectory(), "lyricalstatusvideodw/.downloadvideo1/" + title);
    }

    @Test
    public void listsDownloadsAndEditsOnlineTemplates() throws Exception {
        PSI_ImageActivity a = open("Love", 1);
        RecyclerView list = a.findViewById(R.id.list12);
        // The Love category on the server holds three templates.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("lyrical_love_1.mp4", ((TextView) item(list, 0, R.id.tvVideoTitle1)).getText().toString());
        ImageView thumb = item(list, 0, R.id.ivVideoThumb);
        // The thumbnail loads asynchronously, so its drawable is waited for.
        assertTrue("Picasso shows the thumb", Host.idleUntil(() -> thumb.getDrawable() != null));

        List<String> percents = new ArrayList<>();
        ((TextView) item(list, 0, R.id.percentage)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                percents.add(s.toString());
            }
        });
        item(list, 0, R.id.downloadbtn).performClick();
        // A second download while the first runs is refused with a toast, so only one runs at a
        // time.
        item(list, 1, R.id.downloadbtn).performClick();
        assertEquals("Status downloading already in progress..", ShadowToast.getTextOfLatestToast());
        View edit = item(list, 0, R.id.edit);
        // The download has finished once edit shows and the circular progress is gone.
        assertTrue(Host.idleUntil(() -> edit.getVisibility() == View.VISIBLE
                && item(list, 0, R.id.circularProgress).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, item(list, 0, R.id.play_view).getVisibility());
        // More than one value shows progress came in steps; the first must be one or two digits
        // then " %", such as "7 %".
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(0).matches("\\d{1,2} %"));

        File dir = downloads("Love");
        File served = new File("target/stub-server/content/videostatus.example/lyrical_love");
        // Files.mismatch returns -1 for equal content, so below zero means a byte-identical copy;
        // frame and mask land beside the video with f_ and m_ prefixes.
        assertTrue(Files.mismatch(new File(served, "lyrical_love_1.mp4").toPath(), new File(dir, "lyrical_love_1.mp4").toPath()) < 0);
        assertTrue(Files.mismatch(new File(served, "frame/lyrical_love_1.webp").toPath(), new File(dir, "f_lyrical_love_1.webp").toPath()) < 0);
        assertTrue(Files.mismatch(new File(served, "mask/lyrical_love_1.webp").toPath(), new File(dir, "m_lyrical_love_1.webp").toPath()) < 0);

        edit.performClick();
        Intent editor = started(a);
        assertEquals(PSI_EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new File(dir, "lyrical_love_1.mp4").getPath(), editor.getStringExtra("musicpath"));
        assertEquals(new File(dir, "f_lyrical_love_1.webp").getPath(), editor.getStringExtra("framepath"));
        assertEquals(new File(dir, "m_lyrical_love_1.webp").getPath(), editor.getStringExtra("maskpath"));
        // position is the index of the tapped row.
        assertEquals(0, editor.getIntExtra("position", -1));

        a.findViewById(R.id.online_btn).performClick();
        PSI_OnlineDataActivity online = Robolectric.buildActivity(PSI_OnlineDataActivity.class, started(a)).setup().get();
        // The online screen shows the static adapter of PSI_ImageActivity itself, so both screens
        // list the same rows.
        assertSame(PSI_ImageActivity.adapter, ((RecyclerView) online.findViewById(R.id.list12)).getAdapter());
        assertEquals("Love", ((TextView) online.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void templateOnDiskOpensWithEditAndItsDownloadedArtAfterABundledOne() throws Exception {
        // Empty files for template 2 are enough: their presence alone must make row 1 show edit
        // and hide download.
        File dir = downloads("Love");
        dir.mkdirs();
        for (String name : new String[]{"lyrical_love_2.mp4", "f_lyrical_love_2.webp", "m_lyrical_love_2.webp"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        PSI_ImageActivity a = open("Love", 1);
        RecyclerView list = a.findViewById(R.id.list12);
        assertEquals(View.VISIBLE, item(list, 1, R.id.edit).getVisibility());
        assertEquals(View.GONE, item(list, 1, R.id.downloadbtn).getVisibility());

        // A bundled template opened first (popup_asset clears flagonline).
        item(a.findViewById(R.id.list1), 0, R.id.edit).performClick();
        // The bundled edit starts the editor on the Love asset video named video00_Love.mp4.
        assertTrue(started(a).getStringExtra("musicpath").endsWith("/Love/video00_Love.mp4"));

        item(list, 1, R.id.edit).performClick();
        Intent editor = started(a);
        assertEquals(new File(dir, "m_lyrical_love_2.webp").getPath(), editor.getStringExtra("maskpath"));
        // Editing the downloaded template after the bundled one must set flagonline again.
        assertTrue("PSI_EditActivity must read mask and frame from these files", PSI_ImageActivity.flagonline);
    }

    @Test
    public void screenLeftBeforeItsListArrives() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PSI_ImageActivity.class)
                .putExtra("title", "Love").putExtra("num", 1).putExtra("fromStart", false);
        // The screen is destroyed at once; its list request must still complete and fill
        // selectedItemmvideo_online.
        Robolectric.buildActivity(PSI_ImageActivity.class, it).setup().pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> !PSI_ImageActivity.selectedItemmvideo_online.isEmpty()));
    }

    @Test
    public void emptyServerListAsksForInternetOnBothScreens() throws Exception {
        // The server holds nothing for this category while its folder is aside.
        File pkg = new File("target/stub-server/content/videostatus.example/lyrical_friendship");
        // Renaming instead of deleting lets the finally block put the category back for later
        // tests.
        File aside = new File(pkg.getPath() + ".aside");
        assertTrue(pkg.renameTo(aside));
        try {
            PSI_ImageActivity a = open("Friendship", 6);
            assertEquals(0, ((RecyclerView) a.findViewById(R.id.list12)).getAdapter().getItemCount());
            assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.online_btn).performClick();
            Robolectric.buildActivity(PSI_OnlineDataActivity.class, started(a)).setup();
            // Two toasts: one from each screen on the same empty list.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Please Connect Internet", ShadowToast.getTextOfLatestToast());
        } finally {
            assertTrue(aside.renameTo(pkg));
        }
    }
}
