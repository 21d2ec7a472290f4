/*
 * Turns raw two-finger MotionEvents into begin, scale and end callbacks for a
 * TouchGestureListener. On each event it measures the midpoint (focus) and the vector between the
 * first two pointers still down. A change in the number of fingers ends the gesture and begins a
 * new one. getScaleFactor() compares the current span with the stored previous span, which
 * advances only when the listener accepts a step.
 */
package com.telrania.MenMustacheBeard;

import android.view.MotionEvent;
import android.view.View;

import com.telrania.MenMustacheBeard.view.Vector2D;

/*
    Two-finger scale/rotate detector. Values compare the current event with the previous one, which moves on
    only when onScale returns true; listeners that transform the touched view return false, so the gesture
    start stays the reference while the event coordinates follow the view.
 */
public class TouchGestureDetector {
    private final TouchGestureListener listener;
    private boolean inProgress;
    private float focusX, focusY;
    private final Vector2D currentSpanVector = new Vector2D();
    private final Vector2D previousSpanVector = new Vector2D();

    public TouchGestureDetector(TouchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getActionMasked();
        // Any pointer-up that leaves one finger or fewer ends the gesture, as do the first down,
        // the last up and a cancel.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() <= 2)) {
            if (inProgress) {
                listener.onScaleEnd(view, this);
                inProgress = false;
            }
            return true;
        }
        // A single finger has no span to measure.
        if (event.getPointerCount() < 2) {
            return true;
        }
        // the pointer going up this event no longer counts
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = lifted == 0 ? 1 : 0;
        int second = first + 1 == lifted ? first + 2 : first + 1;
        float x0 = event.getX(first), y0 = event.getY(first);
        float x1 = event.getX(second), y1 = event.getY(second);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpanVector.set(x1 - x0, y1 - y0);
        // A finger added or removed restarts the gesture. Copying the current span makes the next
        // scale factor relative to the new finger pair, and onScaleBegin's answer decides whether
        // scale events follow.
        if (!inProgress || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            if (inProgress) {
                listener.onScaleEnd(view, this);
            }
            previousSpanVector.set(currentSpanVector);
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && listener.onScale(view, this)) {
            previousSpanVector.set(currentSpanVector);
        }
        return true;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public Vector2D getCurrentSpanVector() {
        return currentSpanVector;
    }

    public float getCurrentSpan() {
        return currentSpanVector.length();
    }

    public float getCurrentSpanX() {
        return Math.abs(currentSpanVector.x);
    }

    public float getCurrentSpanY() {
        return Math.abs(currentSpanVector.y);
    }

    public float getScaleFactor() {
        float previousSpan = previousSpanVector.length();
        // For example, a previous span of 100 and a current span of 150 give 1.5. A zero previous
        // span (both fingers on one spot) gives 1 instead of dividing by zero.
        return previousSpan > 0 ? getCurrentSpan() / previousSpan : 1;
    }

    public interface TouchGestureListener {
        boolean onScaleBegin(View view, TouchGestureDetector detector);

        boolean onScale(View view, TouchGestureDetector detector);

        void onScaleEnd(View view, TouchGestureDetector detector);
    }

    /**
     * Default listener: it accepts every begin and returns false from onScale, so the factor stays
     * measured from the gesture start. Subclasses override only what they need.
     */
    public static class TouchGestureAdapter implements TouchGestureListener {
        @Override
        public boolean onScaleBegin(View view, TouchGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(View view, TouchGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(View view, TouchGestureDetector detector) {
        }
    }
}
