package com.zaldevex.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shared part of PSI_StickerView and PSI_TextSticker: a view as large as the overlay layer that
 * draws one bitmap through its own matrix. A drag on the bitmap moves it; in edit mode a frame is
 * drawn with a delete handle (X, top-left corner) and a scale/rotate handle (R, bottom-right
 * corner). Touches outside the bitmap and the handles are left for the views below.
 */
public abstract class PSI_BaseSticker extends View {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE_SCALE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private boolean inEdit;
    private int mode = NONE;
    private float lastX, lastY, centerX, centerY, startDistance, startAngle;
    private final float handleRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PSI_BaseSticker(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setFakeBoldText(true);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(handleRadius);
    }

    /**
     * Tells the owner's listener that the delete handle was touched.
     */
    protected abstract void onDeleteTouched();

    /**
     * Tells the owner's listener that this sticker was touched (onEdit, then onTop).
     */
    protected abstract void onStickerTouched();

    public void setStickerBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Shows or hides the frame and handles. The Done snapshot is taken after setInEdit(false).
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * On the first layout the bitmap is centred, shrunk to fit if it is larger than the view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw == 0 && oldh == 0 && bitmap != null) {
            float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners();
            canvas.drawLine(c[0], c[1], c[2], c[3], framePaint);
            canvas.drawLine(c[2], c[3], c[4], c[5], framePaint);
            canvas.drawLine(c[4], c[5], c[6], c[7], framePaint);
            canvas.drawLine(c[6], c[7], c[0], c[1], framePaint);
            drawHandle(canvas, c[0], c[1], 0xFFE53935, "X");
            drawHandle(canvas, c[4], c[5], 0xFF1E88E5, "R");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String letter) {
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        canvas.drawText(letter, x, y - (letterPaint.descent() + letterPaint.ascent()) / 2f, letterPaint);
    }

    /**
     * The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] c = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(c);
        return c;
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    mode = NONE;
                    onDeleteTouched();
                    return true;
                }
                if (inEdit && onHandle(x, y, c[4], c[5])) {
                    // Scale and rotation follow the handle's distance and angle from the centre.
                    mode = ROTATE_SCALE;
                    savedMatrix.set(matrix);
                    centerX = (c[0] + c[4]) / 2f;
                    centerY = (c[1] + c[5]) / 2f;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    return true;
                }
                if (!onBitmap(x, y)) {
                    return false;
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                bringToFront();
                onStickerTouched();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == ROTATE_SCALE) {
                    // The floor keeps the two handles from meeting over the centre.
                    float distance = Math.max((float) Math.hypot(x - centerX, y - centerY), 2 * handleRadius);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    matrix.set(savedMatrix);
                    matrix.postScale(distance / startDistance, distance / startDistance, centerX, centerY);
                    matrix.postRotate(angle - startAngle, centerX, centerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        return true;
    }
}
