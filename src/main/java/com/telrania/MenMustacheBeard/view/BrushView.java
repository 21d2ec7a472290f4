/*
 * Draws a touch indicator over the image: a red dot at (centerX, centerY) and, raised above it,
 * either a filled circle, a crosshair ring, or a crosshair ring plus a stroke path, chosen by
 * setMode. Sizes are given in density-independent units and scaled by the screen density in the
 * constructors, so the overlay keeps its physical size across screens. startStroke and
 * extendStroke record the path with the same upward offset as the circle, so the drawn line
 * follows the circle rather than the raw touch points.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.MenMustacheBeard.R;

// Custom drawing view.
public class BrushView extends AppCompatImageView {

    // 0: nothing drawn, 1: filled circle, 2 and 3: circle with crosshair (3 also draws the path)
    private int circleMode = 1;
    /**
     * mode starts equal to circleMode, so a fresh view shows the filled circle until setMode
     * changes it.
     */
    private int mode = circleMode;
    static final int CENTER_DOT_RADIUS = 3;
    static final float CIRCLE_RADIUS = 33;


    int alpha = 200;

    /**
     * Field initializers run before the constructor bodies, so density is ready when the
     * constructors scale their defaults; 33 dp becomes 66 pixels at density 2.
     */
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.density;

    public float centerX, centerY, radius;
    public Path path;
    public float offsetY;
    public BrushView(Context context) {
        super(context);

        centerX = density * 166;
        centerY = density * 200;
        radius = density * 33;

        path = new Path();

        this.offsetY = density * 100;

        this.centerDotRadius = CENTER_DOT_RADIUS * density;

        // (100 * 2) / 3 is integer math and yields 66 before scaling, so mode 2 raises its ring 66
        // dp, less than the 100 dp of offsetY.
        this.secondOffsetY = (100 * 2) / 3 * density;
        this.circleRadius = CIRCLE_RADIUS * density;

    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);

        centerX = density * 166;
        centerY = density * 200;
        radius = density * 33;

        path = new Path();

        this.offsetY = density * 100;

        this.centerDotRadius = CENTER_DOT_RADIUS * density;

        this.secondOffsetY = (100 * 2) / 3 * density;
        this.circleRadius = CIRCLE_RADIUS * density;
    }

    /**
     * Clears any earlier path and starts a new one offsetY above (x, y), matching the raised ring
     * drawn in mode 3.
     */
    public void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y - offsetY);
    }

    public void extendStroke(float x, float y) {
        path.lineTo(x, y - offsetY);
    }

    public final float secondOffsetY;
    public float centerDotRadius;
    public float circleRadius;

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        canvas.restore();

        // Mode 0 returns early, so only the image drawn by super.onDraw shows; drawing transparent
        // over it changes nothing.
        if (mode == 0) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        if (mode == 3) {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorPrimary));
            paint.setStrokeWidth(density * 3);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

        }
        // The dot marks the unshifted point; with the default positive offsetY it appears in every
        // mode other than 0.
        if (offsetY > 0 || this.mode == 2) {

            // draw red dot in center of control point
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 255, 0, 0));
            paint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerY, centerDotRadius, paint);
        }

        // With circleMode fixed at 1, this branch fills a circle of circleRadius at alpha 200 of
        // 255 above the dot.
        if (mode == circleMode) {

            // draw semi-transparent circle above the touch point
            Paint paint = new Paint();
            paint.setColor(Color.argb(alpha, 255, 0, 0));
            paint.setAntiAlias(true);
            canvas.drawCircle(centerX, centerY - offsetY, circleRadius, paint);

        } else if (mode == 3) {

            Paint paint = new Paint();
            paint.setColor(Color.argb(alpha, 255, 0, 0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density * 4);
            paint.setAntiAlias(true);

            // circle around center dot
            canvas.drawCircle(centerX, centerY - offsetY, radius, paint);

            // The ring keeps its 4 dp stroke while the crosshair lines are drawn at 1 dp.
            paint.setStrokeWidth(density);

            //  horizontal line through center dot and first circle
            canvas.drawLine(centerX - radius, centerY - offsetY, centerX + radius,
                    centerY - offsetY, paint);

            // vertical line through center dot and first circle
            canvas.drawLine(centerX, centerY - radius - offsetY, centerX,
                    centerY + radius - offsetY, paint);

        } else if (mode == 2) {

            Paint paint = new Paint();
            paint.setColor(Color.argb(alpha, 255, 0, 0));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density * 4);
            paint.setAntiAlias(true);

            // circle around center dot
            canvas.drawCircle(centerX, centerY - secondOffsetY, radius, paint);

            paint.setStrokeWidth(density);

            //  horizontal line through center dot and first circle
            canvas.drawLine(centerX - radius, centerY - secondOffsetY, centerX + radius,
                    centerY - secondOffsetY, paint);

            // vertical line through center dot and first circle
            canvas.drawLine(centerX, centerY - radius - secondOffsetY, centerX,
                    centerY + radius - secondOffsetY, paint);

        }

    }

    public void setMode(int mode) {
        this.mode = mode;
    }


}
