// Template categories, bundled templates, a status video from a template, and the asset names they rest on.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Runs the template path through PSI_Video_List, PSI_ImageActivity, PSI_EditActivity,
 * PSI_Processing and PSI_Share_Video on the app's real assets. Native graphics lets bitmaps and
 * rendered pixels be compared, and the fixed qualifiers fix the layout size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TemplateJobsTest {

    @Before
    public void startApp() throws Exception {
        // Only the providers are needed here; the share test resolves its stream URI through the
        // app's provider.
        Host.startProviders();
    }

    @Test
    public void categoryGridOpensTheTemplatesOfTheTappedCategory() throws Exception {
        PSI_Video_List screen = Robolectric.buildActivity(PSI_Video_List.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.list);
        until(() -> grid.getChildCount() > 0);
        // Seven categories, laid out two per row.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Tile 6 is off screen at first, so the grid is scrolled until its view holder is bound.
        grid.scrollToPosition(6);
        until(() -> grid.findViewHolderForAdapterPosition(6) != null);
        View tile = grid.findViewHolderForAdapterPosition(6).itemView;
        Bitmap shown = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.ivmusic)).getDrawable()).getBitmap();
        // The tile shows the seventh file listed under "categary", so tiles follow the asset
        // listing order.
        assertTrue(shown.sameAs(asset("categary/" + screen.getAssets().list("categary")[6])));

        tile.findViewById(R.id.lineartext).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PSI_ImageActivity.class.getName(), next.getComponent().getClassName());
        // Tapping tile 6 opens its templates with the category title, its index and fromStart set.
        assertEquals("Friendship", next.getStringExtra("title"));
        assertEquals(6, next.getIntExtra("num", -1));
        assertTrue(next.getBooleanExtra("fromStart", false));
    }

    @Test
    public void bundledTemplateIsCopiedOutAndOpensTheEditor() throws Exception {
        PSI_ImageActivity screen = templates("Love", 1);
        RecyclerView grid = screen.findViewById(R.id.list1);
        // The Love category, number 1, holds one template.
        assertEquals(1, grid.getAdapter().getItemCount());
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("video00_Love.mp4", ((TextView) cell.findViewById(R.id.tvVideoTitle1)).getText().toString());
        ImageView thumb = cell.findViewById(R.id.ivVideoThumb);
        // The thumbnail is set after the cell is bound, so it is awaited.
        until(() -> thumb.getDrawable() != null);

        Intent edit = tap(screen, R.id.edit);
        // Tapping edit copies the bundled clip byte for byte into this folder on external storage,
        // and the editor gets that copy's path.
        File copy = new File(Environment.getExternalStorageDirectory(), "lyricalstatusvideodw/.downloadvideo1/Love/video00_Love.mp4");
        assertArrayEquals(assetBytes("video/Love/video00_Love.mp4"), Files.readAllBytes(copy.toPath()));
        assertEquals(PSI_EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(copy.getAbsolutePath(), edit.getStringExtra("musicpath"));
        assertEquals(0, edit.getIntExtra("position", -1));
    }

    @Test
    @Config(shadows = PickedPicture.class)
    public void photoThroughTheMaskIsRenderedIntoMyVideos() throws Exception {
        Intent editIntent = tap(templates("Love", 1), R.id.edit);
        String clip = editIntent.getStringExtra("musicpath");
        // the decoder's first frame of the 320x180 clip (Robolectric's getFrameAtTime() asks for time 1)
        ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        PSI_EditActivity edit = Robolectric.buildActivity(PSI_EditActivity.class, editIntent).setup().get();
        VideoView video = edit.findViewById(R.id.videoView_edit);
        assertEquals(clip, shadowOf(video).getVideoURIString());
        // A 2000 ms clip is reported as prepared, so the right-hand label shows 00:02.
        prepared(video, clip, 2000);
        assertEquals("00:02", ((TextView) edit.findViewById(R.id.tvSeekRight_edit)).getText().toString());

        View play = edit.findViewById(R.id.ivBtnPreview_edit);
        play.performClick();
        assertTrue(video.isPlaying());
        SeekBar seek = edit.findViewById(R.id.seekVideo_edit);
        // The listener is called as if the user dragged to 1500 ms; the video seeks there and the
        // left label shows whole seconds, 00:01.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1500, true);
        assertEquals(1500, video.getCurrentPosition());
        assertEquals("00:01", ((TextView) edit.findViewById(R.id.tvSeekLeft_edit)).getText().toString());
        play.performClick();
        assertFalse(video.isPlaying());

        edit.findViewById(R.id.editimg).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // The picker's result is a blue 300x400 PNG, decoded by the PickedPicture shadow.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(Color.BLUE))));
        // Idling 300 ms lets the editor mask the picture and show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PSI_Mask_ImageView photo = edit.findViewById(R.id.ivvideoview1);
        Bitmap masked = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Pixel (2,2) lies outside the mask and is transparent, while the centre keeps the photo's
        // blue.
        assertEquals(0, Color.alpha(masked.getPixel(2, 2)));
        assertEquals(Color.BLUE, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
        ImageView frame = edit.findViewById(R.id.frameimg);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(frame.getDrawable() instanceof BitmapDrawable);

        // Saving first writes one overlay PNG into the temp folder; its first four bytes are the
        // PNG signature.
        edit.findViewById(R.id.btnsave).performClick();
        File[] overlay = new File(Environment.getExternalStorageDirectory(), "lyricalstatusvideodw/temp").listFiles();
        assertEquals(1, overlay.length);
        assertTrue(new String(Files.readAllBytes(overlay[0].toPath()), StandardCharsets.ISO_8859_1).startsWith("\u0089PNG"));
        // A second of idling lets the editor start PSI_Processing; once it is built, the editor is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent busy = shadowOf(edit).getNextStartedActivity();
        assertEquals(PSI_Processing.class.getName(), busy.getComponent().getClassName());
        PSI_Processing processing = Robolectric.buildActivity(PSI_Processing.class, busy).setup().get();
        assertTrue(edit.isFinishing());

        // The share screen is started from the editor when rendering ends, and the processing
        // screen closes too.
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(PSI_Share_Video.class.getName(), share.getComponent().getClassName());
        assertTrue(processing.isFinishing());
        File out = new File(share.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PicStatus/MyVideo"), out.getParentFile());
        // The output is named Video_ followed by digits and saved under PicStatus/MyVideo.
        assertTrue(out.getName().matches("Video_\\d+\\.mp4"));
        String mp4 = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        // Bytes 4 to 8 of an MP4 hold its first box type, "ftyp"; "avc1" marks an H.264 track.
        assertEquals("ftyp", mp4.substring(4, 8));
        assertTrue("H.264 track", mp4.contains("avc1"));
        // Pixel (160,90) is the centre of the 320x180 frame, inside the mask, so strong blue with
        // little red or green means the photo shows there.
        byte[] middle = pixel(out, 160, 90);
        assertTrue("the photo in the mask", (middle[2] & 0xff) > 200 && (middle[0] & 0xff) < 60 && (middle[1] & 0xff) < 60);
        byte[] corner = pixel(out, 5, 5);
        // At (5,5) the frame covers the video: more red than 150 and less blue than 120.
        assertTrue("the frame on top", (corner[0] & 0xff) > 150 && (corner[2] & 0xff) < 120);
        // The frame's hole starts at y=10 in the middle column; just inside it the photo shows, not the template.
        byte[] edge = pixel(out, 160, 14);
        assertTrue("the photo up to the frame", (edge[2] & 0xff) > 200 && (edge[0] & 0xff) < 60 && (edge[1] & 0xff) < 60);
        // The overlay PNG is deleted once the video has been rendered.
        assertFalse(overlay[0].exists());
    }

    @Test
    public void withoutAPhotoTheTemplateItselfIsSharedAndSaved() throws Exception {
        // The Sad category, number 2, with no photo picked.
        Intent editIntent = tap(templates("Sad", 2), R.id.edit);
        byte[] clip = Files.readAllBytes(new File(editIntent.getStringExtra("musicpath")).toPath());
        PSI_EditActivity edit = Robolectric.buildActivity(PSI_EditActivity.class, editIntent).setup().get();

        edit.findViewById(R.id.btnshare).performClick();
        // The first started activity is the chooser; its EXTRA_INTENT holds the ACTION_SEND
        // intent.
        Intent send = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(edit.getPackageName() + ".provider", stream.getAuthority());
        // The stream is queried through the app's provider; columns 0 and 1 are read as the file
        // name and its size in bytes.
        try (Cursor shared = edit.getContentResolver().query(stream, null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(new File(editIntent.getStringExtra("musicpath")).getName(), shared.getString(0));
            assertEquals(clip.length, shared.getLong(1));
        }

        edit.findViewById(R.id.btnsave).performClick();
        // Without a photo, saving goes straight to the share screen, skipping PSI_Processing.
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(PSI_Share_Video.class.getName(), share.getComponent().getClassName());
        File out = new File(share.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PicStatus/MyVideo"), out.getParentFile());
        // The saved video is a byte-for-byte copy of the template clip.
        assertArrayEquals(clip, Files.readAllBytes(out.toPath()));
        assertTrue(edit.isFinishing());
    }

    /** Tile i is category i; each template's thumb sits at its index, and its mask and frame carry the index. */
    @Test
    public void templateAssetsFollowTheNamesTheScreensBuild() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // Category names come from R.array.folderlist, the same array the screens use.
        String[] categories = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.folderlist);
        String[] tiles = assets.list("categary");
        assertEquals(categories.length, tiles.length);
        for (int i = 0; i < categories.length; i++) {
            String title = categories[i];
            // A tile's file name must contain its category name, ignoring case; for "Love", the
            // name must contain "love".
            assertTrue(tiles[i] + " for " + title, tiles[i].toLowerCase().contains(title.toLowerCase()));
            String[] videos = assets.list("video/" + title);
            String[] thumbs = assets.list("thumb/" + title);
            assertTrue(title, videos.length > 0);
            // Each category needs at least one video and exactly one thumb per video.
            assertEquals(title, videos.length, thumbs.length);
            for (int pos = 0; pos < videos.length; pos++) {
                String name = videos[pos].substring(0, videos[pos].lastIndexOf('.'));
                // The video and thumb at the same listing position share a base name.
                assertEquals(name, thumbs[pos].substring(0, thumbs[pos].lastIndexOf('.')));
                // Masks and frames are named by position: for pos 0 in Love this is
                // video00_Love.webp.
                String art = "video0" + pos + "_" + title + ".webp";
                assertTrue(title + " mask " + pos, Arrays.asList(assets.list("mask/" + title)).contains(art));
                assertTrue(title + " frame " + pos, Arrays.asList(assets.list("frame/" + title)).contains(art));
            }
        }
    }

    /** The device's MediaStore decodes the picked picture (Robolectric's own hands back a blank 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedPicture {
        /**
         * Replaces MediaStore's getBitmap by decoding the stream the resolver opens; this gives
         * null if the data is not an image.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The way in to the template list, as the user takes it (the category screen sets the category names). */
    private static PSI_ImageActivity templates(String title, int num) throws Exception {
        // The template screen is then opened with the same extras a category tile sends, and this
        // waits until its first cell is bound.
        Robolectric.buildActivity(PSI_Video_List.class).setup();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PSI_ImageActivity.class)
                .putExtra("title", title).putExtra("num", num).putExtra("fromStart", true);
        PSI_ImageActivity screen = Robolectric.buildActivity(PSI_ImageActivity.class, open).setup().get();
        RecyclerView grid = screen.findViewById(R.id.list1);
        until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        return screen;
    }

    /**
     * Clicks a view in the first cell, waits for the activity it starts and returns that intent,
     * consuming it.
     */
    private static Intent tap(PSI_ImageActivity screen, int viewId) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.list1);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId).performClick();
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The device's part: the player prepares the clip and reports it to the VideoView's listener. */
    private static void prepared(VideoView video, String clip, int millis) throws Exception {
        // The media info gives the shadow player a duration for the clip, so prepare() succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        shadowOf(video).setDuration(millis);
        // The VideoView's own prepared listener receives the player, which is how the editor
        // learns the duration.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** An RGB pixel of the video's first frame, read back with ffmpeg. */
    private static byte[] pixel(File video, int x, int y) throws Exception {
        // ffmpeg crops one pixel of the first frame as rgb24 and writes it raw to stdout, three
        // bytes in R, G, B order; ffmpeg must be on the PATH.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        // A non-zero exit, such as a missing file or a crop outside the frame, fails the test.
        assertEquals(0, ffmpeg.waitFor());
        return rgb;
    }

    private static File picture(int color) throws Exception {
        // A solid 300x400 picture saved as photo.png at the root of external storage; each call
        // overwrites it.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Decoded so a shown bitmap can be compared with sameAs.
     */
    private static Bitmap asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static byte[] assetBytes(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (background work included). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 60 s of wall-clock time.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round moves the main looper clock on by 100 ms, then sleeps 10 ms so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
