package com.telrania.MenMustacheBeard.utils;

import android.view.MotionEvent;

// Where each finger (by pointer index, up to maxPointers) is now and was at the event before
public class MultiTouchTracker {
    /**
     * Both arrays are sized by maxPointers, so fingers beyond that many are ignored.
     */
    private final Vector2[] current, previous;
    private int count;

    public MultiTouchTracker(int maxPointers) {
        current = new Vector2[maxPointers];
        previous = new Vector2[maxPointers];
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the event still lists the departing finger, so its index is skipped
        // below.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int before = count;
        count = 0;
        // After UP or CANCEL no finger is left, so count stays 0 and the stored points are stale.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return;
        }
        for (int i = 0; i < event.getPointerCount() && count < current.length; i++) {
            if (i == lifted) continue;
            Vector2 point = new Vector2(event.getX(i), event.getY(i));
            // a finger going down or up restarts the movement from here
            previous[count] = action == MotionEvent.ACTION_MOVE && count < before ? current[count] : point;
            current[count++] = point;
        }
    }

    public int activePointerCount() {
        return count;
    }

    /**
     * index must be below activePointerCount(); entries past it are left over from earlier events.
     */
    public Vector2 getCurrentPoint(int index) {
        return current[index];
    }

    public Vector2 getPreviousPoint(int index) {
        return previous[index];
    }

    public Vector2 getMovementVector(int index) {
        return difference(previous[index], current[index]);
    }

    // From pointer a to pointer b now. FrameActivity divides its length by getPreviousVector's to scale,
    // so spreading the fingers must make it the longer one.
    public Vector2 getCurrentVector(int a, int b) {
        return difference(current[a], current[b]);
    }

    // From pointer a to pointer b at the event before
    public Vector2 getPreviousVector(int a, int b) {
        return difference(previous[a], previous[b]);
    }

    /**
     * Example: from (1, 2) to (4, 6) gives (3, 4).
     */
    private static Vector2 difference(Vector2 from, Vector2 to) {
        return new Vector2(to.getX() - from.getX(), to.getY() - from.getY());
    }
}
