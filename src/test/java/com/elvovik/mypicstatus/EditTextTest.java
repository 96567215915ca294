// The text editor PSI_Edit_Text (add-text dialog, colour, shadow, fonts, size, blur, backgrounds, patterns, done, Back).
package com.elvovik.mypicstatus;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric tests of the text editor screen, built anew before each test with the add-text
 * dialog already showing. Tests type through that dialog with type(), switch tools with click()
 * and pick list cells with item(), each idling 100 ms so posted work runs. They then check the
 * TextView's paint, colour, shadow, size and background, and the static PSI_Utill positions the
 * screen keeps. Done and Back are checked through the result code and the bitmap left in
 * PSI_Edit_Text.textSticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditTextTest {
    private PSI_Edit_Text screen;
    private TextView text;

    /** A new process opens the editor: no blur mode kept from an earlier visit. */
    @Before
    public void open() {
        // blur is static and outlives a screen, so it is reset before the screen is built.
        PSI_Utill.blur = 0;
        screen = Robolectric.buildActivity(PSI_Edit_Text.class).setup().get();
        text = view(R.id.tv_text);
    }

    @Test
    public void stylesTheTextAndReturnsItsPicture() {
        Dialog add = ShadowDialog.getLatestDialog();
        // OK with no text shows a toast and keeps the dialog open.
        add.findViewById(R.id.img_ok).performClick();
        assertEquals("Add text first", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        type("Hello");
        assertFalse(add.isShowing());
        assertEquals("Hello", text.getText().toString());

        click(R.id.img_font_color);
        // Searches the colour dialog's view tree for the clickable red swatch.
        View red = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Color.RED);
        red.performClick();
        // Only the RGB part is compared, with alpha masked off.
        assertEquals(0xFF0000, text.getCurrentTextColor() & 0xFFFFFF);

        click(R.id.img_shadow);
        assertEquals(View.VISIBLE, view(R.id.relative_shadow).getVisibility());
        ((SeekBar) view(R.id.seekbar_shadow)).setProgress(30);
        // A shadow bar value of 30 gives a vertical shadow offset of 15 px.
        assertEquals(15f, text.getShadowDy(), 0f);

        click(R.id.img_font_style);
        Typeface before = text.getTypeface();
        // The second font cell replaces the typeface object.
        item(R.id.rcv_style, 1);
        assertNotSame(before, text.getTypeface());

        click(R.id.img_font_size);
        ((SeekBar) view(R.id.seekbar_size)).setProgress(35);
        // The bar value is taken as scaled units: at xxhdpi density 3, 35 gives 105 px.
        assertEquals(35 * 3f, text.getTextSize(), 0.5f);

        click(R.id.img_blur);
        // With the blur tool open, layout_outer puts a mask filter on the text paint.
        click(R.id.layout_outer);
        assertNotNull(text.getPaint().getMaskFilter());

        click(R.id.img_bg);
        item(R.id.rcv_bg, 2);
        // The chosen background cell is kept as the static bg_pos.
        assertEquals(2, PSI_Utill.bg_pos);
        assertNotNull(text.getBackground());

        click(R.id.img_pattern);
        item(R.id.rcv_pattern, 3);
        // A pattern is applied as a BitmapShader on the text paint.
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);

        click(R.id.img_done);
        assertEquals(RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The returned sticker bitmap has the TextView's exact size.
        assertEquals(text.getWidth(), PSI_Edit_Text.textSticker.getWidth());
        assertEquals(text.getHeight(), PSI_Edit_Text.textSticker.getHeight());
    }

    @Test
    public void backCancelsAndForgetsTheChoices() {
        type("Hello");
        click(R.id.img_bg);
        item(R.id.rcv_bg, 2);
        // Back returns RESULT_CANCELED and puts bg_pos back to -1 after a background had been
        // picked.
        screen.onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(-1, PSI_Utill.bg_pos);
    }

    @Test
    public void nothingWorksBeforeThereIsText() {
        // With the dialog cancelled there is no text, so tools answer with a toast and leave their
        // panels hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_cancel).performClick();
        click(R.id.img_shadow);
        assertEquals("Add text first", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.relative_shadow).getVisibility());
        // Clears the toast so the next check sees only one shown by done.
        ShadowToast.reset();
        click(R.id.img_done);
        assertEquals("Add text first", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sizeBarNeverGoesBelow25() {
        type("Hello");
        SeekBar size = view(R.id.seekbar_size);
        size.setProgress(10);
        // Values under 25 are raised to 25 on the bar and in the text: 10 becomes 25, or 75 px.
        assertEquals(25, size.getProgress());
        assertEquals(25 * 3f, text.getTextSize(), 0.5f);
        size.setProgress(30);
        assertEquals(30 * 3f, text.getTextSize(), 0.5f);
    }

    @Test
    public void blurAndShadowExcludeEachOther() {
        type("Hello");
        SeekBar shadow = view(R.id.seekbar_shadow);
        shadow.setProgress(30);
        assertEquals(15f, text.getShadowDy(), 0f);
        // 30 gives offset 15; the middle value 50 gives no offset but radius 15; 70 gives offset
        // -15.
        shadow.setProgress(50);
        assertEquals(15f, text.getShadowRadius(), 0f);
        assertEquals(0f, text.getShadowDy(), 0f);
        shadow.setProgress(70);
        assertEquals(-15f, text.getShadowDy(), 0f);
        // A solid blur sets a mask filter and clears the shadow.
        click(R.id.layout_solid);
        assertNotNull(text.getPaint().getMaskFilter());
        assertEquals(0f, text.getShadowRadius(), 0f);
        // back to normal: no blur, and the shadow the blur removed stays away
        click(R.id.layout_normal);
        assertNull(text.getPaint().getMaskFilter());
        assertEquals(0f, text.getShadowRadius(), 0f);
        // starting to drag the shadow bar ends a blur
        click(R.id.layout_inner);
        // The listener is called as a drag start would call it; it removes the mask filter and
        // sets blur to 0.
        shadowOf(shadow).getOnSeekBarChangeListener().onStartTrackingTouch(shadow);
        assertNull(text.getPaint().getMaskFilter());
        assertEquals(0, PSI_Utill.blur);
    }

    @Test
    public void patternBackgroundAndColourUndo() {
        type("Hello");
        click(R.id.img_pattern);
        item(R.id.rcv_pattern, 3);
        // Opening the colour picker drops the pattern shader; the dialog is then dismissed without
        // a pick.
        click(R.id.img_font_color);
        assertNull(text.getPaint().getShader());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.img_pattern);
        item(R.id.rcv_pattern, 3);
        // img_pattern_0 clears the pattern: no shader, black text, ptn_pos -1 and img_pattern_00
        // shown.
        click(R.id.img_pattern_0);
        assertNull(text.getPaint().getShader());
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(-1, PSI_Utill.ptn_pos);
        assertEquals(View.VISIBLE, view(R.id.img_pattern_00).getVisibility());

        click(R.id.img_bg);
        item(R.id.rcv_bg, 2);
        // Picking a background hides img_bg_00; img_bg_0 then sets a transparent ColorDrawable,
        // bg_pos -1 and shows it again.
        assertEquals(View.GONE, view(R.id.img_bg_00).getVisibility());
        click(R.id.img_bg_0);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(-1, PSI_Utill.bg_pos);
        assertEquals(View.VISIBLE, view(R.id.img_bg_00).getVisibility());
    }

    private void type(String words) {
        // Takes the latest dialog, which must be the add-text one.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_add)).setText(words);
        add.findViewById(R.id.img_ok).performClick();
        idle(100);
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(100);
    }

    /** Taps the position-th cell of a tool's list. */
    private void item(int list, int position) {
        ((RecyclerView) view(list)).getChildAt(position).performClick();
        idle(100);
    }

    /** The clickable view painted in the given colour (a colour picker swatch). */
    private static View find(View view, int color) {
        // Depth-first: a view is checked before its children and the first match in child order
        // wins; null when nothing matches.
        if (view.isClickable() && view.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), color);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms and runs what falls due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
