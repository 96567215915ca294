package com.zaldevex.multitouch;

import android.view.MotionEvent;
import android.view.View;

import com.elvovik.mypicstatus.PSI_Edit_Video;

/**
 * Touch listener for the masked photo overlays: one finger moves the view, two fingers scale and
 * rotate it. A touch-down makes the view the current overlay for the alpha and blur bars.
 */
public class PSI_Devsoft_MultiTouchListener implements View.OnTouchListener {

    private float startX, startY, startTranslationX, startTranslationY;
    private float startSpacing, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Event points are in the view's own (moved, scaled, rotated) frame; its matrix maps them
        // into the parent's frame, where the gestures are measured.
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PSI_Edit_Video.currentView(view);
                startDrag(view, points[0], points[1]);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startSpacing = spacing(points);
                    startAngle = angle(points);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float scale = startScale * spacing(points) / startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(points) - startAngle);
                } else {
                    view.setTranslationX(startTranslationX + points[0] - startX);
                    view.setTranslationY(startTranslationY + points[1] - startY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view carries on the drag from where it is.
                if (event.getPointerCount() == 2) {
                    int rest = 1 - event.getActionIndex();
                    startDrag(view, points[rest * 2], points[rest * 2 + 1]);
                }
                break;
        }
        return true;
    }

    private void startDrag(View view, float x, float y) {
        startX = x;
        startY = y;
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    private float spacing(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
