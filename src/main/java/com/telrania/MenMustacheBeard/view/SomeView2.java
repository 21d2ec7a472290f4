/*
 * Lets the user trace a freehand outline over CropActivity.imageBitmap, shown as a dashed white
 * path, with a magnifier box of the area under the finger while touching. onTouch adds each touch
 * position to the static points list until the outline closes. It closes either by coming back
 * near the start after at least 10 points, or by lifting the finger away from the start after more
 * than 12 points; startPoint is then appended and drawing stops. onDraw redraws the image, builds
 * a smoothed path from every second point, and paints the magnifier from a shader made from the
 * view's drawing cache. reset clears the points for a new outline.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrania.MenMustacheBeard.activities.CropActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class SomeView2 extends ImageView implements View.OnTouchListener {

    Context context;
    Bitmap cropBitmap;

    /**
     * Static, so one list is shared by every instance; each constructor replaces it with a new
     * empty list.
     */
    public static List<Point> points;
    /**
     * onDraw uses only every second recorded point.
     */
    int step = 2;
    boolean drawing = true;
    Point startPoint = null;
    boolean hasStart = false;
    Point lastPoint = null;
    Boolean touching = false;
    /**
     * onTouch replaces this with a paint carrying a bitmap shader before setting touching, so
     * onDraw reads the shader only after it exists.
     */
    Paint magnifierPaint = new Paint();
    Matrix shaderMatrix = new Matrix();
    PointF touchPoint = new PointF(0, 0);
    boolean finished;
    Paint borderPaint;
    Shader bitmapShader;

    private Paint pathPaint;

    public SomeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        pathPaint.setStrokeWidth(10);
        pathPaint.setColor(Color.WHITE);
        this.setOnTouchListener(this);
        points = new ArrayList<>();
        hasStart = false;
    }

    public SomeView2(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        pathPaint.setStrokeWidth(5);
        pathPaint.setColor(Color.WHITE);
        this.setOnTouchListener(this);
        points = new ArrayList<>();
        hasStart = false;
    }

    /**
     * True only when the point is within 2 px of the start on both axes (strict bounds of ±3) and
     * at least 10 points are recorded. With start (100,100) and point (102,98), both tests pass.
     */
    private boolean isNearStart(Point startPoint, Point point) {

        int leniency = 3;
        int minX = point.x - leniency;
        int maxX = point.x + leniency;
        int minY = point.y - leniency;
        int maxY = point.y + leniency;

        if (minX < startPoint.x && startPoint.x < maxX) {
            if (minY < startPoint.y && startPoint.y < maxY) {
                return points.size() >= 10;
            }
        }
        return false;
    }

    /**
     * hasStart is cleared, so the next touch becomes the new start point.
     */
    public void reset() {
        points.clear();
        hasStart = false;
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        drawing = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {

        cropBitmap = CropActivity.imageBitmap;
        if (cropBitmap != null) {
            canvas.drawBitmap(cropBitmap, 0, 0, null);
        }
        boolean first = true;
        Path path = new Path();

        // Index 0 starts the path; later sampled indices add a quadratic curve from point i to
        // point i+1; a sample at the very last index is joined by a line. With 5 points: moveTo
        // p0, quad p2 to p3, lineTo p4.
        for (int i = 0; i < points.size(); i += step) {
            Point point = points.get(i);
            if (first) {
                first = false;
                path.moveTo(point.x, point.y);
            } else if (i < points.size() - 1) {
                Point next = points.get(i + 1);
                path.quadTo(point.x, point.y, next.x, next.y);
            } else {
                lastPoint = points.get(i);
                path.lineTo(point.x, point.y);
            }
        }
        if (touching) {
            // This identity scale is overwritten by setRectToRect below.
            shaderMatrix.reset();
            shaderMatrix.postScale(1, 1, touchPoint.x, touchPoint.y);
            magnifierPaint.getShader().setLocalMatrix(shaderMatrix);

            // A 100x100 square centred on the finger is mapped into the 190x190 box at (10,10),
            // enlarging it about 1.9 times.
            RectF drawRect = new RectF(
                    (touchPoint.x - 50),
                    (touchPoint.y - 50),
                    (touchPoint.x + 50),
                    (touchPoint.y + 50));

            RectF magnifyingGlass = new RectF(10, 10, 200, 200);

            shaderMatrix.setRectToRect(drawRect, magnifyingGlass, Matrix.ScaleToFit.END);
            shaderMatrix.postScale(1, 1);

            magnifierPaint.getShader().setLocalMatrix(shaderMatrix);

            canvas.drawRect(10, 10, 200, 200, magnifierPaint);
        }

        canvas.drawPath(path, pathPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        CropActivity.imageSelected = true;

        int x = (int) event.getX();
        int y = (int) event.getY();

        Point point = new Point();
        point.x = x;
        point.y = y;

        if (drawing) {
            // On closing, startPoint is added in place of the touch so the outline ends exactly at
            // its start; later touches add nothing.
            if (hasStart && isNearStart(startPoint, point)) {
                points.add(startPoint);
                drawing = false;
            } else {
                points.add(point);
            }
            // The first touch, already added above, becomes the start point.
            if (!hasStart) {
                startPoint = point;
                hasStart = true;
            }
        }
        invalidate();
        Log.e("Hi  ==>", "Size: " + x + " " + y);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {

            Log.d("Action up*******~~>>>>", "called");

            lastPoint = point;

            // Lifting with more than 12 points while away from the start also closes the outline
            // back to the start.
            if (drawing && points.size() > 12) {
                if (!isNearStart(startPoint, lastPoint)) {
                    drawing = false;
                    points.add(startPoint);
                }
            }
        }

        touchPoint = new PointF();
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();

        shaderMatrix = new Matrix();

        // The magnifier samples the view's rendered content; CLAMP repeats the edge pixels when
        // the box reaches past the view's edges.
        v.setDrawingCacheEnabled(true);

        Bitmap snapshot = v.getDrawingCache();
        bitmapShader = new BitmapShader(snapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        magnifierPaint = new Paint();

        magnifierPaint.setShader(bitmapShader);
        borderPaint = new Paint(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);

        switch (event.getAction()) {
            // ACTION_DOWN falls through, so both down and move show the magnifier.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;


            case MotionEvent.ACTION_UP:
                finished = true;
                touching = false;
                Toast.makeText(context, "Click On Crop Button", Toast.LENGTH_SHORT).show();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;


            // Other actions return without the second invalidate, since one was already requested
            // above.
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
