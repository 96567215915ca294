// Stand-in for the 1gravity colour picker's SetColorPickerListenerEvent (com.onegravity.colorpicker): ties a
// listener to an open picker by its dialog id.
package com.onegravity.colorpicker;

import java.util.HashMap;
import java.util.Map;

public class SetColorPickerListenerEvent {
    static final Map<Integer, ColorPickerListener> listeners = new HashMap<>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        listeners.put(dialogId, listener);
    }
}
