/*
 * Text overlay for the bitmap made by PSI_Edit_Text, drawn and moved by PSI_BaseSticker; it passes
 * the base's delete and touch callbacks on to its own OperationListener, which must be set before
 * any touch arrives.
 */
package com.zaldevex.sticker;

import android.content.Context;

/**
 * Movable, scalable and rotatable overlay for the text bitmap made by PSI_Edit_Text.
 */
public class PSI_TextSticker extends PSI_BaseSticker {

    private OperationListener operationListener;

    public PSI_TextSticker(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDeleteTouched() {
        // The view is not removed here; only the listener is told.
        operationListener.onDeleteClick();
    }

    @Override
    protected void onStickerTouched() {
        operationListener.onEdit(this);
        operationListener.onTop(this);
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(PSI_TextSticker stickerView);

        void onTop(PSI_TextSticker stickerView);
    }
}
