package com.telrania.MenMustacheBeard;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/*
    Drag with one finger and pinch-zoom with two fingers the view it is set on (view translation/scale).
    Touch coordinates are local to the view, so each step applies what is left between the gesture start
    and the finger position.
 */
public class TouchInterceptor implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.2f, MAX_SCALE = 5f;
    private final TouchGestureDetector detector = new TouchGestureDetector(new ZoomListener());
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float downX, downY;

    private static void translateView(View view, float dx, float dy) {
        float[] delta = {dx, dy};
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index != -1 && !detector.isInProgress()) {
                    translateView(view, event.getX(index) - downX, event.getY(index) - downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // continue the drag with a finger that stays, from where it is now
                int newIndex = event.getActionIndex() == 0 ? 1 : 0;
                downX = event.getX(newIndex);
                downY = event.getY(newIndex);
                activePointerId = event.getPointerId(newIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    private static class ZoomListener extends TouchGestureDetector.TouchGestureAdapter {
        private float startX, startY;

        @Override
        public boolean onScaleBegin(View view, TouchGestureDetector detector) {
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(View view, TouchGestureDetector detector) {
            // zoom about the gesture start point, keeping the view where it is on screen
            float[] before = {0f, 0f};
            view.getMatrix().mapPoints(before);
            view.setPivotX(startX);
            view.setPivotY(startY);
            float[] after = {0f, 0f};
            view.getMatrix().mapPoints(after);
            view.setTranslationX(view.getTranslationX() - after[0] + before[0]);
            view.setTranslationY(view.getTranslationY() - after[1] + before[1]);
            translateView(view, detector.getFocusX() - startX, detector.getFocusY() - startY);
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * detector.getScaleFactor()));
            view.setScaleX(scale);
            view.setScaleY(scale);
            return false;
        }
    }
}
