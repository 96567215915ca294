// Stand-in for the 1gravity colour picker's ColorPickerDialog (com.onegravity.colorpicker): a few colour
// swatches and, when asked, an opacity bar; every pick goes to the listener registered for the dialog's id.
package com.onegravity.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog {
    private static final int[] SWATCHES = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, 0xFF9C27B0};
    private static int lastId;

    private final Activity activity;
    private final boolean useOpacityBar;
    private int color;
    private View preview;

    public ColorPickerDialog(Activity activity, int initialColor, boolean useOpacityBar) {
        this.activity = activity;
        this.color = initialColor;
        this.useOpacityBar = useOpacityBar;
    }

    /** Shows the picker and returns its id, for SetColorPickerListenerEvent.setListener. */
    public int show() {
        final int id = ++lastId;
        int size = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new View(activity);
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout row = new LinearLayout(activity);
        // Eight fixed swatches stand in for the 1gravity picker's colour wheel; a swatch replaces
        // only the RGB bits and keeps the current alpha.
        for (final int swatch : SWATCHES) {
            View view = new View(activity);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick((color & 0xFF000000) | (swatch & 0x00FFFFFF), id);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(2, 8, 2, 8);
            row.addView(view, params);
        }
        content.addView(row);
        if (useOpacityBar) {
            SeekBar opacity = new SeekBar(activity);
            opacity.setMax(255);
            opacity.setProgress(Color.alpha(color));
            opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        pick((progress << 24) | (color & 0x00FFFFFF), id);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(opacity);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ColorPickerListener listener = SetColorPickerListenerEvent.listeners.remove(id);
                if (listener != null) {
                    listener.onDialogClosing();
                }
            }
        });
        dialog.show();
        return id;
    }

    private void pick(int newColor, int id) {
        color = newColor;
        preview.setBackgroundColor(color);
        ColorPickerListener listener = SetColorPickerListenerEvent.listeners.get(id);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
