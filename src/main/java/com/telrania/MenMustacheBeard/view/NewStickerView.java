/*
 * Draws a bitmap warped into a four-corner shape and lets the user reshape, drag, scale and rotate
 * it by touch. setBitmap must run first: it sizes the view to the bitmap, sets an inset rectangle
 * and places the four corner points. onDraw maps the bitmap's corners onto those points with a
 * polygon-to-polygon matrix and, when the border is visible, outlines them with round handles.
 * onTouchEvent passes every event to the gesture detector, whose ScaleRotateListener changes the
 * view's own pivot, translation, scale and rotation. Single-finger moves then either move a corner
 * near the finger or translate the whole view.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.TouchGestureDetector;

public final class NewStickerView extends View {
    /**
     * originalBitmap is what setBitmap stored and getBitmap returns; displayBitmap is what gets
     * drawn and is replaced by flipHorizontal, so the two differ after a flip.
     */
    private Bitmap originalBitmap, displayBitmap;
    /**
     * Edges of the inset rectangle, 25 px in from each side of the bitmap, set by setBitmap.
     */
    public int left, top, right, bottom;
    private TouchGestureDetector detector;
    private String keyValue;
    private Paint bitmapPaint;
    private StickerTouchListener listener;

    /**
     * Corner moves and whole-view drags happen only while the touch lies inside this rectangle.
     */
    private Rect bounds;
    private boolean borderVisible = true;
    private Paint borderPaint;
    private Paint cornerPaint;
    /**
     * Pointer whose position drives whole-view dragging; set to INVALID when a corner is pushed
     * outside bounds, and on up or cancel.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * When false, onTouchEvent stops after feeding the detector, and gesture translation in
     * onScale becomes zero.
     */
    private boolean translateEnabled = true;
    /**
     * Corner positions in view-local pixels; they stay null until setBitmap runs.
     */
    Point topLeft, topRight, bottomLeft, bottomRight;
    Matrix transformMatrix;
    boolean dirty = true; //Only flag when  a corner coordendate is updated
    /**
     * Touch-down position in local coordinates; a drag moves the view by the current position
     * minus this, so the finger's local position stays near it.
     */
    private float downX, downY;
    private int dragMode = 0;

    public NewStickerView(Context context) {

        super(context);
        initPaints();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * mapVectors applies only the view's scale and rotation, turning a local delta into a
     * parent-space delta; with scale 2, a 10 px local drag adds 20 px of translation.
     */
    private void translateView(View v, float dx, float dy) {
        float[] delta = new float[]{dx, dy};
        v.getMatrix().mapVectors(delta);

        v.setTranslationX(v.getTranslationX() + delta[0]);
        v.setTranslationY(v.getTranslationY() + delta[1]);
    }

    /**
     * Compares squared distance with 40 squared (1600), avoiding a square root; points 30 px apart
     * on both axes give 1800, so they are not near.
     */
    private boolean isNearPoint(float x1, float y1, float x2, float y2) {
        final float THRESHOLD = 40f;

        double dx = x1 - x2;
        double dy = y1 - y2;

        return (Math.pow(dx, 2) + Math.pow(dy, 2)) < Math.pow(THRESHOLD, 2);
    }

    /**
     * Each constructor calls this, so the paints, detector, matrix and bounds exist before any
     * draw or touch.
     */
    private void initPaints() {

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        detector = new TouchGestureDetector(new ScaleRotateListener());
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.BEVEL);
        borderPaint.setStrokeCap(Paint.Cap.BUTT);
        borderPaint.setStrokeWidth(3.0f);

        cornerPaint = new Paint();

        // Falls back to blue if the colour lookup throws.
        try {
            cornerPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        } catch (Exception e) {
            cornerPaint.setColor(Color.BLUE);
        }
        cornerPaint.setAntiAlias(true);
        cornerPaint.setDither(true);
        cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cornerPaint.setStrokeJoin(Paint.Join.BEVEL);
        cornerPaint.setStrokeCap(Paint.Cap.BUTT);
        transformMatrix = new Matrix();
        bounds = new Rect();
    }

    /**
     * Mirrors only displayBitmap into a new bitmap of the same size, so the corner mapping in
     * onDraw still fits; originalBitmap keeps the unflipped image.
     */
    public void flipHorizontal() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        displayBitmap = Bitmap.createBitmap(displayBitmap, 0, 0, displayBitmap.getWidth(), displayBitmap.getHeight(), matrix, true);
    }

    /**
     * Returns the bitmap given to setBitmap, unaffected by any flip.
     */
    public Bitmap getBitmap() {
        if (originalBitmap == null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return originalBitmap;
    }

    public int getBitmapAlpha() {

        return bitmapPaint.getAlpha();
    }

    public boolean getBorderVisibility() {

        return borderVisible;
    }

    public String getKeyValue() {
        return keyValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (displayBitmap != null) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            final int w = displayBitmap.getWidth();
            final int h = displayBitmap.getHeight();
            // First four points are the bitmap corners, last four the on-screen corners
            final float bitmapPoints[] = {
                    0, 0,
                    0, h,
                    w, h,
                    w, 0,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0};

            // Destination points follow the same order as the source: top-left, bottom-left,
            // bottom-right, top-right.
            bitmapPoints[8] = topLeft.x;
            bitmapPoints[9] = topLeft.y;

            bitmapPoints[10] = bottomLeft.x;
            bitmapPoints[11] = bottomLeft.y;

            bitmapPoints[12] = bottomRight.x;
            bitmapPoints[13] = bottomRight.y;

            bitmapPoints[14] = topRight.x;
            bitmapPoints[15] = topRight.y;

            // With four point pairs this builds a perspective mapping; for a 200x100 bitmap and
            // corners at (25,25),(25,75),(175,75),(175,25), the bitmap is scaled by 0.75
            // horizontally and 0.5 vertically and offset 25 px.
            transformMatrix.setPolyToPoly(bitmapPoints, 0, bitmapPoints, 8, 4);
            canvas.drawBitmap(displayBitmap, transformMatrix, bitmapPaint);
            dirty = false;
        }

        // The border uses the corner points even when no bitmap is set.
        if (borderVisible) {

            canvas.drawLine(topLeft.x, topLeft.y, bottomLeft.x, bottomLeft.y, borderPaint);
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, borderPaint);
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, borderPaint);
            canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, borderPaint);

            // Handle radius 25 matches the inset in setBitmap, so handles at the starting corners
            // reach exactly to the view edge.
            canvas.drawCircle(topLeft.x, topLeft.y, 25, cornerPaint);
            canvas.drawCircle(topRight.x, topRight.y, 25, cornerPaint);
            canvas.drawCircle(bottomLeft.x, bottomLeft.y, 25, cornerPaint);
            canvas.drawCircle(bottomRight.x, bottomRight.y, 25, cornerPaint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears about every event before anything else, even when translation is
        // disabled.
        if (listener != null) {

            listener.onTouch(this);
        }

        // The detector sees every event first, so scaling and rotating still work when
        // translateEnabled is false.
        detector.onTouchEvent(this, event);

        if (!translateEnabled) {
            return true;
        }

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                bringToFront();
                dragMode = 0;
                downX = event.getX();
                downY = event.getY();
                // The first finger down becomes the pointer that drives dragging.
                activePointerId = event.getPointerId(0);
                if (detector.isInProgress()) {

                    dragMode = 0;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }


            case MotionEvent.ACTION_MOVE: {

                if (detector.isInProgress()) {

                    dragMode = 0;
                }

                if (dragMode == 0) {
                    // Coordinates of the first pointer, truncated to int to match Point fields.
                    final int touchX = (int) event.getX();
                    final int touchY = (int) event.getY();

                    //Should we move just one corner of the bitmap. ?
                    if (isNearPoint(touchX, touchY, topLeft.x, topLeft.y)) {

                        // Corners are checked in the order top-left, top-right, bottom-left,
                        // bottom-right, and the first within 40 px wins. A corner never leaves
                        // bounds; trying to do so clears the active pointer, which blocks
                        // whole-view drags until the next down.
                        if (!bounds.contains(touchX, touchY)) {
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                        } else {

                            dirty = true;
                            topLeft.set(touchX, touchY);
                        }
                    } else if (isNearPoint(touchX, touchY, topRight.x, topRight.y)) {

                        if (!bounds.contains(touchX, touchY)) {
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                        } else {

                            dirty = true;
                            topRight.set(touchX, touchY);
                        }
                    } else if (isNearPoint(touchX, touchY, bottomLeft.x, bottomLeft.y)) {

                        if (!bounds.contains(touchX, touchY)) {
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                        } else {

                            dirty = true;
                            bottomLeft.set(touchX, touchY);
                        }
                    } else if (isNearPoint(touchX, touchY, bottomRight.x, bottomRight.y)) {

                        if (!bounds.contains(touchX, touchY)) {
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                        } else {
                            dirty = true;
                            bottomRight.set(touchX, touchY);
                        }
                    }
                    else {

                        // The drag uses the active pointer's position, while the bounds check
                        // below uses the first pointer's.
                        final int pointerIndex = event.findPointerIndex(activePointerId);
                        if (pointerIndex != -1) {
                            final float currX = event.getX(pointerIndex);
                            final float currY = event.getY(pointerIndex);

                            if (!detector.isInProgress()) {

                                if (bounds.contains(touchX, touchY)) {

                                    translateView(this, currX - downX, currY - downY);
                                }
                            } else {

                                dragMode = 0;
                            }
                        }
                    }
                    // Redraws after a corner move or a drag.
                    invalidate();
                }

                break;
            }

            // Falls through to ACTION_CANCEL so the active pointer is cleared in both cases.
            case MotionEvent.ACTION_UP:

                if (detector.isInProgress()) {

                    dragMode = 0;
                }
            case MotionEvent.ACTION_CANCEL: {

                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                // Extracts the index of the finger that was lifted.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // If the driving finger lifts, control passes to the other one (index 1 if
                    // index 0 lifted, else 0), and the down position is reset so the view does not
                    // jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    downX = event.getX(newPointerIndex);
                    downY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }

                break;
            }
        }


        return true;
    }

    /*
         @params
         Bitmap

         sets bitmap to be drawn on this draw queue
     */

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Cannot draw null bitmap");
        }
        displayBitmap = bitmap;
        originalBitmap = bitmap;

        // Sizes the view to the bitmap and centres it, using FrameLayout parameters.
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(displayBitmap.getWidth(), displayBitmap.getHeight());
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);

        final int p = 25;
        left = p;
        top = p;
        right = displayBitmap.getWidth() - p;
        bottom = displayBitmap.getHeight() - p;
        bounds.set(left, top, right, bottom);

        // New Point objects replace any earlier corner edits, so a new bitmap starts as an upright
        // rectangle inset by 25 px.
        topLeft = new Point(left, top);
        topRight = new Point(right, top);
        bottomLeft = new Point(left, bottom);
        bottomRight = new Point(right, bottom);

        invalidate();
    }

    /*
        @param int alpha


         sets the alpha value of the bitmap from 0 to 255
     */
    public void setBitmapAlpha(int alpha) {

        // Alpha goes through bitmapPaint, so it fades only the bitmap, not the border or handles.
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /*
         @param boolean borderVisible
         shows or hides te border around the drawing
     */

    public void setBorderVisibility(boolean borderVisible) {

        this.borderVisible = borderVisible;
        invalidate();
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setListener(StickerTouchListener listener) {
        this.listener = listener;
    }

    public interface StickerTouchListener {

        void onTouch(NewStickerView view);
    }

    /**
     * Turns multi-touch gestures into changes of the view's own pivot, translation, scale and
     * rotation.
     */
    private class ScaleRotateListener extends TouchGestureDetector.TouchGestureAdapter {
        private float startX, startY;
        /**
         * Span vector captured once in onScaleBegin; each onScale measures rotation as its angle
         * to the current span vector.
         */
        private Vector2D lastVector = new Vector2D();
        private boolean rotateEnabled = true;
        private boolean scaleEnabled = true;
        private float minScale = 0.2f;
        private float maxScale = 3.0f;

        /**
         * Adds or subtracts one full turn at most: 190 becomes -170 and -200 becomes 160.
         */
        private float normalizeAngle(float angle) {
            if (angle > 180) angle -= 360;
            else if (angle < -180) angle += 360;
            return angle;
        }

        /**
         * Changing the pivot changes where scale and rotation place the view, so this maps the
         * local origin through the matrix before and after and subtracts the shift from the
         * translation, keeping the view still on screen.
         */
        private void setPivotKeepPosition(View v, float newPivotX, float newPivotY) {

            if (v.getPivotX() == newPivotX && v.getPivotY() == newPivotY) {

                return;
            }

            float[] oldPos = new float[]{0f, 0f};
            v.getMatrix().mapPoints(oldPos);

            v.setPivotX(newPivotX);
            v.setPivotY(newPivotY);

            float[] newPos = new float[]{0f, 0f};
            v.getMatrix().mapPoints(newPos);

            float dx = newPos[0] - oldPos[0];
            float dy = newPos[1] - oldPos[1];

            v.setTranslationX(v.getTranslationX() - dx);
            v.setTranslationY(v.getTranslationY() - dy);
        }

        private class TransformInfo {
            private float deltaX, deltaY;
            private float rotationDelta;
            private float scaleFactor;
            private float pivotX, pivotY;
            private float minScale, maxScale;
        }

        /**
         * The pivot is set first so the scale and rotation that follow turn about the gesture
         * focus. Scale is clamped, so 2.8 times a factor of 1.2 (3.36) becomes 3.0, and the new
         * rotation is normalised into roughly ±180.
         */
        private void applyTransform(View targetView, TransformInfo info) {

            setPivotKeepPosition(targetView, info.pivotX, info.pivotY);
            translateView(targetView, info.deltaX, info.deltaY);

            float newScaleX = targetView.getScaleX() * info.scaleFactor;
            float newScaleY = targetView.getScaleX() * info.scaleFactor;

            float boundedScaleX = Math.max(info.minScale, Math.min(info.maxScale, newScaleX));
            float boundedScaleY = Math.max(info.minScale, Math.min(info.maxScale, newScaleY));

            targetView.setScaleX(boundedScaleX);
            targetView.setScaleY(boundedScaleY);

            targetView.setRotation(normalizeAngle(targetView.getRotation() + info.rotationDelta));
        }

        @Override
        public boolean onScaleBegin(View view, TouchGestureDetector detector) {
            // Focus point at the start of the gesture; it serves as both the pivot and the origin
            // of the translation delta.
            startX = detector.getFocusX();
            startY = detector.getFocusY();
            lastVector.set(detector.getCurrentSpanVector());

            return true;
        }

        @Override
        public boolean onScale(View view, TouchGestureDetector detector) {
            Log.e("detector", String.valueOf(detector.getCurrentSpan()));
            Log.e("detector", String.valueOf(detector.getCurrentSpanX()));
            Log.e("detector", String.valueOf(detector.getCurrentSpanY()));
            Log.e("detector", String.valueOf(detector.getFocusX()));
            Log.e("detector", String.valueOf(detector.getFocusY()));
            Log.e("detector", String.valueOf(detector.getScaleFactor()));

            TransformInfo transformInfo = new TransformInfo();
            // Translation is the focus movement since the gesture began, and zero when translation
            // is off.
            transformInfo.deltaX = translateEnabled ? detector.getFocusX() - startX : 0;
            transformInfo.deltaY = translateEnabled ? detector.getFocusY() - startY : 0;
            transformInfo.rotationDelta = rotateEnabled ? Vector2D.getAngle(lastVector, detector.getCurrentSpanVector()) : 0;
            transformInfo.scaleFactor = scaleEnabled ? detector.getScaleFactor() : 1;
            transformInfo.pivotX = startX;
            transformInfo.pivotY = startY;
            transformInfo.minScale = minScale;
            transformInfo.maxScale = maxScale;

            applyTransform(view, transformInfo);

            return false;
        }
    }
}
