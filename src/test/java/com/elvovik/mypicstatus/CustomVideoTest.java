// A custom video from the device (PSI_Video_List gallery, PSI_Edit_Video with crop, mask, stickers, text, done).
package com.elvovik.mypicstatus;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests that walk the video editor screen by screen: a test starts a screen, clicks or
 * touches it, takes the intent it started with next(), opens that screen with open() and hands its
 * result back with result(). Helpers do the device's part: clip() writes a real blue MP4 with
 * ffmpeg, play() prepares a ShadowMediaPlayer and fires the VideoView's prepared listener, and
 * DeviceScanner answers media scans at once. Overlays come either through the crop and mask
 * screens or from the static bitmaps those screens leave, passed in with onActivityResult. Native
 * graphics and a fixed xxhdpi screen give real bitmaps with fixed pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = CustomVideoTest.DeviceScanner.class)
public class CustomVideoTest {
    /** The device's media scanner: reports each file back when its scan ends, as Android does. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        /**
         * Calls the listener for every path at once, on the caller's thread and before scanFile
         * returns, with a file Uri for that path; the types array is not read.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                done.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /** A new process: no bar positions kept from an earlier editing session. */
    @Before
    public void freshProcess() {
        // Sets every stored bar position to 0 before each test, so a bar's progress depends only
        // on what that test does.
        Arrays.fill(PSI_Utill.Seekpos_alpha, 0);
        Arrays.fill(PSI_Utill.Seekpos_blur, 0);
    }

    @Test
    public void customVideoFromGallery() throws Exception {
        File clip = clip();
        PSI_Video_List list = open(PSI_Video_List.class, null);
        click(list, R.id.img_gallery);
        Intent chooser = next();
        // The gallery button starts a chooser; the real pick request is wrapped in its
        // EXTRA_INTENT and must ask for any video.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " video/*", pick.getAction() + " " + pick.getType());
        // Answering the chooser with the clip's file Uri makes the list start the editor with the
        // clip's path and finish itself.
        shadowOf(list).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Intent editIntent = next();
        assertEquals(clip.getPath(), editIntent.getStringExtra("path"));
        assertTrue(list.isFinishing());
        PSI_Edit_Video edit = open(PSI_Edit_Video.class, editIntent);
        VideoView video = edit.findViewById(R.id.videoview);
        // Playback starts only once the player is reported prepared, which play() does by hand.
        play(video, clip);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // Adds a 400x300 red photo, turns it right and confirms the crop, which starts the mask
        // screen.
        PSI_Crop_Image crop = pickPicture(edit, save(solid(400, 300, Color.RED)));
        click(crop, R.id.img_rotate_right);
        click(crop, R.id.img_crop_done);
        Intent maskIntent = next();
        PSI_Image_Mask mask = open(PSI_Image_Mask.class, maskIntent);
        ((RecyclerView) mask.findViewById(R.id.rcv_mask)).getChildAt(0).performClick();
        click(mask, R.id.img_done);
        // The mask result goes to the crop screen, which finishes; its own result then reaches the
        // editor, which adds the masked picture as the layer's first child.
        result(crop, maskIntent, mask);
        assertTrue(crop.isFinishing());
        // crop.getIntent() is the intent the editor started the crop screen with, so receiveResult
        // finds the editor's request code for it.
        result(edit, crop.getIntent(), crop);
        RelativeLayout layer = edit.findViewById(R.id.relative_mask);
        assertTrue(layer.getChildAt(0) instanceof ImageView);

        click(edit, R.id.img_sticker);
        Intent stickersIntent = next();
        PSI_Stickers stickers = open(PSI_Stickers.class, stickersIntent);
        ((RecyclerView) stickers.findViewById(R.id.rcv_sticker)).getChildAt(0).findViewById(R.id.img_sticker).performClick();
        result(edit, stickersIntent, stickers);

        click(edit, R.id.img_text);
        Intent textIntent = next();
        PSI_Edit_Text text = open(PSI_Edit_Text.class, textIntent);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_add)).setText("Hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.img_ok).performClick();
        idle(100);
        click(text, R.id.img_done);
        result(edit, textIntent, text);
        // Layer children keep the order of adding: the photo at 0, the sticker at 1, the text at
        // 2.
        assertEquals("PSI_StickerView PSI_TextSticker", layer.getChildAt(1).getClass().getSimpleName() + " "
                + layer.getChildAt(2).getClass().getSimpleName());
        idle(100);

        // Done starts the processing screen, which renders the video and later starts the share
        // screen.
        click(edit, R.id.img_done);
        Intent processing = next();
        assertEquals(PSI_Processing.class.getName(), processing.getComponent().getClassName());
        open(PSI_Processing.class, processing);
        Intent[] share = new Intent[1];
        // A lambda can't assign a local, so the intent goes into a one-cell array; idleUntil runs
        // the looper for up to 20 s until one is started.
        assertTrue(Host.idleUntil(() -> (share[0] = next()) != null));
        assertEquals(PSI_Share_Video.class.getName(), share[0].getComponent().getClassName());
        File made = new File(share[0].getStringExtra("videopath"));
        // The output lands in PicStatus/MyVideo under a numeric name, and both the processing
        // screen and the editor finish.
        assertEquals(storage("PicStatus/MyVideo"), made.getParentFile());
        assertTrue(made.getName().matches("Video_\\d+\\.mp4"));
        assertTrue(PSI_Processing.instance.isFinishing());
        assertTrue(edit.isFinishing());
        // the made video is the blue clip under the layer's snapshot: the masked red photo, the stickers on it
        File frame = storage("frame.png");
        // ffmpeg writes the output's first frame as a PNG so its pixels can be read.
        ffmpeg("-i", made.getPath(), "-frames:v", "1", frame.getPath());
        byte[] png = Files.readAllBytes(frame.toPath());
        Bitmap first = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The output keeps the clip's 320 px width; at (160, 50) the red photo shows through the
        // mask, at the corner (4, 4) only the blue clip, with margins for compression.
        assertEquals(320, first.getWidth());
        assertTrue(Color.red(first.getPixel(160, 50)) > 200 && Color.blue(first.getPixel(160, 50)) < 80);
        assertTrue(Color.blue(first.getPixel(4, 4)) > 200 && Color.red(first.getPixel(4, 4)) < 50);
    }

    @Test
    public void barsActOnTheTouchedOverlayWhichMovesScalesAndDeletes() throws Exception {
        PSI_Edit_Video edit = editor(clip());
        RelativeLayout layer = edit.findViewById(R.id.relative_mask);
        SeekBar alpha = edit.findViewById(R.id.seekbar_alpha);
        // The bars act on the newest overlay, so 30 goes to a and 60 to b, which the test expects
        // to show as alpha 0.4 and 0.8.
        ImageView a = addOverlay(edit);
        alpha.setProgress(30);
        ImageView b = addOverlay(edit);
        alpha.setProgress(60);
        assertEquals(0.4f, a.getAlpha(), 0.01f);
        assertEquals(0.8f, b.getAlpha(), 0.01f);
        // b, on top, is dragged 600 px right, which leaves a under the finger
        tap(layer, 100, 100, 700, 100);
        assertEquals(600f, b.getTranslationX(), 0.5f);
        assertEquals(0f, a.getTranslationX(), 0f);
        // A touch on a selects it, and the alpha bar moves back to the 30 stored for a.
        touch(layer, ACTION_DOWN, 100, 100);
        assertEquals(30, alpha.getProgress());
        // The bitmap objects are kept so the blur can be seen to replace a's bitmap only.
        Bitmap bBitmap = bitmap(b), aBitmap = bitmap(a);
        ((SeekBar) edit.findViewById(R.id.seekbar_blur)).setProgress(10);
        alpha.setProgress(1);
        assertNotSame(aBitmap, bitmap(a));
        assertSame(bBitmap, bitmap(b));
        assertEquals(0.4f, a.getAlpha(), 0.01f);
        // a second finger spreads from 200 to 400 px away
        touch(layer, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(layer, ACTION_MOVE, 100, 100, 500, 100);
        touch(layer, ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 100, 100, 500, 100);
        touch(layer, ACTION_UP, 100, 100);
        // Spreading from 200 to 400 px is a factor of 2, applied only to the touched a.
        assertEquals(2f, a.getScaleX(), 0.01f);
        assertEquals(1f, b.getScaleX(), 0f);
        // Delete removes the selected overlay a, leaving b as the only child.
        click(edit, R.id.img_delete);
        assertEquals(1, layer.getChildCount());
        assertSame(b, layer.getChildAt(0));
    }

    @Test
    public void stickerHandlesSelectRaiseScaleAndDelete() throws Exception {
        PSI_Edit_Video edit = editor(clip());
        RelativeLayout layer = edit.findViewById(R.id.relative_mask);
        // Both 200 px stickers are centred on the layer; s2, added last, is on top and in edit.
        View s1 = addSticker(edit), s2 = addSticker(edit);
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        // s2 (in edit) is dragged 400 px down: s1, a 200 px square out of edit, is free at the centre
        tap(layer, cx, cy, cx, cy + 400);
        // s1's corner selects it (s2 is the one in edit) and brings it to the top
        tap(layer, cx - 100, cy - 100);
        // Selecting moves the sticker to the end of the static list, the same order as on screen.
        assertEquals(Arrays.asList(s2, s1), PSI_Edit_Video.mViews_stickers);
        assertSame(s1, layer.getChildAt(layer.getChildCount() - 1));
        // in edit, that corner is its delete handle
        tap(layer, cx - 100, cy - 100);
        assertEquals(Arrays.asList(s2), PSI_Edit_Video.mViews_stickers);
        assertEquals(-1, layer.indexOfChild(s1));
        // s2 selected, its scale handle dragged to twice the distance from its centre: its delete handle follows
        tap(layer, cx + 100, cy + 500);
        // The drag from (cx+100, cy+500) to (cx+200, cy+600) moves the handle from 100 to 200 px
        // off s2's centre at (cx, cy+400) on each axis.
        tap(layer, cx + 100, cy + 500, cx + 200, cy + 600);
        // The opposite corner, the delete handle, is now at (cx-200, cy+200), 200 px up and left
        // of that centre.
        tap(layer, cx - 200, cy + 200);
        assertEquals(-1, layer.indexOfChild(s2));
        assertTrue(PSI_Edit_Video.mViews_stickers.isEmpty());
    }

    @Test
    public void cropTurnsAndMirrorsAndNoShapeKeepsTheWholeCrop() throws Exception {
        PSI_Edit_Video edit = editor(clip());
        Bitmap picture = solid(400, 300, Color.GREEN);
        new Canvas(picture).drawBitmap(solid(200, 150, Color.RED), 0, 0, null);
        PSI_Crop_Image crop = pickPicture(edit, save(picture));
        click(crop, R.id.img_rotate_left);
        click(crop, R.id.img_flip);
        click(crop, R.id.img_crop_done);
        // The crop result is read from the static croppedBMP.
        Bitmap cropped = PSI_Crop_Image.croppedBMP;
        int w = cropped.getWidth(), h = cropped.getHeight();
        // The 400x300 picture turned left is 300x400, and the crop keeps width at three quarters
        // of height within 2 px.
        assertEquals(3 * h / 4f, w, 2f);
        // the red top-left quarter, turned left, is at the bottom left; mirrored, at the bottom right
        assertEquals(Color.RED, cropped.getPixel(w - 5, h - 5));
        assertEquals(Color.GREEN, cropped.getPixel(5, h - 5));
        assertEquals(Color.GREEN, cropped.getPixel(5, 5));
        // a mask chosen on an earlier visit, whose crop was then left
        PSI_Image_Mask.maskbmp = solid(300, 300, Color.RED);
        PSI_Image_Mask mask = open(PSI_Image_Mask.class, next());
        click(mask, R.id.img_done);
        assertEquals(RESULT_OK, shadowOf(mask).getResultCode());
        // With no shape tapped, done replaces the stale red mask with the whole crop, pixel for
        // pixel.
        assertTrue(PSI_Image_Mask.maskbmp.sameAs(cropped));
    }

    @Test
    public void cancelledStepsAddNothing() throws Exception {
        File clip = clip();
        PSI_Video_List list = open(PSI_Video_List.class, null);
        click(list, R.id.img_gallery);
        // Cancelling the gallery chooser starts nothing and leaves the list open.
        shadowOf(list).receiveResult(next(), RESULT_CANCELED, null);
        assertNull(next());
        assertFalse(list.isFinishing());

        // Built through a controller kept in a local so the editor can be paused, stopped and
        // destroyed at the end.
        ActivityController<PSI_Edit_Video> editor = Robolectric.buildActivity(PSI_Edit_Video.class, new Intent().putExtra("path", clip.getPath())).setup();
        PSI_Edit_Video edit = editor.get();
        VideoView video = edit.findViewById(R.id.videoview);
        play(video, clip);
        // Add image pauses the video; cancelling the picker resumes it.
        click(edit, R.id.img_edit);
        assertFalse(video.isPlaying());
        shadowOf(edit).receiveResult(next(), RESULT_CANCELED, null);
        assertNull(next());
        assertTrue(video.isPlaying());
        PSI_Crop_Image crop = pickPicture(edit, save(solid(400, 300, Color.RED)));
        // Back on the crop screen returns a result that adds nothing to the layer, and playback
        // goes on.
        click(crop, R.id.img_back);
        result(edit, crop.getIntent(), crop);
        assertEquals(0, ((RelativeLayout) edit.findViewById(R.id.relative_mask)).getChildCount());
        assertTrue(video.isPlaying());
        // the user leaves the editor: its time counter stops with it
        editor.pause().stop().destroy();
        // Once the editor is destroyed, its update_duration runnable must no longer be queued on
        // PLAY_THREAD.
        assertFalse(PSI_Edit_Video.PLAY_THREAD.hasCallbacks(edit.update_duration));
    }

    /** The crop view has no size yet when the picture is fitted to it: the wait dialog still closes. */
    @Test
    public void cropDialogClosesWhenTheViewIsNotLaidOutInTime() {
        // The crop screen takes its picture from the static gallery_bmp, set here without the
        // picker.
        PSI_Edit_Video.gallery_bmp = solid(400, 300, Color.RED);
        // Without visible() the window is never laid out, so the crop view keeps a width of 0.
        PSI_Crop_Image crop = Robolectric.buildActivity(PSI_Crop_Image.class).create().start().resume().get();
        idle(600);
        assertEquals(0, crop.findViewById(R.id.CropImageView).getWidth());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doneWithAnUnreadableVideoSaysFail() throws Exception {
        // An empty file with an .mp4 name, which can't be decoded.
        File broken = storage("DCIM/broken.mp4");
        broken.getParentFile().mkdirs();
        new FileOutputStream(broken).close();
        PSI_Edit_Video edit = editor(broken);
        click(edit, R.id.img_done);
        open(PSI_Processing.class, next());
        // The processing screen shows a fail toast and finishes, starting no share screen and
        // leaving no file in the output folder.
        assertTrue(Host.idleUntil(() -> "fail".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(PSI_Processing.instance.isFinishing());
        assertNull(next());
        assertEquals(0, storage("PicStatus/MyVideo").list().length);
    }

    private static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Removes and returns the next intent any screen started through the application, or null when
     * none is queued.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() creates, starts, resumes and shows the screen; the 100 ms idle then runs what it
        // posted while starting.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    private static void result(Activity caller, Intent request, Activity callee) {
        // The callee's result code and data reach the caller's onActivityResult under the request
        // code the caller used, so request must be the very intent the caller started.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static PSI_Edit_Video editor(File clip) throws Exception {
        PSI_Edit_Video edit = open(PSI_Edit_Video.class, new Intent().putExtra("path", clip.getPath()));
        play(edit.findViewById(R.id.videoview), clip);
        return edit;
    }

    /** The device's part of playing: the VideoView's player prepares the clip and reports it ready. */
    private static void play(VideoView video, File clip) throws Exception {
        idle(500);
        // Registers the clip with a 2000 ms duration and no preparation delay, so prepare()
        // returns at once with that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        shadowOf(video).setDuration(player.getDuration());
        // The prepared callback goes to the listener the VideoView holds, the one the screen set.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** Add image: the picker returns the picture and the editor opens the crop screen, which lays it out. */
    private static PSI_Crop_Image pickPicture(PSI_Edit_Video edit, File picture) {
        click(edit, R.id.img_edit);
        Intent chooser = next();
        // The picker must ask for images; the picture's file Uri comes back as the result data.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(edit).receiveResult(chooser, RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        PSI_Crop_Image crop = open(PSI_Crop_Image.class, next());
        idle(500);
        return crop;
    }

    /** What the crop and mask screens leave the editor: a masked picture, then RESULT_OK. */
    private static ImageView addOverlay(PSI_Edit_Video edit) {
        // A 300x300 red mask as the mask screen leaves it; CROP_IMG with RESULT_OK and no data
        // makes the editor add it as a new layer child.
        PSI_Image_Mask.maskbmp = solid(300, 300, Color.RED);
        edit.onActivityResult(PSI_Edit_Video.CROP_IMG, RESULT_OK, null);
        return (ImageView) last(edit);
    }

    /** What the sticker screen leaves the editor: a 200 px sticker, then RESULT_OK. */
    private static View addSticker(PSI_Edit_Video edit) {
        // A yellow 200x200 sticker as the sticker screen leaves it; STICKERS with RESULT_OK adds
        // it on top of the layer.
        PSI_Stickers.selectedSticker = solid(200, 200, Color.YELLOW);
        edit.onActivityResult(PSI_Edit_Video.STICKERS, RESULT_OK, new Intent());
        return last(edit);
    }

    private static View last(PSI_Edit_Video edit) {
        // Waits 100 ms so the added view is in the layer, then returns its top child.
        idle(100);
        RelativeLayout layer = edit.findViewById(R.id.relative_mask);
        return layer.getChildAt(layer.getChildCount() - 1);
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws ClassCastException when the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** One finger down at the first point, moved through the others, lifted. */
    private static void tap(View view, float... xy) {
        // Needs at least one x,y pair; with one pair there are no moves, and the lift is always at
        // the last pair.
        touch(view, ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** A touch event with a pointer per x,y pair, dispatched as the window does. */
    private static void touch(View view, int action, float... xy) {
        // Pointer ids run 0 to n-1 in pair order; an odd trailing value is dropped.
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta and button states, device, edge flags, source and flags are 0 and precision
        // is 1; only the action and pointers matter.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event is not used after dispatch, so it goes back to the pool.
        event.recycle();
    }

    /** A 2 s 320x240 blue clip in storage, its first frame registered for the device's decoder. */
    private static File clip() throws Exception {
        // Every call writes the same DCIM/clip.mp4, overwriting the last one.
        File clip = storage("DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        // The lavfi color source gives 2 s of solid blue at 320x240 and 30 fps, encoded as H.264
        // in yuv420p.
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=320x240:r=30:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", clip.getPath());
        // The metadata retriever shadow returns this blue bitmap for the clip's path at time 1.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, solid(320, 240, Color.BLUE));
        return clip;
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites outputs and -loglevel error keeps only errors; ffmpeg is looked up on the
        // PATH.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        // inheritIO sends ffmpeg's output to the test's console; any non-zero exit code fails the
        // test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel, alpha included.
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static File save(Bitmap picture) throws Exception {
        // Always the same file, overwritten; DCIM must exist, which clip() creates in each test
        // that saves.
        File file = storage("DCIM/picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and keeps the colours exact.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms and runs each task that falls due in that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
