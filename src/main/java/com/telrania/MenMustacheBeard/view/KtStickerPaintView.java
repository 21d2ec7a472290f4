/*
 * Paints freehand strokes over a view that can also be dragged and pinch-scaled with two fingers,
 * and masks the painting with a loaded bitmap. One-finger touches build a live path, which becomes
 * an entry in the stroke list when the finger lifts. Undo and redo move entries between that list
 * and a second list, and each change calls invalidate so onDraw repaints every stroke, the live
 * path, the brush cursor and finally the bitmap. Two-finger touches go to a gesture detector whose
 * listener moves, scales and rotates the view itself through its pivot, translation, scale and
 * rotation properties, leaving stored paths untouched. setBitmap also resizes this view to the
 * fitted bitmap through FrameLayout layout params.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.TouchGestureDetector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Custom View that allows free hand painting over a bitmap with Undo and Redo support.
 * Its key elements are Cursor/Brush, Touch handling, Drawing on Canvas and Supporting Undo/Redo
 */
public final class KtStickerPaintView extends View {
   /*
    Context variables
   */
    private Context context;

    /*
      Screen reference variables
    */
    private int viewWidth;
    /**
     * Screen size minus twice the action bar height, computed once in initialize; setBitmap fits
     * the bitmap inside viewWidth by this height.
     */
    private int viewHeight;

    /*
     Cursor/Brush variables
    */
    private boolean brushVisible = true;
    /**
     * Live stroke of the current one-finger touch; on ACTION_UP it is stored in strokes and
     * replaced by a fresh Path, so a stored path is never extended again.
     */
    private Path hairPath;
    private Paint hairPaint;
    /**
     * Last single-finger touch position, used to place the brush ring and dot; starts at the
     * centre of the computed screen area.
     */
    private float cursorX;
    private float cursorY;
    private Paint circlePaint;

    private Paint offsetCirclePaint;
    /**
     * Vertical distance subtracted from the touch point so strokes and the ring sit above the
     * finger while the red dot marks the finger itself; nothing in this class assigns it, so it
     * stays 0.
     */
    private float touchOffsetY;

    /*
      Drawing variables
    */
    private Path prevPath;
    /**
     * Fitted copy from setBitmap, or the caller's own instance if it already fits; drawn last in
     * onDraw through bitmapPaint.
     */
    private Bitmap bitmap;
    private Paint bitmapPaint;
    /**
     * Color of the merged single-color strokes while multiColorMode is on; captured from
     * brushColor when that mode is switched on.
     */
    private int currentColor;
    /**
     * Recorded into each stroke on lift; decides whether onDraw merges the stroke into prevPath or
     * draws it with its own color.
     */
    private boolean multiColorMode;

    /*
      Undo/Redo
    */
    private final ArrayList<DrawingDetails> strokes;
    /**
     * strokes holds finished strokes in drawing order; undoneStrokes is a stack filled by undo and
     * cleared whenever a new stroke is finished, so redo only replays the latest chain of undos.
     */
    private final ArrayList<DrawingDetails> undoneStrokes;

    /**
     * Stroke width in pixels, also the diameter of the cursor ring.
     */
    private final float brushSize = 50.0F;
    private int brushColor;

    /**
     * Receives only two-finger events; while its gesture is in progress, single-finger events are
     * ignored.
     */
    private TouchGestureDetector scaleDetector;

    /**
     * Resolves the theme's actionBarSize attribute and converts it from its dimension unit to
     * pixels with the current display metrics; returns 0 when the theme does not define it.
     */
    private final int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (this.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, this.getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Every constructor runs this, since it creates all paints and paths that onDraw and
     * onTouchEvent dereference.
     */
    private final void initialize(Context context) {
        // Draws in a software layer, so the SCREEN and DST_ATOP blend modes below act on pixels
        // this view has already drawn.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        Resources resources = this.context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        this.viewWidth = metrics.widthPixels;
        // Example: a 2340 px tall display with a 168 px action bar gives 2340 - 336 = 2004.
        this.viewHeight = metrics.heightPixels - this.getActionBarHeight() * 2;
        this.cursorX = (float)this.viewWidth / 2.0F;
        this.cursorY = (float)this.viewHeight / 2.0F;

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // brushColor is still 0 here; setBrushColor below replaces it.
        strokePaint.setColor(this.brushColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokePaint.getStrokeWidth());
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // SCREEN only lightens, so each stroke can brighten but never darken what is under it.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        this.hairPaint = strokePaint;
        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_ATOP keeps stroke pixels only where the bitmap is opaque and shows the bitmap where
        // no stroke exists, so the bitmap clips the painting to its own shape.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        this.bitmapPaint = bitmapPaint;
        // Must come after hairPaint is created, since setBrushColor writes into it.
        this.setBrushColor(ContextCompat.getColor(this.context, R.color.colorBrown));
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5.0F);
        circlePaint.setColor(Color.WHITE);
        this.circlePaint = circlePaint;
        Paint offsetCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filled red dot marking the raw finger position.
        offsetCirclePaint.setColor(Color.RED);
        this.offsetCirclePaint = offsetCirclePaint;

        this.hairPath = new Path();
        this.scaleDetector = new TouchGestureDetector(new TransformGestureListener());
        this.prevPath = new Path();
    }

    /**
     * Moves the newest finished stroke onto the redo stack; does nothing when there are no
     * strokes.
     */
    public final void undo() {
        if (!this.strokes.isEmpty()) {
            this.undoneStrokes.add(this.strokes.remove(this.strokes.size() - 1));
            this.invalidate();
        }
    }

    /**
     * Restores the most recently undone stroke, so undo followed by redo returns the list to its
     * earlier order.
     */
    public final void redo() {
        if (!this.undoneStrokes.isEmpty()) {
            this.strokes.add(this.undoneStrokes.remove(this.undoneStrokes.size() - 1));
            this.invalidate();
        }
    }

    public final int getBrushColor() {
        return this.brushColor;
    }

    public final boolean getBrushVisibility() {
        return this.brushVisible;
    }

    /**
     * Paints in layers: merged single-color strokes, multi-color strokes in their stored colors,
     * the live path in brushColor, the cursor, and last the bitmap, whose DST_ATOP mode then clips
     * everything beneath it. Every stored stroke is redrawn on each frame.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // prevPath is rebuilt from scratch each frame; without the reset, strokes would be
            // added again on every draw.
            this.prevPath.reset();
            Iterator<DrawingDetails> strokeIterator = this.strokes.iterator();

            // Single-color strokes are collected into one path and drawn together
            while(strokeIterator.hasNext()) {
                DrawingDetails stroke = strokeIterator.next();
                if (!stroke.isMultiColorMode()) {
                    this.prevPath.addPath(stroke.getPath());
                }

                // The value set here does not depend on the stroke, so every merged stroke is
                // repainted in the present brushColor, or currentColor in multi-color mode, and
                // its stored color is not used.
                this.hairPaint.setColor(!this.multiColorMode ? this.brushColor : this.currentColor);
            }

            canvas.drawPath(this.prevPath, this.hairPaint);
            strokeIterator = this.strokes.iterator();

            // Multi-color strokes keep their own color
            while(strokeIterator.hasNext()) {
                DrawingDetails stroke = strokeIterator.next();
                if (stroke.isMultiColorMode()) {
                    this.hairPaint.setColor(stroke.getColor());
                    canvas.drawPath(stroke.getPath(), this.hairPaint);
                }
            }

            // The width set here stays on hairPaint and is also what the stored strokes use on the
            // next frame.
            this.hairPaint.setStrokeWidth(this.brushSize);
            this.hairPaint.setColor(this.brushColor);
            canvas.drawPath(this.hairPath, this.hairPaint);
            if (this.brushVisible) {
                // Example: cursorY 900 with touchOffsetY 120 puts the ring centre at 780, where
                // the stroke point lands, with a radius of 25 from the 50 px brush.
                float circleY = this.cursorY - this.touchOffsetY;
                float radius = this.brushSize / 2;
                canvas.drawCircle(this.cursorX, circleY, radius, this.circlePaint);

                canvas.drawCircle(this.cursorX, this.cursorY, 5.0F, this.offsetCirclePaint);
            }

            // Drawn last so DST_ATOP treats everything painted above as its destination.
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
            }

        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            if (event.getPointerCount() == 2) {
                // Passes this view, so the listener transforms the view itself rather than the
                // paths.
                this.scaleDetector.onTouchEvent(this, event);
            } else if (event.getPointerCount() == 1) {
                // Blocks painting while a two-finger gesture is still in progress, for example
                // when one finger lifts before the other.
                if (!this.scaleDetector.isInProgress()) {
                    this.cursorX = event.getX();
                    this.cursorY = event.getY();
                    boolean multiColor;
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Starts a new contour at the offset point; each MOVE then adds a
                            // straight segment to the next sample.
                            this.hairPath.moveTo(event.getX(), event.getY() - this.touchOffsetY);
                            break;
                        case MotionEvent.ACTION_UP:
                            // hairPaint holds brushColor here, because setBrushColor and the end
                            // of each onDraw both leave it set, so that is the color stored with
                            // the stroke.
                            int color = this.hairPaint.getColor();
                            multiColor = this.multiColorMode;
                            KtStickerPaintView.DrawingDetails details = new KtStickerPaintView.DrawingDetails(this.hairPath, color, multiColor);
                            this.strokes.add(details);
                            // A newly finished stroke discards the redo history.
                            this.undoneStrokes.clear();
                            // Fresh path, so the stroke just stored keeps its shape.
                            this.hairPath = new Path();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            this.hairPath.lineTo(event.getX(), event.getY() - this.touchOffsetY);
                            break;
                        default:
                            // Other actions, such as CANCEL, neither change the path nor trigger a
                            // redraw.
                            return true;
                    }

                    this.invalidate();
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fits the bitmap inside viewWidth by viewHeight while keeping its aspect ratio, keeps it
     * unchanged if it already fits, then sizes and centres this view to it. A null argument throws
     * from the null check before the try; any exception inside the try is printed and swallowed.
     */
    public final void setBitmap(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");

        try {
            if (bitmap.getWidth() > this.viewWidth || bitmap.getHeight() > this.viewHeight) {
                // Scale the longer side down to the screen size
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    // Example: 4000x3000 into a width of 1080 gives ratio 0.27 and 1080x810.
                    float ratio = (float)this.viewWidth / (float)bitmap.getWidth();
                    int scaledWidth = (int)(ratio * (float)bitmap.getWidth());
                    int scaledHeight = (int)(ratio * (float)bitmap.getHeight());
                    this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                } else if (bitmap.getHeight() > bitmap.getWidth()) {
                    float ratio = (float)this.viewHeight / (float)bitmap.getHeight();
                    int scaledWidth = (int)(ratio * (float)bitmap.getWidth());
                    int scaledHeight = (int)(ratio * (float)bitmap.getHeight());
                    this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                } else {
                    // Square bitmaps are scaled to the width.
                    float ratio = (float)this.viewWidth / (float)bitmap.getWidth();
                    int scaledWidth = (int)(ratio * (float)bitmap.getWidth());
                    int scaledHeight = (int)(ratio * (float)bitmap.getHeight());
                    this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                }

                // Centring margins; a negative value means the scaled bitmap still overflows that
                // side.
                int offsetX = (this.viewWidth - this.bitmap.getWidth()) / 2;
                int offsetY = (this.viewHeight - this.bitmap.getHeight()) / 2;
                // Shrink again if the other side still does not fit
                if (offsetX < 0 || offsetY < 0) {
                    float bitmapWidth = this.bitmap.getWidth();
                    float bitmapHeight = this.bitmap.getHeight();
                    float ratio;
                    if (offsetX < 0) {
                        ratio = bitmapWidth / (float)offsetX;
                        // New width is the old width less the overflow on both sides, and because
                        // ratio is width over offset, the height shrinks in the same proportion.
                        // Example: view 1080x1700 and bitmap 2000x2200 scale first to about
                        // 1545x1700; offsetX = -465/2 = -232, so the result is about 1081x1189.
                        int newWidth = (int)(bitmapWidth - (float)(-offsetX * 2));
                        int newHeight = (int)(bitmapHeight - (float)(-(bitmapHeight / ratio * (float)2)));
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, newWidth, newHeight, false);
                    } else if (offsetY < 0) {
                        // Same correction for height overflow, with the width shrinking in
                        // proportion.
                        ratio = bitmapHeight / (float)offsetY;
                        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, (int)(bitmapWidth - (float)(-(bitmapWidth / ratio * (float)2))), (int)(bitmapHeight - (float)(-offsetY * 2)), false);
                    }
                }
            } else {
                // Already fits: the caller's bitmap is kept as is, not copied.
                this.bitmap = bitmap;
            }

            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // The view takes exactly the bitmap's size and is centred in its parent, so touches
            // and strokes share the bitmap's coordinates.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            this.setLayoutParams(params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Also updates hairPaint, so the next finished stroke records this color; while multi-color
     * mode is off, every merged stroke is redrawn in it.
     */
    public final void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        this.hairPaint.setColor(this.brushColor);
        this.invalidate();
    }

    public final void setBrushVisibility(boolean brushVisible) {
        this.brushVisible = brushVisible;
        this.invalidate();
    }

    /**
     * Enabling copies the brush color into currentColor, fixing the color of merged strokes at
     * that moment; disabling leaves currentColor as it was.
     */
    public final void setMultiColorMode(boolean multiColor) {
        this.multiColorMode = multiColor;
        if (this.multiColorMode) {
            this.currentColor = this.brushColor;
        }

        this.invalidate();
    }


    /**
     * Two-argument form used when the view is inflated from layout XML.
     */
    public KtStickerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        // brushColor is still 0 here because initialize has not run, so currentColor starts at 0.
        this.currentColor = this.brushColor;
        this.initialize(context);
    }

    public KtStickerPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        this.currentColor = this.brushColor;
        this.initialize(context);
    }

    public KtStickerPaintView(Context context) {
        super(context);
        this.strokes = new ArrayList<>();
        this.undoneStrokes = new ArrayList<>();
        this.currentColor = this.brushColor;
        Intrinsics.checkNotNullParameter(context, "context");
        this.initialize(context);
    }

    /**
     * Turns detector callbacks into changes of the view's pivot, translation, scale and rotation.
     * Rotation starts disabled while translation and scaling are enabled, and the scale is clamped
     * to the range 0.2 to 3.0.
     */
    private final class TransformGestureListener extends TouchGestureDetector.TouchGestureAdapter {
        private float focusX;
        private float focusY;
        private final Vector2D lastFocus = new Vector2D();
        private boolean rotationEnabled = false;
        private boolean translationEnabled = true;
        private boolean scalingEnabled = true;
        private float minScale = 0.2F;
        private float maxScale = 3.0F;

        /**
         * Wraps once by 360, so 190 becomes -170 and -200 becomes 160.
         */
        private float normalizeAngle(float angle) {
            if (angle > 180.0F) {
                angle -= 360.0F;
            } else if (angle < -180.0F) {
                angle += 360.0F;
            }

            return angle;
        }

        /**
         * Maps the delta through the view's current matrix before adding it, so the applied shift
         * follows the view's scale and rotation instead of the raw screen delta.
         */
        private void translateView(View view, float dx, float dy) {
            float[] vector = new float[]{dx, dy};
            view.getMatrix().mapVectors(vector);
            view.setTranslationX(view.getTranslationX() + vector[0]);
            view.setTranslationY(view.getTranslationY() + vector[1]);
        }

        /**
         * Pivot comes first so scaling and rotation happen about the gesture focus, then
         * translation, then the clamped scale. Example: scale 2.8 times factor 1.2 gives 3.36,
         * which is clamped to 3.0.
         */
        private void applyTransform(View view, TransformParams params) {
            this.keepPivot(view, params.getPivotX(), params.getPivotY());
            this.translateView(view, params.getTranslateX(), params.getTranslateY());
            float scale = view.getScaleX() * params.getScale();
            scale = Math.max(params.getMinScale(), Math.min(params.getMaxScale(), scale));
            view.setScaleX(scale);
            view.setScaleY(scale);
            float rotation = this.normalizeAngle(view.getRotation() + params.getRotation());
            view.setRotation(rotation);
        }

        // Moves the pivot while compensating the translation so the view does not jump
        private void keepPivot(View view, float pivotX, float pivotY) {
            // Changing the pivot alone would shift a scaled or rotated view, so the view's origin
            // is mapped before and after and the difference is taken off the translation. Example:
            // at scale 2, moving pivotX from 0 to 100 moves the origin from 0 to -100, so
            // translationX grows by 100.
            if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
                float[] prePoint = new float[]{0.0F, 0.0F};
                view.getMatrix().mapPoints(prePoint);
                view.setPivotX(pivotX);
                view.setPivotY(pivotY);
                float[] postPoint = new float[]{0.0F, 0.0F};
                view.getMatrix().mapPoints(postPoint);
                float dx = postPoint[0] - prePoint[0];
                float dy = postPoint[1] - prePoint[1];
                view.setTranslationX(view.getTranslationX() - dx);
                view.setTranslationY(view.getTranslationY() - dy);
            }

        }

        @Override
        public boolean onScaleBegin(View view, TouchGestureDetector detector) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(detector, "detector");
            // Focus and span vector at gesture start; onScale measures translation and rotation
            // against these, not against the previous event.
            this.focusX = detector.getFocusX();
            this.focusY = detector.getFocusY();
            this.lastFocus.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, TouchGestureDetector detector) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(detector, "detector");
            KtStickerPaintView.TransformGestureListener.TransformParams params = new KtStickerPaintView.TransformGestureListener.TransformParams();
            // A disabled component contributes its neutral value: factor 1, angle 0 or zero shift.
            params.setScale(this.scalingEnabled ? detector.getScaleFactor() : 1.0F);
            params.setRotation(this.rotationEnabled ? Vector2D.getAngle(this.lastFocus, detector.getCurrentSpanVector()) : 0.0F);
            params.setTranslateX(this.translationEnabled ? detector.getFocusX() - this.focusX : 0.0F);
            params.setTranslateY(this.translationEnabled ? detector.getFocusY() - this.focusY : 0.0F);
            params.setPivotX(this.focusX);
            params.setPivotY(this.focusY);
            params.setMinScale(this.minScale);
            params.setMaxScale(this.maxScale);
            this.applyTransform(view, params);
            return false;
        }

        /**
         * Holder for one onScale step, filled in full before applyTransform reads it.
         */
        private final class TransformParams {
            private float translateX;
            private float translateY;
            private float scale;
            private float rotation;
            private float pivotX;
            private float pivotY;
            private float minScale;
            private float maxScale;

            public final float getTranslateX() {
                return this.translateX;
            }

            public final void setTranslateX(float translateX) {
                this.translateX = translateX;
            }

            public final float getTranslateY() {
                return this.translateY;
            }

            public final void setTranslateY(float translateY) {
                this.translateY = translateY;
            }

            public final float getScale() {
                return this.scale;
            }

            public final void setScale(float scale) {
                this.scale = scale;
            }

            public final float getRotation() {
                return this.rotation;
            }

            public final void setRotation(float rotation) {
                this.rotation = rotation;
            }

            public final float getPivotX() {
                return this.pivotX;
            }

            public final void setPivotX(float pivotX) {
                this.pivotX = pivotX;
            }

            public final float getPivotY() {
                return this.pivotY;
            }

            public final void setPivotY(float pivotY) {
                this.pivotY = pivotY;
            }

            public final float getMinScale() {
                return this.minScale;
            }

            public final void setMinScale(float minScale) {
                this.minScale = minScale;
            }

            public final float getMaxScale() {
                return this.maxScale;
            }

            public final void setMaxScale(float maxScale) {
                this.maxScale = maxScale;
            }
        }
    }

    /**
     * Immutable record of one finished stroke: its path, the paint color at lift and the
     * multi-color flag at that time, which decides how onDraw renders it.
     */
    private static final class DrawingDetails {
        private final Path path;
        private final int color;
        private final boolean multiColorMode;


        public String toString() {
            return "DrawingDetails(path=" + this.path + ", color=" + this.color + ", isMultiColorMode=" + this.multiColorMode + ")";
        }

        /**
         * Combines the path hash, color and flag with multiplier 31, using the same fields that
         * equals compares.
         */
        public int hashCode() {
            Path path = this.path;
            int result = ((path != null ? path.hashCode() : 0) * 31 + this.color) * 31;
            int multiColor = this.multiColorMode ? 1 : 0;
            if (multiColor != 0) {
                multiColor = 1;
            }

            return result + multiColor;
        }

        /**
         * The same instance is equal; otherwise equality needs paths equal by Intrinsics.areEqual,
         * which is a null-safe equals, plus matching colors and flags.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof KtStickerPaintView.DrawingDetails) {
                    KtStickerPaintView.DrawingDetails details = (KtStickerPaintView.DrawingDetails)other;
                    if (Intrinsics.areEqual(this.path, details.path) && this.color == details.color && this.multiColorMode == details.multiColorMode) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }


        public final Path getPath() {
            return this.path;
        }

        public final int getColor() {
            return this.color;
        }

        public final boolean isMultiColorMode() {
            return this.multiColorMode;
        }

        /**
         * The path is stored by reference, which is why onTouchEvent starts a new Path right after
         * creating a record.
         */
        public DrawingDetails(Path path, int color, boolean multiColorMode) {
            Intrinsics.checkNotNullParameter(path, "path");
            this.path = path;
            this.color = color;
            this.multiColorMode = multiColorMode;
        }
    }
}
