/*
 * Warps a copied bitmap through a grid of mesh vertices that touches move, then draws it scaled to
 * fit the view. setWarpBitmap copies the bitmap and calls initialize, which sizes the grid from
 * BodyStylesActivity.warpOffset / 6 and fills meshVertices with an evenly spaced grid.
 * warpedPoints is that same array, so each edit made in onTouchEvent appears in the next
 * drawBitmapMesh call. onDraw computes the scale and centering offsets that onTouchEvent later
 * divides out to map a finger into bitmap pixels, so touch mapping depends on a draw having run
 * first. setMode picks what a touch does: 0 pulls nearby vertices in, 1 pushes them out, 2 drags
 * them with the finger, 3 eases them back toward the unwarped grid.
 */
package com.telrania.MenMustacheBeard.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.MenMustacheBeard.activities.BodyStylesActivity;

import java.util.ArrayList;
import java.util.List;

public class BodySlimView extends AppCompatImageView {
    private int mode;
    RectF rectF;

    private Bitmap bitmap;
    private float scale;
    private Matrix matrix;

    private float offsetX;
    private float offsetY;
    public boolean ready;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint linePaint;

    private boolean plainBitmap;
    private int gridSize;
    private int rows;

    private float[] originalPoints;
    private float[] warpedPoints;
    private float[] meshVertices;
    private int vertexCount;
    private List<PointF> touchPoints;
    private int rowStride;  // floats per mesh row


    public boolean animating = false;

    /**
     * Each constructor allocates an unfilled mesh with warpOffset / 6 for both dimensions;
     * warpedPoints stays null, so touches move nothing until setWarpBitmap builds the grid.
     */
    public BodySlimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        resetMesh(BodyStylesActivity.warpOffset/6,BodyStylesActivity.warpOffset/6);
    }

    public BodySlimView(Context context) {
        super(context);

        resetMesh(BodyStylesActivity.warpOffset/6,BodyStylesActivity.warpOffset/6);
    }

    public BodySlimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resetMesh(BodyStylesActivity.warpOffset/6,BodyStylesActivity.warpOffset/6);
    }

    /**
     * The scale fits the larger view side to the larger bitmap side and centers the result; a 1080
     * x 1920 view and a 1000 x 2000 bitmap give scale 1920 / 2000 = 0.96, offsetX (1080 - 960) / 2
     * = 60 and offsetY 0. Scale and offsets are kept in fields for onTouchEvent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        this.scale = (float) Math.max(width, height) / Math.max(bitmapWidth, bitmapHeight);
        this.offsetX = (width - (bitmapWidth * this.scale)) / 2.0f;
        this.offsetY = (height - (bitmapHeight * this.scale)) / 2.0f;
        Matrix matrix = new Matrix();
        matrix.postScale(this.scale, this.scale);
        matrix.postTranslate(this.offsetX, this.offsetY);
        canvas.concat(matrix);

        // On the mesh path, drawBitmapMesh reads (gridSize + 1) squared vertex pairs from
        // meshVertices, which matches its length because every resetMesh call here passes equal
        // size and rowCount.
        if (plainBitmap) {
            canvas.drawBitmap(bitmap, 0, 0, fillPaint);
            return;
        }

        // Draw the mesh
        canvas.drawBitmapMesh(this.bitmap, gridSize, gridSize, meshVertices, 0, null, 0, null);
    }

    int animatedValue;

    float touchX,touchY;



    /**
     * Draws from a mutable ARGB_8888 copy, so later changes to the caller's bitmap do not reach
     * the mesh; a null argument throws inside copy, is caught and printed, and leaves the previous
     * bitmap and mesh in place.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void setWarpBitmap(Bitmap bitmap) {
        try {
            this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.setHasAlpha(true);
            initialize();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the grid size as a float so buildMesh divides in floating point; column 3 of 10 on a
     * 1000-pixel-wide bitmap lands at x = 300.
     */
    float gridDivisor = 0.0f;

    /**
     * Drops and reallocates all mesh state and leaves warpedPoints null until buildMesh points it
     * at meshVertices. A size of 10 gives 11 * 11 = 121 vertices and arrays of 242 floats.
     */
    private void resetMesh(int size, int rowCount) {
        gridDivisor = size;
        this.meshVertices = null;
        this.originalPoints = null;
        this.warpedPoints = null;
        this.touchPoints = null;
        this.matrix = null;
        this.rectF = null;

        this.gridSize = size;
        this.rows = rowCount;
        // With size equal to rowCount, as in every call here, this sum equals 2 * (gridSize + 1),
        // the float count of one mesh row: 22 for size 10.
        this.rowStride = (this.gridSize + 1) + (this.rows + 1);
        this.vertexCount = (this.gridSize + 1) * (this.rows + 1);
        // Any mode chosen earlier through setMode is replaced by drag here, including when
        // setWarpBitmap rebuilds the mesh.
        this.mode = 2;
        this.ready = false;
        this.meshVertices = new float[(this.vertexCount * 2)];
        this.originalPoints = new float[(this.vertexCount * 2)];
        this.matrix = new Matrix();
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.rectF = new RectF();
        this.touchPoints = new ArrayList<>();
    }

    /**
     * Vertices are stored as interleaved x, y pairs, so vertex n occupies slots 2n and 2n + 1.
     */
    private static void setPoint(float[] points, int index, float x, float y) {
        points[index * 2] = x;
        points[1 + (index * 2)] = y;
    }

    /**
     * Lays vertices row by row across the full bitmap so the last row and column sit on its right
     * and bottom edges; with gridSize 10 and a 1000 x 2000 bitmap, row 10 column 10 is (1000,
     * 2000). originalPoints receives the same coordinates and is the reference shrinkTowards
     * restores toward.
     */
    private void buildMesh() {
        resetMesh(BodyStylesActivity.warpOffset/6,BodyStylesActivity.warpOffset/6);
        float bitmapWidth = this.bitmap.getWidth();
        float bitmapHeight = this.bitmap.getHeight();
        int vertex = 0;
        for (int row = 0; row <= this.gridSize; row++) {
            float y = row * bitmapHeight / gridDivisor;
            for (int column = 0; column <= this.gridSize; column++) {
                float x = column * bitmapWidth / gridDivisor;
                setPoint(this.meshVertices, vertex, x, y);
                setPoint(this.originalPoints, vertex, x, y);
                vertex++;
                // Pointing warpedPoints at meshVertices instead of copying makes every touch edit
                // change the drawn mesh directly.
                this.warpedPoints = this.meshVertices;
            }
        }
    }

    // moves the mesh points near the target back toward their original positions
    private void shrinkTowards(float targetX, float targetY) {
        // Starting at rowStride and stopping before rowStride * gridSize skips the top and bottom
        // rows, and the modulo test skips the first and last columns, so border vertices stay
        // pinned to the bitmap edges. Only even indices are visited, each handling one x, y pair.
        float[] points = this.warpedPoints;
        if (points != null) {
            int index = this.rowStride;
            while (true) {
                int stride = this.rowStride;
                if (index >= stride * this.gridSize) {
                    return;
                }
                if (!(index % stride == 0 || index % stride == this.gridSize + this.rows)) {
                    float pointX = points[index];
                    float pointY = points[index + 1];
                    float dx = targetX - pointX;
                    float dy = targetY - pointY;
                    float backX = this.originalPoints[index] - pointX;
                    float backY = this.originalPoints[index + 1] - pointY;
                    double distance = Math.sqrt((dx * dx) + (dy * dy));
                    // gridSize / 2 is integer division, so the influence radius in bitmap pixels
                    // is 5 for gridSize 10 and 3 for gridSize 7.
                    double halfGrid = this.gridSize / 2;
                    // Weight falls linearly from 1 at the touch to 0 at that radius; a vertex 2
                    // pixels away with gridSize 10 gets 1 - 2 / 5 = 0.6 and moves 60 percent of
                    // the way back to its original position.
                    float weight = (float) (1.0d - (distance / halfGrid));
                    if (weight < 0.0f) {
                        weight = 0.0f;
                    }
                    this.warpedPoints[index] = pointX + (backX * weight);
                    this.warpedPoints[index + 1] = pointY + (backY * weight);
                }
                index += 2;
            }
        }
    }
    /**
     * Sets up the paints and slices the bitmap into the grid.
     */
    public final void initialize() {
        // for touch events
        setFocusable(true);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#424242"));
        linePaint.setAntiAlias(true);

        // buildMesh resets the grid, so calling initialize again discards any warp made so far.
        buildMesh();
    }

    /**
     * Every event, not only moves, applies one warp step for the current mode at the touch point
     * and then redraws; returning true keeps the rest of the gesture coming to this view. The DOWN
     * clear starts a fresh drag history for mode 2.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchPoints.clear();
        }

        // map the touch from view coordinates into bitmap coordinates
        float[] mapped = new float[]{(-this.offsetX / this.scale + motionEvent.getX() / this.scale), (-this.offsetY / this.scale + motionEvent.getY() / this.scale)};
        // The line above undoes the onDraw scale and offsets: with scale 0.96 and offsets 60, 0, a
        // touch at (540, 960) maps to ((540 - 60) / 0.96, 960 / 0.96) = (500, 1000) in bitmap
        // pixels.
        this.matrix.mapPoints(mapped);

        int processedY = (int) mapped[1];
        touchX = mapped[0];
        touchY = mapped[1];

        // Mode 1 also animates an int from 0 to the mapped y over 500 ms; the listeners store it
        // in animatedValue, toggle animating and redraw each frame.
        if (BodySlimView.this.mode ==1) {

            int[] values = new int[2];
            values[1] = processedY;

            ValueAnimator valueAnimator = ValueAnimator.ofInt(values);
            valueAnimator.setDuration(500L);

            valueAnimator.addUpdateListener(new AnimatedValueListener(this));
            valueAnimator.addListener(new AnimationStateListener(this));
            valueAnimator.start();

            // push the mesh points near the touch away from it
            float x = mapped[0];
            float y = mapped[1];
            float[] points = this.warpedPoints;
            if (points != null) {
                int index = this.rowStride;
                while (true) {
                    int stride = this.rowStride;
                    if (index >= stride * this.gridSize) {
                        break;
                    }
                    if (!(index % stride == 0 || index % stride == this.gridSize + this.rows)) {
                        float pointX = points[index];
                        float pointY = points[index + 1];
                        float dx = x - pointX;
                        float dy = y - pointY;
                        double distance = Math.sqrt((dx * dx) + (dy * dy));
                        double halfGrid = this.gridSize / 2;
                        float weight = (float) (1.0d - (distance / halfGrid));
                        if (weight < 0.0f) {
                            weight = 0.0f;
                        }
                        // Each event moves a vertex only a small share of its offset from the
                        // touch: with gridSize 40 the radius is 20, a vertex 4 pixels right of the
                        // touch gets weight 0.8 and step 0.04, and moves 0.16 pixels further
                        // right.
                        float step = weight * 0.05f;
                        this.lastDelta = dx * step;
                        this.warpedPoints[index] = pointX - this.lastDelta;
                        this.warpedPoints[index + 1] = pointY - (step * dy);
                    }
                    index += 2;
                }
            }
        }

        if (BodySlimView.this.mode == 0) {
            // pull the mesh points near the touch toward it
            float x = mapped[0];
            float y = mapped[1];
            float[] points = this.warpedPoints;
            if (points != null) {
                int index = this.rowStride;
                while (true) {
                    int stride = this.rowStride;
                    if (index >= stride * this.gridSize) {
                        break;
                    }
                    if (!(index % stride == 0 || index % stride == this.gridSize + this.rows)) {
                        float pointX = points[index];
                        float pointY = points[index + 1];
                        float dx = x - pointX;
                        float dy = y - pointY;
                        double distance = Math.sqrt((dx * dx) + (dy * dy));
                        double halfGrid = this.gridSize / 2;
                        float weight = (float) (1.0d - (distance / halfGrid));
                        if (weight < 0.0f) {
                            weight = 0.0f;
                        }
                        // Same weighting as mode 1 with the sign flipped, so in the same example
                        // the vertex creeps 0.16 pixels toward the touch per event.
                        float step = weight * 0.05f;
                        float deltaX = dx * step;
                        this.warpedPoints[index] = pointX + deltaX;
                        this.warpedPoints[index + 1] = pointY + (dy * step);
                        this.lastDelta = deltaX;
                    }
                    index += 2;
                }
            }
        }

        if (BodySlimView.this.mode == 2) {
            // drag the mesh points near the touch along the recent finger movement
            float x = mapped[0];
            float y = mapped[1];
            if (this.warpedPoints != null) {
                this.touchPoints.add(new PointF(x, y));
                // Keeps only the 10 latest mapped points as the drag history.
                if (this.touchPoints.size() > 10) {
                    this.touchPoints.remove(0);
                }
                if (this.touchPoints.size() >= 2) {
                    float prevX = this.touchPoints.get(0).x;
                    float prevY = this.touchPoints.get(0).y;
                    int pointIndex = 1;
                    float sumX = 0.0f;
                    float sumY = 0.0f;
                    while (pointIndex < this.touchPoints.size()) {
                        float currentX = this.touchPoints.get(pointIndex).x;
                        float currentY = this.touchPoints.get(pointIndex).y;
                        pointIndex++;
                        sumX += currentX - prevX;
                        sumY += currentY - prevY;
                        prevX = currentX;
                        prevY = currentY;
                    }
                    // The summed differences telescope to last point minus first, then are divided
                    // by the point count; x values 0, 3, 9 give a sum of 9 and avgX 3.
                    float avgX = sumX / this.touchPoints.size();
                    float avgY = sumY / this.touchPoints.size();
                    float[] points = this.warpedPoints;
                    int index = this.rowStride;
                    while (true) {
                        int stride = this.rowStride;
                        if (index >= stride * this.gridSize) {
                            break;
                        }
                        if (!(index % stride == 0 || index % stride == this.gridSize + this.rows)) {
                            float pointX = points[index];
                            float pointY = points[index + 1];
                            float dx = x - pointX;
                            float dy = y - pointY;
                            double distance = Math.sqrt((dx * dx) + (dy * dy));
                            double halfGrid = this.gridSize / 2;
                            float weight = (float) (1.0d - (distance / halfGrid));
                            if (weight < 0.0f) {
                                weight = 0.0f;
                            }
                            // The 0.5 factor makes a drag step ten times stronger than a push or
                            // pull step; a vertex at weight 1 moves half the averaged motion, 1.5
                            // pixels for avgX 3.
                            float step = weight * 0.5f;
                            this.warpedPoints[index] = pointX + (avgX * step);
                            this.warpedPoints[index + 1] = (step * avgY) + pointY;
                        }
                        index += 2;
                    }
                }
            }
            // Modes 2 and 3 clear the animating flag that a mode 1 animation may have raised.
            animating = false;
        }

        if (BodySlimView.this.mode == 3) {
            shrinkTowards(mapped[0], mapped[1]);
            animating = false;
        }

        invalidate();

        return true;
    }

    float lastDelta = 0.0f;


    /**
     * Copies each animated int into animatedValue and flags the view as animating before asking
     * for a redraw.
     */
    class AnimatedValueListener implements ValueAnimator.AnimatorUpdateListener {
        final BodySlimView view;
        AnimatedValueListener(BodySlimView bodySlimView) {
            this.view = bodySlimView;
        }
        @Override
        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
            this.view.animatedValue = (Integer) valueAnimator.getAnimatedValue();
            this.view.animating = true;
            this.view.invalidate();
        }
    }

    /**
     * Start raises the animating flag, while cancel, end and repeat lower it; each callback
     * redraws.
     */
    class AnimationStateListener implements Animator.AnimatorListener {
        final BodySlimView view;
        AnimationStateListener(BodySlimView bodySlimView) {
            this.view = bodySlimView;
        }
        @Override
        public final void onAnimationCancel(Animator animator) {
            this.view.animating = false;
            this.view.invalidate();
        }
        @Override
        public final void onAnimationEnd(Animator animator) {
            this.view.animating = false;
            this.view.invalidate();
        }
        @Override
        public final void onAnimationRepeat(Animator animator) {
            this.view.animating = false;
            this.view.invalidate();
        }
        @Override
        public final void onAnimationStart(Animator animator) {
            this.view.animating = true;
            this.view.invalidate();
        }
    }

    /**
     * Takes effect on the next touch event; values outside 0 to 3 only map the touch and redraw,
     * and a later buildMesh sets the mode back to 2.
     */
    public void setMode(int mode){
        this.mode=mode;
    }

}
