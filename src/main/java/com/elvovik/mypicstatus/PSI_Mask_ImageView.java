/*
 * Shows a bitmap cut to the shape of a mask bitmap and lets the user drag and pinch-zoom the
 * picture beneath the fixed mask. The image and mask come either from the image and mask XML
 * attributes or from setImages. Each touch event ends by redrawing originalImage through the
 * shared matrix into image, then masking it again with applyMask; the masked result is displayed
 * and returned by getBitmap. matrix holds the whole transform. savedMatrix, start, mid and oldDist
 * hold the state at gesture start, and each move applies its change to that state.
 */
package com.elvovik.mypicstatus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PSI_Mask_ImageView extends ImageView implements View.OnTouchListener {
    public static final int[] ATTRS = new int[]{R.attr.frame, R.attr.image, R.attr.mask};
    TypedArray attributes;
    int imageResId = 0;
    int maskResId = 0;
    int droidResId = 0;
    boolean hasFrame = false;
    Bitmap image, originalImage, mask;
    private Bitmap maskedBitmap;
    boolean transformationEnabled = false;
    float[] corners = null;
    public  static Paint paint2;

    public PSI_Mask_ImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        attributes = getContext().obtainStyledAttributes(attributeSet, ATTRS, 0, 0);
        // Indexes 1 and 2 follow the order of ATTRS, giving the image and mask resources; 0 means
        // the attribute is absent.
        imageResId = attributes.getResourceId(1, 0);
        maskResId = attributes.getResourceId(2, 0);
        // Masking from XML happens only when both image and mask are given; otherwise setImages
        // supplies them, and with them the touch handling that masks them again.
        if (imageResId != 0 && maskResId != 0) {
            image = BitmapFactory.decodeResource(getResources(), imageResId);
            originalImage = image;
            mask = BitmapFactory.decodeResource(getResources(), maskResId);
            applyMask();
            setOnTouchListener(this);
        }
        attributes.recycle();
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0. With pointer 0 at (100,100) and
     * pointer 1 at (0,0), atan2(100,100) gives 45 degrees. Needs two pointers.
     */
    private float computeAngle(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * The result has the mask's size, with image drawn at its top-left corner. DST_IN keeps image
     * pixels only where the mask is opaque, weighted by the mask's alpha, so areas outside the
     * mask become transparent. Both image and mask must be non-null.
     */
    private void applyMask() {
        Bitmap masked = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(image, 0.0f, 0.0f, null);
        canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        if (transformationEnabled && corners != null) {
            paint2 = new Paint();
        }
        setImageBitmap(masked);
        maskedBitmap = masked;
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    private float rotationAngle = 0;
    private float angleOffset = 0;

    private void midPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }


    /**
     * Distance between the first two pointers; points (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Draws from originalImage, not the last result, so transforms do not compound; the matrix
     * already holds the full transform. The output keeps image's size, and a failure leaves image
     * unchanged.
     */
    private void applyMatrix() {
        try {
            Bitmap transformed = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(transformed).drawBitmap(originalImage, matrix, null);
            image = transformed;
            computeCorners(image);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private float[] touchPoints = null;

    /**
     * Maps the bitmap's corners (0,0), (width,0), (0,height) and (width,height) through the
     * matrix's scale, skew and translation entries into x,y pairs in corners[0..7]. With scale 2,
     * x translation 10 and width 100, the top-right corner becomes (210,0).
     */
    public void computeCorners(Bitmap bitmap) {
        this.corners = new float[9];
        float[] values = new float[9];
        this.matrix.getValues(values);
        this.corners[0] = (values[0] * 0.0f) + (values[1] * 0.0f) + values[2];
        this.corners[1] = (values[3] * 0.0f) + (values[4] * 0.0f) + values[5];
        this.corners[2] = (values[0] * bitmap.getWidth()) + (values[1] * 0.0f) + values[2];
        this.corners[3] = (bitmap.getWidth() * values[3]) + (values[4] * 0.0f) + values[5];
        this.corners[4] = (values[0] * 0.0f) + (bitmap.getHeight() * values[1]) + values[2];
        this.corners[5] = (values[3] * 0.0f) + (bitmap.getHeight() * values[4]) + values[5];
        this.corners[6] = (bitmap.getWidth() * values[0]) + (bitmap.getHeight() * values[1]) + values[2];
        this.corners[7] = (bitmap.getWidth() * values[3]) + (bitmap.getHeight() * values[4]) + values[5];
    }

    /**
     * Stores the scaled image as both current and original and enables touch, but does not mask;
     * the masked view appears on the next touch event or setTransformation call.
     */
    public void setImages(Bitmap original, Bitmap maskBitmap) {
        image = scaleForMask(original, maskBitmap);
        originalImage = image;
        mask = maskBitmap;
        setOnTouchListener(this);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so it covers the mask with 10 extra pixels on
     * the side that decides the fit. A 400x800 bitmap with a 300x300 mask becomes 310 wide and
     * 800*310/400 = 620 high; an 800x400 bitmap becomes 620x310. Integer division truncates, and a
     * null mask returns the bitmap unchanged.
     */
    public Bitmap scaleForMask(Bitmap bitmap, Bitmap maskBitmap) {
        if (maskBitmap == null) {
            return bitmap;
        }
        int bitmapWidth = maskBitmap.getWidth();
        int maskHeight = maskBitmap.getHeight();
        int bitmapHeight;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmapWidth += 10;
            bitmapHeight = bitmap.getHeight() * bitmapWidth / bitmap.getWidth();
            // When the width-based height still falls short of the mask, the height is fitted
            // instead and the width is rescaled by the same ratio.
            if (bitmapHeight < maskHeight) {
                maskHeight += 10;
                bitmapWidth = bitmapWidth * maskHeight / bitmapHeight;
                bitmapHeight = maskHeight;
            }
        } else {

            bitmapHeight = maskHeight + 10;
            int scaledWidth = bitmap.getWidth() * bitmapHeight / bitmap.getHeight();
            if (scaledWidth < bitmapWidth) {
                bitmapWidth += 10;
                bitmapHeight = bitmapHeight * bitmapWidth / scaledWidth;
            } else {
                bitmapWidth = scaledWidth;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
    }

    public Bitmap getBitmap() {
        return this.maskedBitmap;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // The saved matrix and start point are the base that every drag move is measured from.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // If the fingers are 10 px apart or less, the mode is left as it was, so zooming
                // starts only from a usable distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                touchPoints = new float[4];

                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                rotationAngle = computeAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float curScale;
                float scale;
                if (mode == DRAG) {
                    // The drag offset is measured from the gesture start and applied to
                    // savedMatrix, so moves are not added up one by one.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);
                }

                if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // The scale is relative to the finger spacing at pointer down, pivoting on
                        // the midpoint saved then.
                        scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float curX = values[Matrix.MSCALE_X];
                    float curY = values[Matrix.MSCALE_Y];

                    //Scale lower Limit
                    if (curX <= 0.20f) {
                        curScale = 0.20f / curX;
                        matrix.postScale(curScale, 0.20f / curY, mid.x, mid.y);
                    }
                    //Scale Upper Limit
                    else if (curX >= 2.50f) {
                        curScale = 2.50f / curX;
                        matrix.postScale(curScale, 2.50f / curY, mid.x, mid.y);
                    }
                }
                break;
        }
        // Every event, up included, re-renders and re-masks the image; returning true keeps the
        // rest of the gesture coming to this listener.
        touchPoints = null;
        applyMatrix();
        applyMask();
        System.gc();
        return true;
    }
    /**
     * Attaches or removes touch handling and re-masks the current image; image and mask must
     * already be set.
     */
    public void setTransformation(boolean transformationEnabled) {

        if (transformationEnabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }

        applyMask();
        this.transformationEnabled = transformationEnabled;
    }
}
