/*
 * An Android activity that lets the user type a caption, style it, and return it as a bitmap to
 * whatever started it. Text enters through the dialog built by addText and is kept in the text
 * field, which later handlers reuse to refresh tv_text after changing its paint. The bottom icons
 * call hidePanels and then show one option panel; almost every action first requires tv_text to be
 * non-empty. Styling is applied directly to tv_text, and the selection state is shared through the
 * static fields PSI_Utill.blur, ptn_pos and bg_pos. Tapping done may show an interstitial, then
 * makeSticker draws tv_text into the static textSticker and finishes with RESULT_OK; both back
 * paths clear the selection state and finish with RESULT_CANCELED.
 */
package com.elvovik.mypicstatus;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.onegravity.colorpicker.ColorPickerDialog;
import com.onegravity.colorpicker.ColorPickerListener;
import com.onegravity.colorpicker.SetColorPickerListenerEvent;
import com.zaldevex.adapter.PSI_BG_Adapter;
import com.zaldevex.adapter.PSI_FontStyle_Adapter;
import com.zaldevex.adapter.PSI_Pattern_Adapter;

import java.io.IOException;
import java.util.ArrayList;

public class PSI_Edit_Text extends AppCompatActivity {

    ImageView img_add, img_done, img_blur, img_back, img_font_color, img_bg, img_shadow, img_font_style, img_pattern, img_size,
            img_pattern_0, img_pattern_00, img_bg_0, img_bg_00, img_normal, img_outer, img_solid, img_inner;

    TextView tv_text;

    RecyclerView rcv_bg, rcv_pattern, rcv_font_style;

    /**
     * Input dialog for the caption, replaced by a new Dialog on every addText call and dismissed
     * from the back handlers, onPause and onDestroy.
     */
    Dialog d_add;

    /**
     * Last caption confirmed in the dialog; handlers call setText(text) after changing the paint
     * so tv_text re-renders with the new shader, filter or color.
     */
    String text;

    /**
     * Index into font_list of the font applied most recently by setFontStyle.
     */
    int style = 0;

    /**
     * Starting color passed to the color picker; onColorChanged overwrites it, so the next opening
     * begins from the last chosen color.
     */
    private int mTextColor = 0x88000088;
    /**
     * Id returned by ColorPickerDialog.show(), used to register the listener; set back to -1 when
     * the dialog closes.
     */
    private int mDialogId = -1;

    /**
     * Mirrors the shadow seek bar's progress so applyFilter can rebuild the same shadow when the
     * NORMAL option is picked; zeroed when any other blur style is applied.
     */
    int shadow_pro = 0;

    /**
     * Static so the rendered caption bitmap remains reachable after this activity finishes; it is
     * assigned just before setResult(RESULT_OK).
     */
    public static Bitmap textSticker;

    /**
     * Screen size in pixels, used as the scale for every size set below against a 1080 by 1920
     * reference layout.
     */
    int screenheight, screenwidth;

    PSI_Pattern_Adapter ptn_adapter;
    PSI_BG_Adapter bg_adapter;

    RelativeLayout relative_size, relative_shadow, relative_blur, relative_bg, relative_pattern, relative_style, relative_bottom,
            relative_work, relative_text;

    LinearLayout layout_normal, layout_solid, layout_outer, layout_inner, layout_text, layout_blur;

    SeekBar seekBar_shadow, seekBar_size;

    DisplayMetrics metrics;
    InterstitialAd interstitialAd;

    /**
     * File names under the assets folder "fonts"; setFontStyle indexes this array by position.
     */
    String[] font_list;

    /**
     * Full-size pattern bitmaps decoded once by getPattern, in the same order as pattern_arr.
     */
    ArrayList<Bitmap> pattern_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.psi_activity_edit);
        // Sizes below are computed as screen pixels times a design value divided by 1080 for
        // widths or 1920 for heights, using integer division that truncates.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Loading starts here, asynchronously, so that by the time done is tapped the ad may
        // already be loaded.
        loadInterstitial();

        rcv_font_style = findViewById(R.id.rcv_style);

        rcv_bg = findViewById(R.id.rcv_bg);
        rcv_pattern = findViewById(R.id.rcv_pattern);

        layout_text = findViewById(R.id.layout_text);
        layout_blur = findViewById(R.id.layout_blur);
        layout_normal = findViewById(R.id.layout_normal);
        layout_outer = findViewById(R.id.layout_outer);
        layout_solid = findViewById(R.id.layout_solid);
        layout_inner = findViewById(R.id.layout_inner);
        seekBar_shadow = findViewById(R.id.seekbar_shadow);
        seekBar_size = findViewById(R.id.seekbar_size);
        tv_text = findViewById(R.id.tv_text);

        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        img_blur = findViewById(R.id.img_blur);

        img_add = findViewById(R.id.img_add);
        img_pattern = findViewById(R.id.img_pattern);
        img_font_color = findViewById(R.id.img_font_color);
        img_font_style = findViewById(R.id.img_font_style);
        img_shadow = findViewById(R.id.img_shadow);
        img_size = findViewById(R.id.img_font_size);
        img_bg = findViewById(R.id.img_bg);
        img_pattern_0 = findViewById(R.id.img_pattern_0);
        img_pattern_00 = findViewById(R.id.img_pattern_00);
        img_bg_0 = findViewById(R.id.img_bg_0);
        img_bg_00 = findViewById(R.id.img_bg_00);
        relative_bottom = findViewById(R.id.relative_bottom);
        relative_work = findViewById(R.id.relative_work);
        relative_text = findViewById(R.id.relative_text);
        relative_size = findViewById(R.id.relative_size);
        relative_style = findViewById(R.id.relative_style);
        relative_blur = findViewById(R.id.relative_blur);
        relative_bg = findViewById(R.id.relative_bg);
        relative_pattern = findViewById(R.id.relative_pattern);
        relative_shadow = findViewById(R.id.relative_shadow);
        img_normal = findViewById(R.id.img_normal);
        img_inner = findViewById(R.id.img_inner);
        img_outer = findViewById(R.id.img_outer);
        img_solid = findViewById(R.id.img_solid);

        // Example on a 720 by 1280 screen: width 720*60/1080 = 40 and height 1280*60/1920 = 40
        // pixels; the same params object is applied to both back and done.
        LinearLayout.LayoutParams lp_icon = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        lp_icon.width = screenwidth * 60 / 1080;
        lp_icon.height = screenheight * 60 / 1920;
        img_back.setLayoutParams(lp_icon);
        img_done.setLayoutParams(lp_icon);

        RelativeLayout.LayoutParams lp_relative_work = (RelativeLayout.LayoutParams) relative_work.getLayoutParams();
        // 1080/1080 makes the width the full screen width; the height is 220/1920 of the screen
        // height.
        lp_relative_work.width = screenwidth * 1080 / 1080;
        lp_relative_work.height = screenheight * 220 / 1920;
        lp_relative_work.addRule(RelativeLayout.CENTER_IN_PARENT);
        relative_work.setLayoutParams(lp_relative_work);

        RelativeLayout.LayoutParams lp_relative_text = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        lp_relative_text.width = screenwidth * 1080 / 1080;
        lp_relative_text.height = screenheight * 1073 / 1920;
        relative_text.setLayoutParams(lp_relative_text);

        RelativeLayout.LayoutParams lp_layout_text = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
        lp_layout_text.width = screenwidth * 1080 / 1080;
        lp_layout_text.height = screenheight * 1106 / 1920;
        lp_layout_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_text.setLayoutParams(lp_layout_text);

        RelativeLayout.LayoutParams lp_layout_blur = (RelativeLayout.LayoutParams) layout_blur.getLayoutParams();
        lp_layout_blur.width = screenwidth * 1080 / 1080;
        lp_layout_blur.height = screenheight * 220 / 1920;
        // Horizontal margins of 90/1080 of the width on each side; on a 1080-wide screen that is
        // 90 pixels.
        lp_layout_blur.setMargins(screenwidth * 90 / 1080, 0, screenwidth * 90 / 1080, 0);
        lp_layout_blur.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_blur.setLayoutParams(lp_layout_blur);

        // One params object sized 154 by 160 reference units is assigned to all eight tool icons.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_font_color.getLayoutParams();
        lp.width = screenwidth * 154 / 1080;
        lp.height = screenheight * 160 / 1920;
        img_font_color.setLayoutParams(lp);
        img_shadow.setLayoutParams(lp);
        img_font_style.setLayoutParams(lp);
        img_size.setLayoutParams(lp);
        img_blur.setLayoutParams(lp);
        img_bg.setLayoutParams(lp);
        img_add.setLayoutParams(lp);
        img_pattern.setLayoutParams(lp);

        // The four radio icons in the blur panel get 51 by 51 reference units and are centered.
        LinearLayout.LayoutParams lp_img_blur = (LinearLayout.LayoutParams) img_normal.getLayoutParams();
        lp_img_blur.width = screenwidth * 51 / 1080;
        lp_img_blur.height = screenheight * 51 / 1920;
        lp_img_blur.gravity = Gravity.CENTER;
        img_normal.setLayoutParams(lp_img_blur);
        img_inner.setLayoutParams(lp_img_blur);
        img_outer.setLayoutParams(lp_img_blur);
        img_solid.setLayoutParams(lp_img_blur);

        // Size of the "none" tiles that clear a pattern or background.
        RelativeLayout.LayoutParams lp_img_pattern_0 = (RelativeLayout.LayoutParams) img_pattern_0.getLayoutParams();
        lp_img_pattern_0.width = screenwidth * 160 / 1080;
        lp_img_pattern_0.height = screenheight * 155 / 1920;
        lp_img_pattern_0.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_pattern_0.setLayoutParams(lp_img_pattern_0);
        img_bg_0.setLayoutParams(lp_img_pattern_0);

        // Slightly larger marker over the "none" tiles (168 by 163 versus 160 by 155); setPattern
        // and setBG hide it, while the clear actions and back paths show it again.
        RelativeLayout.LayoutParams lp_img_pattern_00 = (RelativeLayout.LayoutParams) img_pattern_00.getLayoutParams();
        lp_img_pattern_00.width = screenwidth * 168 / 1080;
        lp_img_pattern_00.height = screenheight * 163 / 1920;
        lp_img_pattern_00.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_pattern_00.setLayoutParams(lp_img_pattern_00);
        img_bg_00.setLayoutParams(lp_img_pattern_00);

        // The bar runs from 0 to 40, but the size listener below never lets it stay under 25,
        // which matches the starting size of 25 sp.
        seekBar_size.setMax(40);
        seekBar_size.setProgress(25);
        tv_text.setTextSize(25);

        // Opens the text dialog at once so a caption can be entered before any styling.
        addText();

        // Decodes every pattern bitmap now so setPattern can build a shader straight from a list
        // index.
        getPattern();
        // font style ...
        try {
            // If listing the folder throws, the exception is swallowed and font_list stays null.
            font_list = getAssets().list("fonts");
        } catch (IOException e) {
        }

        // The font-style panel is the one open when the screen first appears.
        relative_style.setVisibility(View.VISIBLE);

        PSI_FontStyle_Adapter ftAdapter = new PSI_FontStyle_Adapter(PSI_Edit_Text.this, font_list);
        rcv_font_style.setAdapter(ftAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(PSI_Edit_Text.this, LinearLayoutManager.HORIZONTAL, false);
        rcv_font_style.setLayoutManager(layoutManager);

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so this branch catches a caption
                // with no characters.
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    // When an ad is ready, the listener is attached before show() so the sticker
                    // is made once the ad is closed; otherwise the sticker is made at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                makeSticker();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        makeSticker();
                    }
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared selection indexes to -1 and refreshes any adapters that exist
                // so they redraw with no item selected; the adapters are null until their panels
                // have been opened.
                PSI_Utill.ptn_pos = -1;
                PSI_Utill.bg_pos = -1;
                if (bg_adapter != null) {
                    bg_adapter.notifyDataSetChanged();
                }
                if (ptn_adapter != null) {
                    ptn_adapter.notifyDataSetChanged();
                }
                img_pattern_00.setVisibility(View.VISIBLE);
                img_bg_00.setVisibility(View.VISIBLE);
                // Closes the input dialog before finishing so its window does not outlive the
                // activity.
                if (d_add != null && d_add.isShowing()) {
                    d_add.dismiss();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        img_pattern_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the pattern drops the shader, re-sets the text so it redraws, and falls
                // back to black, because while a shader is set it takes the place of the paint
                // color.
                PSI_Utill.ptn_pos = -1;
                ptn_adapter.notifyDataSetChanged();
                img_pattern_00.setVisibility(View.VISIBLE);
                tv_text.getPaint().setShader(null);
                tv_text.setText(text);
                tv_text.setTextColor(Color.BLACK);
            }
        });

        img_bg_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selected background index and makes the text view's background
                // transparent again.
                PSI_Utill.bg_pos = -1;
                bg_adapter.notifyDataSetChanged();
                img_bg_00.setVisibility(View.VISIBLE);
                tv_text.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        seekBar_shadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shadow_pro = progress;
                // Maps progress to a black shadow: 0 removes it, 1 to 49 gives radius 10 shifted
                // 15 pixels down, exactly 50 gives a radius 15 glow with no offset, and above 50
                // gives radius 10 shifted 15 pixels up. Example: progress 30 gives
                // setShadowLayer(10, 0, 15, BLACK).
                if (progress == 0) {
                    tv_text.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                } else if (progress < 50) {
                    tv_text.setShadowLayer(10, 0, 15, Color.BLACK);
                } else if (progress > 50) {
                    tv_text.setShadowLayer(10, 0, -15, Color.BLACK);
                } else if (progress == 50) {
                    tv_text.setShadowLayer(15, 0, 0, Color.BLACK);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A blur mask and a shadow are kept exclusive: once the user starts dragging the
                // shadow bar, any active blur style (codes 1 to 3) is cleared and the code goes
                // back to 0.
                if (PSI_Utill.blur != 0) {
                    PSI_Utill.blur = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        tv_text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                    tv_text.getPaint().setMaskFilter(null);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values of 26 to 40 are applied as sp sizes; anything at or below 25 snaps the
                // bar back to 25. Example: dragging to 10 calls setProgress(25), and that call
                // enters this same branch again with 25.
                if (progress > 25) {
                    tv_text.setTextSize(progress);
                } else {
                    seekBar_size.setProgress(25);
                    tv_text.setTextSize(25);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        layout_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    // Blur codes stored in PSI_Utill.blur are 0 for NORMAL (no mask), 1 for SOLID,
                    // 2 for OUTER and 3 for INNER; the img_blur handler reads them to restore the
                    // radio icons.
                    PSI_Utill.blur = 0;
                    // Each radio row applies its filter and then marks only its own icon as
                    // pressed.
                    applyFilter(tv_text, BlurMaskFilter.Blur.NORMAL);
                    img_normal.setImageResource(R.drawable.radio_press);
                    img_outer.setImageResource(R.drawable.radio_unpress);
                    img_solid.setImageResource(R.drawable.radio_unpress);
                    img_inner.setImageResource(R.drawable.radio_unpress);
                }
            }
        });

        layout_outer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    PSI_Utill.blur = 2;
                    applyFilter(tv_text, BlurMaskFilter.Blur.OUTER);
                    img_normal.setImageResource(R.drawable.radio_unpress);
                    img_outer.setImageResource(R.drawable.radio_press);
                    img_solid.setImageResource(R.drawable.radio_unpress);
                    img_inner.setImageResource(R.drawable.radio_unpress);
                }
            }
        });

        layout_solid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    PSI_Utill.blur = 1;
                    applyFilter(tv_text, BlurMaskFilter.Blur.SOLID);
                    img_normal.setImageResource(R.drawable.radio_unpress);
                    img_outer.setImageResource(R.drawable.radio_unpress);
                    img_solid.setImageResource(R.drawable.radio_press);
                    img_inner.setImageResource(R.drawable.radio_unpress);
                }
            }
        });

        layout_inner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    PSI_Utill.blur = 3;
                    applyFilter(tv_text, BlurMaskFilter.Blur.INNER);
                    img_normal.setImageResource(R.drawable.radio_unpress);
                    img_outer.setImageResource(R.drawable.radio_unpress);
                    img_solid.setImageResource(R.drawable.radio_unpress);
                    img_inner.setImageResource(R.drawable.radio_press);
                }
            }
        });

        img_font_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    Log.e("color", "click");
                    // The pattern shader is removed and the color reset before the picker opens;
                    // otherwise a shader left on the paint would hide any color chosen.
                    tv_text.getPaint().setShader(null);
                    tv_text.setText(text);
                    tv_text.setTextColor(Color.BLACK);
                    // show() returns an id that the static SetColorPickerListenerEvent uses to
                    // link the listener to this dialog.
                    mDialogId = new ColorPickerDialog(PSI_Edit_Text.this, mTextColor, true).show();
                    SetColorPickerListenerEvent.setListener(mDialogId, new ColorPickerListener() {
                        @Override
                        public void onDialogClosing() {
                            mDialogId = -1;
                        }

                        @Override
                        public void onColorChanged(int color) {
                            // Each color change is applied live to tv_text and remembered as the
                            // picker's next starting color.
                            mTextColor = color;
                            tv_text.setTextColor(mTextColor);
                        }
                    });
                }
            }
        });

        img_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    relative_shadow.setVisibility(View.VISIBLE);
                }
            }
        });

        img_font_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    relative_style.setVisibility(View.VISIBLE);
                    // The font adapter and layout manager are built again every time the panel is
                    // opened.
                    PSI_FontStyle_Adapter ftAdapter = new PSI_FontStyle_Adapter(PSI_Edit_Text.this, font_list);
                    rcv_font_style.setAdapter(ftAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PSI_Edit_Text.this, LinearLayoutManager.HORIZONTAL, false);
                    rcv_font_style.setLayoutManager(layoutManager);
                }
            }
        });

        img_blur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();

                } else {
                    hidePanels();
                    relative_blur.setVisibility(View.VISIBLE);

                    // Restores the radio icons from the shared blur code, so the panel shows the
                    // style that is active now, including after a shadow drag has reset it to 0.
                    if (PSI_Utill.blur == 0) {
                        img_normal.setImageResource(R.drawable.radio_press);
                        img_outer.setImageResource(R.drawable.radio_unpress);
                        img_solid.setImageResource(R.drawable.radio_unpress);
                        img_inner.setImageResource(R.drawable.radio_unpress);
                    } else if (PSI_Utill.blur == 1) {
                        img_normal.setImageResource(R.drawable.radio_unpress);
                        img_outer.setImageResource(R.drawable.radio_unpress);
                        img_solid.setImageResource(R.drawable.radio_press);
                        img_inner.setImageResource(R.drawable.radio_unpress);
                    } else if (PSI_Utill.blur == 2) {
                        img_normal.setImageResource(R.drawable.radio_unpress);
                        img_outer.setImageResource(R.drawable.radio_press);
                        img_solid.setImageResource(R.drawable.radio_unpress);
                        img_inner.setImageResource(R.drawable.radio_unpress);
                    } else if (PSI_Utill.blur == 3) {
                        img_normal.setImageResource(R.drawable.radio_unpress);
                        img_outer.setImageResource(R.drawable.radio_unpress);
                        img_solid.setImageResource(R.drawable.radio_unpress);
                        img_inner.setImageResource(R.drawable.radio_press);
                    }
                }
            }
        });

        img_pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    relative_pattern.setVisibility(View.VISIBLE);

                    // The adapter is given the thumbnail ids; the position it reports maps to the
                    // same index in pattern_arr and pattern_list.
                    ptn_adapter = new PSI_Pattern_Adapter(PSI_Edit_Text.this, ic_pattern_arr);
                    rcv_pattern.setAdapter(ptn_adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PSI_Edit_Text.this, LinearLayoutManager.HORIZONTAL, false);
                    rcv_pattern.setLayoutManager(layoutManager);
                }
            }
        });

        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    relative_bg.setVisibility(View.VISIBLE);
                    // The adapter gets the thumbnail ids in ic_bg_arr, while setBG applies bg_arr
                    // at the same position, so the two arrays must keep the same order and length.
                    bg_adapter = new PSI_BG_Adapter(PSI_Edit_Text.this, ic_bg_arr);
                    rcv_bg.setAdapter(bg_adapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(PSI_Edit_Text.this, LinearLayoutManager.HORIZONTAL, false);
                    rcv_bg.setLayoutManager(layoutManager);
                }
            }
        });

        img_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_text.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    hidePanels();
                    relative_size.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Renders the caption view as it looks now into a bitmap of its current on-screen size and
     * returns it to the caller.
     */
    public void makeSticker() {
        tv_text.clearComposingText();
        int height = tv_text.getHeight();
        int width = tv_text.getWidth();
        LinearLayout.LayoutParams layout_param = (LinearLayout.LayoutParams) tv_text.getLayoutParams();
        // Fixes the layout params to the measured size so the view keeps that size during the
        // layout call below.
        layout_param.width = width;
        layout_param.height = height;
        tv_text.setLayoutParams(layout_param);
        // ARGB_8888 keeps transparency around the glyphs; createBitmap throws if the view has zero
        // width or height, which happens if it has not been laid out yet.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at the origin so that draw() paints into the bitmap from its top-left
        // corner.
        tv_text.layout(0, 0, width, height);
        tv_text.draw(c);
        if (b != null) {
            // The result carries no data; the bitmap is passed through the static textSticker
            // field instead.
            textSticker = b;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Full-size pattern images, 13 entries, decoded by getPattern in this order.
     */
    int[] pattern_arr = {R.drawable.pattern_00, R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03,
            R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07,
            R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10, R.drawable.pattern_11,
            R.drawable.pattern_12,};

    /**
     * Pattern thumbnails for the picker list, 13 entries, in the same order as pattern_arr.
     */
    int[] ic_pattern_arr = {R.drawable.ic_pattern_00, R.drawable.ic_pattern_01, R.drawable.ic_pattern_02,
            R.drawable.ic_pattern_03, R.drawable.ic_pattern_04, R.drawable.ic_pattern_05, R.drawable.ic_pattern_06,
            R.drawable.ic_pattern_07, R.drawable.ic_pattern_08, R.drawable.ic_pattern_09, R.drawable.ic_pattern_10,
            R.drawable.ic_pattern_11, R.drawable.ic_pattern_12,};

    /**
     * Background drawables applied by setBG, 10 entries.
     */
    int[] bg_arr = {R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9,};

    /**
     * Background thumbnails for the picker list, 10 entries, matching bg_arr index by index.
     */
    int[] ic_bg_arr = {R.drawable.ic_bg_0, R.drawable.ic_bg_1, R.drawable.ic_bg_2, R.drawable.ic_bg_3, R.drawable.ic_bg_4,
            R.drawable.ic_bg_5, R.drawable.ic_bg_6, R.drawable.ic_bg_7, R.drawable.ic_bg_8, R.drawable.ic_bg_9,};

    /**
     * Hides all six option panels; each tool handler calls this before showing the one it owns, so
     * only one panel is visible at a time.
     */
    public void hidePanels() {
        relative_size.setVisibility(View.GONE);
        relative_style.setVisibility(View.GONE);
        relative_bg.setVisibility(View.GONE);
        relative_shadow.setVisibility(View.GONE);
        relative_blur.setVisibility(View.GONE);
        relative_pattern.setVisibility(View.GONE);
    }

    /**
     * With NORMAL the mask filter is removed and the shadow is rebuilt from shadow_pro; with
     * SOLID, OUTER or INNER the shadow is removed and a blur mask is set whose radius depends on
     * the text size.
     */
    private void applyFilter(TextView textView, BlurMaskFilter.Blur blur) {
        if (blur == BlurMaskFilter.Blur.NORMAL) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The view is switched to a software layer before its paint's mask filter is
                // changed, so the filter is drawn through software rendering.
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            textView.getPaint().setMaskFilter(null);

            // Uses the same mapping as the shadow bar, so picking NORMAL brings back the shadow
            // that was set before a blur style cleared it.
            if (shadow_pro != 0) {
                if (shadow_pro == 0) {
                    textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                } else if (shadow_pro < 50) {
                    textView.setShadowLayer(10, 0, 15, Color.BLACK);
                } else if (shadow_pro > 50) {
                    textView.setShadowLayer(10, 0, -15, Color.BLACK);
                } else if (shadow_pro == 50) {
                    textView.setShadowLayer(15, 0, 0, Color.BLACK);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Zeroing shadow_pro means a later switch back to NORMAL restores no shadow until the
            // bar is moved again.
            shadow_pro = 0;
            textView.setText(text);
            textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

            // getTextSize() is in pixels. Example: 30 sp on a density-3 screen is 90 px, so the
            // radius is 9.
            float radius = textView.getTextSize() / 10;
            BlurMaskFilter filter = new BlurMaskFilter(radius, blur);
            textView.getPaint().setMaskFilter(filter);
        }

    }

    /**
     * Applies the font at position pos in font_list, loading the file from assets at
     * "fonts/<name>"; it does nothing but show a message while the caption is empty.
     */
    public void setFontStyle(int pos) {
        if (tv_text.getText().toString().matches("")) {
            Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
        } else {
            style = pos;
            String fontName = font_list[style];
            String fontPath = "fonts/" + fontName;

            // Loading Font Face
            Typeface tf = Typeface.createFromAsset(this.getAssets(), fontPath);
            tv_text.setTypeface(tf);
        }
    }

    /**
     * Builds and shows a new caption dialog whose OK button stores the entered text and puts it
     * into tv_text; Cancel only closes it.
     */
    public void addText() {
        d_add = new Dialog(this);

        d_add.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent decor view lets the dialog's own layout supply the background.
        d_add.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // Touching outside or pressing back does not close it; only the OK and Cancel buttons do.
        d_add.setCancelable(false);
        d_add.setContentView(R.layout.psi_dialog_add_text);

        LinearLayout ln_t = d_add.findViewById(R.id.main);
        LinearLayout layout_bottom = d_add.findViewById(R.id.layout_bottom);
        ImageView img_ok = d_add.findViewById(R.id.img_ok);
        ImageView img_cancel = d_add.findViewById(R.id.img_cancel);
        final EditText et_add = d_add.findViewById(R.id.et_add);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) et_add.getLayoutParams();
        // Example on a 720 by 1280 screen: the input field is 720*700/1080 = 466 by 1280*148/1920
        // = 98 pixels.
        layoutParams.width = screenwidth * 700 / 1080;
        layoutParams.height = screenheight * 148 / 1920;
        layoutParams.gravity = Gravity.CENTER;
        et_add.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams_bottom = (LinearLayout.LayoutParams) img_cancel.getLayoutParams();
        layoutParams_bottom.width = screenwidth * 320 / 1080;
        layoutParams_bottom.height = screenheight * 108 / 1920;
        layoutParams_bottom.gravity = Gravity.CENTER;

        img_cancel.setLayoutParams(layoutParams_bottom);
        img_ok.setLayoutParams(layoutParams_bottom);

        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) ln_t.getLayoutParams();
        layoutParams1.width = screenwidth * 860 / 1080;
        layoutParams1.height = screenheight * 594 / 1920;
        layoutParams1.gravity = Gravity.CENTER;
        ln_t.setLayoutParams(layoutParams1);

        img_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry keeps the dialog open and shows a message, so text is only
                // replaced by a non-empty string.
                if (et_add.getText().toString().matches("")) {
                    Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
                } else {
                    d_add.dismiss();
                    // Stored in the field so later handlers can re-set the same string after
                    // changing the paint.
                    text = et_add.getText().toString();
                    tv_text.setText(text);
                }
            }
        });

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d_add.dismiss();
            }
        });

        d_add.show();
    }

    /**
     * Fills pattern_list by decoding each resource in pattern_arr, so list index i holds the image
     * for pattern_arr[i].
     */
    public void getPattern() {
        pattern_list = new ArrayList<>();
        pattern_list.clear();

        for (int i = 0; i < pattern_arr.length; i++) {
            pattern_list.add(BitmapFactory.decodeResource(getResources(), pattern_arr[i]));
        }
    }

    /**
     * Mirrors the back icon's handler: clears the shared selection indexes, refreshes the
     * adapters, restores the "none" markers, closes the dialog and finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PSI_Utill.ptn_pos = -1;
        PSI_Utill.bg_pos = -1;
        if (bg_adapter != null) {
            bg_adapter.notifyDataSetChanged();
        }
        if (ptn_adapter != null) {
            ptn_adapter.notifyDataSetChanged();
        }
        img_pattern_00.setVisibility(View.VISIBLE);
        img_bg_00.setVisibility(View.VISIBLE);
        if (d_add != null && d_add.isShowing()) {
            d_add.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Sets the full background drawable at position pos of bg_arr and hides the "none" marker;
     * img_bg_0 undoes this.
     */
    public void setBG(int pos) {

        if (tv_text.getText().toString().matches("")) {
            Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
        } else {
            img_bg_00.setVisibility(View.GONE);
            tv_text.setBackgroundResource(bg_arr[pos]);
        }
    }

    /**
     * Tiles the pattern bitmap at pos across the glyphs by installing a repeating BitmapShader on
     * the text paint, then re-sets the text so it redraws with the shader.
     */
    public void setPattern(int pos) {

        if (tv_text.getText().toString().matches("")) {
            Toast.makeText(PSI_Edit_Text.this, getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
        } else {
            img_pattern_00.setVisibility(View.GONE);
            // REPEAT in both directions repeats the bitmap to fill the text area, however big the
            // text is.
            BitmapShader shader = new BitmapShader(pattern_list.get(pos), Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            tv_text.getPaint().setShader(shader);
            tv_text.setText(text);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing so its window is not left attached to a destroyed
        // activity.
        super.onDestroy();

        if (d_add != null && d_add.isShowing()) {
            d_add.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The input dialog is closed whenever the activity leaves the foreground, so any text
        // typed but not confirmed is dropped.
        super.onPause();
        if (d_add != null && d_add.isShowing()) {
            d_add.dismiss();
        }
    }

    /**
     * Creates the interstitial for the done action and starts loading it with a request built by
     * ConsentSDK; the done handler checks isLoaded() to choose whether to show it.
     */
    private void loadInterstitial() {
        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_textDone_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
