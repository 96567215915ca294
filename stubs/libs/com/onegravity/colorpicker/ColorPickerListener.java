// Stand-in for the 1gravity colour picker's ColorPickerListener (com.onegravity.colorpicker).
package com.onegravity.colorpicker;

public interface ColorPickerListener {
    void onColorChanged(int color);

    void onDialogClosing();
}
