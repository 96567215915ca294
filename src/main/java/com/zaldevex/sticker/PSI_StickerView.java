/*
 * Emoji sticker overlay whose drawing and gestures all come from PSI_BaseSticker; it only passes
 * the base's delete and touch callbacks on to an OperationListener, which must be set before any
 * touch reaches the sticker.
 */
package com.zaldevex.sticker;

import android.content.Context;

/**
 * Movable, scalable and rotatable overlay for an emoji sticker chosen in PSI_Stickers.
 */
public class PSI_StickerView extends PSI_BaseSticker {

    private OperationListener operationListener;

    public PSI_StickerView(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDeleteTouched() {
        operationListener.onDeleteClick();
    }

    @Override
    protected void onStickerTouched() {
        // By now the base has already brought this view to the front; the listener hears onEdit
        // first, then onTop.
        operationListener.onEdit(this);
        operationListener.onTop(this);
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(PSI_StickerView stickerView);

        void onTop(PSI_StickerView stickerView);
    }
}
