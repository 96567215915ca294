// Status videos: SnackVideoDownloaderActivity's home, categories, favourites and downloads tabs, and CategoryNewFragment.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elvovik.mypicstatus.contentserver.ContentServer;
import com.elvovik.mypicstatus.snackvideo.SnackVideoDownloaderActivity;
import com.elvovik.mypicstatus.snackvideo.fragment.CategoryFragment;
import com.elvovik.mypicstatus.snackvideo.fragment.CategoryNewFragment;
import com.elvovik.mypicstatus.snackvideo.fragment.DownloadFragment;
import com.elvovik.mypicstatus.snackvideo.fragment.FavoriteFragment;
import com.elvovik.mypicstatus.snackvideo.fragment.HomeFragment;
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils;
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Each test builds SnackVideoDownloaderActivity under Robolectric against the files ContentServer
 * serves, then drives the tabs with clicks and drags and checks players, toasts, stored favourites
 * and files. The field act is shared by the helpers, so open() or an explicit build must set it
 * before tab(), fragment(), shared() or rows() is called.
 */
@RunWith(RobolectricTestRunner.class)
public class SnackVideosTest {
    /**
     * Base URL of the all-videos feed; an expected player URI is this plus a page's title word,
     * for example ALL + "Prashi_Snakvideo_All_1.mp4".
     */
    static final String ALL = "https://videos.example/Prashi_Snakvideo_All/";
    SnackVideoDownloaderActivity act;

    @Before
    public void setUp() throws Exception {
        // Servers and providers start before any activity is built, because the screen fetches its
        // feed while it is being set up.
        ContentServer.start();
        Host.startProviders();
    }

    /**
     * Opens the screen from the main menu, grants the storage permission it asks for and waits for the
     * home tab's first video.
     */
    HomeFragment open() throws InterruptedException {
        // setup() runs the whole lifecycle, so the permission request has already been made when
        // the next line reads it.
        act = Robolectric.buildActivity(SnackVideoDownloaderActivity.class).setup().get();
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(act).getNextStartedActivity().getAction());
        // The exact permissions the screen asked for are granted to the app before the result is
        // delivered by hand, so later permission checks also pass.
        shadowOf(act.getApplication()).grantPermissions(asked);
        // Request code 24 with two GRANTED results is handed straight to the activity as if the
        // system had answered.
        act.onRequestPermissionsResult(24, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Id 0 means no tab is clicked; the home fragment shown at start is just awaited.
        HomeFragment home = tab(0, HomeFragment.class);
        // A non-null player means the first post has been loaded and bound.
        assertTrue(Host.idleUntil(() -> home.getPlayer() != null));
        return home;
    }

    /** Taps a tab (0: none) and waits for its fragment's view. */
    <T extends Fragment> T tab(int id, Class<T> type) throws InterruptedException {
        // Id 0 skips the click for the tab that is already shown.
        if (id != 0) {
            act.findViewById(id).performClick();
        }
        // The wait also requires the fragment's view, so callers can look up views in it as soon
        // as this returns.
        assertTrue(Host.idleUntil(() -> type.isInstance(fragment()) && fragment().getView() != null));
        return type.cast(fragment());
    }

    /**
     * The fragment currently in R.id.container, or null if none has been added yet.
     */
    Fragment fragment() {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Pages are found by a tag equal to their adapter position, so the adapter must tag each item
     * view that way; a page that is not laid out gives null.
     */
    static View page(ViewPager2 pager, int position) {
        return pager.findViewWithTag(position);
    }

    /**
     * The title text up to its first space; the tests treat this word as the video's file name and
     * append it to ALL.
     */
    static String title(View page) {
        return ((TextView) page.findViewById(R.id.txtTitle)).getText().toString().split(" ")[0];
    }

    /**
     * Throws NullPointerException if no media item has been set on the player.
     */
    static Uri uri(SimpleExoPlayer player) {
        return player.getCurrentMediaItem().playbackProperties.uri;
    }

    /**
     * The resource id Robolectric records for the drawable, so it can be compared with R.drawable
     * ids.
     */
    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * The user swipes up to the next video; waits until it settles and a new player plays, and until no more
     * players run than before (each has its own playback thread until it is released).
     */
    static void swipeUp(ViewPager2 pager, Supplier<SimpleExoPlayer> playing) throws InterruptedException {
        // The current player is kept so a change can be detected by identity, because a new player
        // is expected for the new page.
        SimpleExoPlayer before = playing.get();
        long players = players();
        pager.beginFakeDrag();
        // A negative offset of 0.6 of the height moves the content up, past the halfway point, so
        // the pager settles on the next page.
        pager.fakeDragBy(-pager.getHeight() * 0.6f);
        pager.endFakeDrag();
        assertTrue(Host.idleUntil(() -> {
            // Each poll advances the main looper by 50 ms so the settle animation and the page
            // change can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return playing.get() != before && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE;
        }));
        // Each player keeps its playback thread until it is released, so a count above the earlier
        // one means the old player was left running.
        assertTrue(Host.idleUntil(() -> players() <= players));
    }

    static long players() {
        // Counts live threads named "ExoPlayer:Playback", one for each player that has not been
        // released.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    /** The file a share chooser sends. */
    Uri shared() throws InterruptedException {
        // getNextStartedActivity() consumes the intent, so a second call here would see the
        // activity started after it.
        assertTrue(Host.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void homePlaysSharesDownloadsAndFavouritesPosts() throws Exception {
        // This test covers home playback, share, download and favourite on page 0, then page 1
        // after a swipe and a failed download there.
        HomeFragment home = open();
        SimpleExoPlayer player = home.getPlayer();
        // open() has run and granted storage, so the download directory is expected to exist
        // already.
        File root = FileUtils.getRootDirPath(act);
        assertTrue(root.isDirectory());
        ViewPager2 pager = act.findViewById(R.id.viewPagerVideos);
        // The served feed holds three posts.
        assertEquals(3, pager.getAdapter().getItemCount());
        View page = page(pager, 0);
        String name = title(page);
        assertEquals(Uri.parse(ALL + name), uri(player));
        // The page's PlayerView is attached to the one player the fragment exposes.
        assertSame(player, ((PlayerView) page.findViewById(R.id.playerView)).getPlayer());
        assertTrue(player.getPlayWhenReady());

        // Sharing a post that is not yet stored downloads it first, as the "Download complete!!!"
        // toast shows, and then shares the stored file.
        page.findViewById(R.id.share).performClick();
        Uri stream = shared();
        assertEquals("Download complete!!!", ShadowToast.getTextOfLatestToast());
        // The shared file goes out through the app's provider, not as a plain file URI.
        assertEquals(act.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/MyPicStatus/" + name));
        assertTrue(new File(root, name).length() > 0);
        // The file now exists, so a second download is refused with a toast.
        page.findViewById(R.id.download).performClick();
        assertEquals("Already downloaded!!", ShadowToast.getTextOfLatestToast());

        // The favourite is stored as the full URL under the "favorite" key, and the button
        // switches to its pressed drawable.
        page.findViewById(R.id.favorite).performClick();
        assertEquals(Arrays.asList(ALL + name), new TinyDB(act).getListString("favorite"));
        assertEquals(R.drawable.side_like_press_button, icon(page.findViewById(R.id.favorite)));

        // The overlay toggles playWhenReady and swaps the play/pause icon; a second tap resumes
        // playback.
        page.findViewById(R.id.playPauseView).performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(R.drawable.play_button, icon(page.findViewById(R.id.playPause)));
        page.findViewById(R.id.playPauseView).performClick();
        assertTrue(player.getPlayWhenReady());

        swipeUp(pager, home::getPlayer);
        // After the swipe, home's current player carries the URL of page 1.
        assertEquals(Uri.parse(ALL + title(page(pager, 1))), uri(home.getPlayer()));

        // a post the server no longer holds: the download fails and its dialog closes
        File served = new File("target/stub-server/content/videos.example/Prashi_Snakvideo_All", title(page(pager, 1)));
        // Renaming the served file makes the server miss it; the finally block renames it back so
        // later tests find it.
        File aside = new File(served.getPath() + ".aside");
        assertTrue(served.renameTo(aside));
        try {
            page(pager, 1).findViewById(R.id.download).performClick();
            assertTrue(Host.idleUntil(() -> "Download failed!!!".equals(ShadowToast.getTextOfLatestToast())));
            // The progress dialog must be closed after the failure, not left on screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            assertTrue(aside.renameTo(served));
        }
    }

    /** A feed with no posts leaves the pager empty; a tab left before its list arrives takes nothing from it. */
    @Test
    public void emptyFeedAndListsThatArriveAfterTheTabIsLeft() throws Exception {
        // Moving the whole feed directory aside leaves the server with nothing for the all-videos
        // feed.
        File feed = new File("target/stub-server/content/videos.example/Prashi_Snakvideo_All");
        File aside = new File(feed.getPath() + ".aside");
        assertTrue(feed.renameTo(aside));
        try {
            // No open() here, so no permission is granted; the test only checks the pager.
            act = Robolectric.buildActivity(SnackVideoDownloaderActivity.class).setup().get();
            ViewPager2 pager = act.findViewById(R.id.viewPagerVideos);
            assertTrue(Host.idleUntil(() -> pager.getAdapter() != null));
            // An adapter is set even when the feed is empty, so the pager exists with zero items.
            assertEquals(0, pager.getAdapter().getItemCount());
        } finally {
            // The feed is restored before the tabs are clicked, so lists requested from now on may
            // still arrive.
            assertTrue(aside.renameTo(feed));
        }
        // The tabs are left one after another, each transaction run by idling, while their lists
        // may still be loading.
        for (int id : new int[]{R.id.home, R.id.search, R.id.favorite}) {
            act.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three seconds of wall-clock time are spent idling so that late responses reach fragments
        // that are no longer shown.
        long end = System.currentTimeMillis() + 3000;
        assertTrue(Host.idleUntil(() -> System.currentTimeMillis() > end));
        // Late lists must neither crash the screen nor change the tab; the last one clicked,
        // favourites, stays.
        assertTrue(fragment() instanceof FavoriteFragment);
    }

    @Test
    public void categoryStripLoadsThePickedCategoryIntoThePager() throws Exception {
        open();
        // Strip position 2 is the category picked below; waiting for its view holder makes sure it
        // is bound before it is clicked.
        CategoryFragment cat = tab(R.id.search, CategoryFragment.class);
        RecyclerView strip = act.findViewById(R.id.catRecyclerView);
        ViewPager2 pager = act.findViewById(R.id.viewPagerVideosForCat);
        assertTrue(Host.idleUntil(() -> cat.getPlayer() != null && strip.getAdapter() != null
                && strip.findViewHolderForAdapterPosition(2) != null));
        // The strip holds four categories, and the pager starts with the three posts of the
        // all-videos feed.
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals("/Prashi_Snakvideo_All/" + title(page(pager, 0)), uri(cat.getPlayer()).getPath());

        // Love holds more videos than the list loaded before it; the user swipes to its last one.
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.unpressImage).performClick();
        // Waiting on the title prefix makes sure page 0 belongs to the new list and not the old
        // one.
        assertTrue(Host.idleUntil(() -> page(pager, 0) != null && title(page(pager, 0)).startsWith("Love_")));
        assertEquals(4, pager.getAdapter().getItemCount());
        assertTrue(Host.idleUntil(() -> uri(cat.getPlayer()).getPath().startsWith("/Love/")));
        // The picked tile shows its pressed image, while tile 0 falls back to its unpressed one.
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pressImage).getVisibility());
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unpressImage).getVisibility());
        // Three swipes from page 0 reach page 3, the last of the four Love posts.
        for (int page = 1; page < 4; page++) {
            swipeUp(pager, cat::getPlayer);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals("/Love/" + title(page(pager, 3)), uri(cat.getPlayer()).getPath());
    }

    @Test
    public void favouritesPlayNewestFirstAndUnfavouriteRemoves() throws Exception {
        // The stored list is in the order first, last; the pager is expected to show it reversed.
        String first = ALL + "Prashi_Snakvideo_All_1.mp4";
        String last = ALL + "Prashi_Snakvideo_All_2.mp4";
        open();
        // The favourites are written after open() but before the tab opens, so FavoriteFragment
        // reads them when it is created.
        new TinyDB(act).putListString("favorite", new ArrayList<>(Arrays.asList(first, last)));
        FavoriteFragment fav = tab(R.id.favorite, FavoriteFragment.class);
        assertTrue(Host.idleUntil(() -> fav.getPlayer() != null));
        SimpleExoPlayer player = fav.getPlayer();
        ViewPager2 pager = act.findViewById(R.id.viewPagerVideos);
        assertEquals(2, pager.getAdapter().getItemCount());
        // Page 0 plays the last stored URL.
        assertEquals(Uri.parse(last), uri(player));
        assertTrue(player.getPlayWhenReady());

        View favorite = page(pager, 0).findViewById(R.id.favorite);
        assertEquals(R.drawable.side_like_press_button, icon(favorite));
        // Unfavouriting removes that URL from the stored list and puts back the unpressed icon.
        favorite.performClick();
        assertEquals(Arrays.asList(first), new TinyDB(act).getListString("favorite"));
        assertEquals(R.drawable.side_like_button, icon(favorite));
        swipeUp(pager, fav::getPlayer);
        // The remaining favourite is still in the pager and plays after a swipe.
        assertEquals(Uri.parse(first), uri(fav.getPlayer()));
    }

    @Test
    public void downloadsListsTheRootDirsVideosNewestFirstAndShares() throws Exception {
        open();
        File root = FileUtils.getRootDirPath(act);
        // Two videos and a text file; createNewFile must return true, so none of them may exist
        // before this test.
        List<File> files = Arrays.asList(new File(root, "old.mp4"), new File(root, "new.mp4"), new File(root, "note.txt"));
        for (int i = 0; i < files.size(); i++) {
            assertTrue(files.get(i).createNewFile());
            // Modification times one second apart make new.mp4 newer than old.mp4, so the
            // newest-first order can be checked.
            files.get(i).setLastModified(1_600_000_000_000L + i * 1000);
        }
        View downloads = tab(R.id.download, DownloadFragment.class).getView();
        RecyclerView grid = downloads.findViewById(R.id.videoRecyclerView);
        ViewPager2 pager = downloads.findViewById(R.id.viewPagerVideos);
        assertTrue(Host.idleUntil(() -> page(pager, 0) != null));
        // Only the .mp4 files are listed, so note.txt gives two items rather than three.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, pager.getAdapter().getItemCount());
        View page = page(pager, 0);
        assertEquals("new.mp4", title(page));
        // Downloads play in a VideoView from the file path, not through the ExoPlayer.
        assertEquals(files.get(1).getPath(), shadowOf((VideoView) page.findViewById(R.id.videoView)).getVideoPath());

        page.findViewById(R.id.share).performClick();
        assertTrue(shared().getPath().endsWith("/MyPicStatus/new.mp4"));
    }

    /** One row per package, an empty one too; a new view of the same fragment shows the same rows. */
    @Test
    public void categoryNewFragmentShowsOneRowPerXStatusPackage() throws Exception {
        open();
        // With XStatus_girl moved aside, that package returns no posts; the finally block restores
        // it once the first load is done.
        File girl = new File("target/stub-server/content/videostatus-api.example/XStatus_girl");
        File aside = new File(girl.getPath() + ".aside");
        assertTrue(girl.renameTo(aside));
        CategoryNewFragment fragment = new CategoryNewFragment();
        try {
            act.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            assertTrue(Host.idleUntil(() -> rows() != null && rows().findViewHolderForAdapterPosition(0) != null));
        } finally {
            assertTrue(aside.renameTo(girl));
        }
        RecyclerView rows = rows();
        // Twelve rows, the empty package's row included.
        assertEquals(12, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("XStatus_All", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView posts = row.findViewById(R.id.rvHorizontal);
        // The first row's horizontal list holds the three XStatus_All posts.
        assertEquals(3, posts.getAdapter().getItemCount());
        assertEquals("XStatus_Funny", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle)).getText().toString());

        // Detach and attach destroy and recreate the fragment's view without making a new
        // fragment.
        act.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        act.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        // A RecyclerView different from the first one shows that the view was rebuilt, and the row
        // count must stay at 12.
        assertTrue(Host.idleUntil(() -> rows() != null && rows() != rows));
        assertEquals(12, rows().getAdapter().getItemCount());
    }

    /**
     * Gives null until the recycler exists and has an adapter, so one call can serve as a wait
     * condition.
     */
    RecyclerView rows() {
        RecyclerView rows = act.findViewById(R.id.catNewRecycler);
        return rows == null || rows.getAdapter() == null ? null : rows;
    }
}
