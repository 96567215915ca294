// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper): shows a bitmap
// fit-centre under a crop rectangle that can be dragged (move) or resized by a corner.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {
    private Bitmap bitmap;
    /** The crop rectangle in bitmap pixels. */
    private final RectF crop = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float scale;
    private float lastX, lastY;
    /** -1 when moving the rectangle, 0..3 for the corner being dragged (TL, TR, BR, BL). */
    private int corner;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            // The rectangle starts as the whole bitmap, while Android Image Cropper's default
            // window is inset from the image edges by a padding ratio, so a crop taken before any
            // drag differs between the two.
            crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** The rectangle's pixels from the source bitmap (the whole image until the rectangle is changed). */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int right = Math.min(bitmap.getWidth(), Math.round(crop.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(crop.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private void updateMatrix() {
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(frame, crop);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        updateMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = new RectF();
                matrix.mapRect(frame, crop);
                float[] xs = {frame.left, frame.right, frame.right, frame.left};
                float[] ys = {frame.top, frame.top, frame.bottom, frame.bottom};
                float reach = 24 * getResources().getDisplayMetrics().density;
                corner = -1;
                // Only the four corners resize here, where Android Image Cropper also resizes by
                // each edge; a touch elsewhere inside the rectangle moves it.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(event.getX() - xs[i]) <= reach && Math.abs(event.getY() - ys[i]) <= reach) {
                        corner = i;
                    }
                }
                if (corner == -1 && !frame.contains(event.getX(), event.getY())) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                float w = bitmap.getWidth(), h = bitmap.getHeight();
                float min = Math.min(Math.min(w, h), 48 * getResources().getDisplayMetrics().density / scale);
                if (corner == -1) {
                    dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    if (corner == 0 || corner == 3) {
                        crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
                    } else {
                        crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
                    }
                    if (corner == 0 || corner == 1) {
                        crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
                    } else {
                        crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
                    }
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
