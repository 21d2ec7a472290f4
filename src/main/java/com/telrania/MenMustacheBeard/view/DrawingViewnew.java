/*
 * Keeps an editable ARGB_8888 copy of the main bitmap, draws it stretched over the whole view, and
 * turns one-finger touches into round strokes painted onto that copy. The brush samples the
 * background bitmap at the same spot, so a stroke uncovers the background there. setMainBitmap and
 * setBackgroundBitmap may come in either order. The brush shader is built only once both bitmaps
 * are set, and until then touches are refused. Touch points are scaled from view to bitmap pixels,
 * so the size given to setStrokeSize is in view pixels.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/*
    Shows the main bitmap scaled to the view; a finger stroke paints the background bitmap (e.g. the blurred
    or the original photo) onto the main one where it passes.
 */
public class DrawingViewnew extends View {
    private Bitmap mainBitmap, backgroundBitmap;
    private Canvas mainCanvas;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();
    private int strokeSize;
    private float lastX, lastY;

    public DrawingViewnew(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMainBitmap(Bitmap bitmap) {
        // copy returns a new mutable bitmap that the canvas can draw on, so strokes never touch
        // the caller's bitmap.
        mainBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mainCanvas = new Canvas(mainBitmap);
        // The shader's scale depends on the main bitmap's size, so it is rebuilt whenever either
        // bitmap changes.
        updateBrush();
        invalidate();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        updateBrush();
    }

    public void setStrokeSize(int size) {
        strokeSize = size;
    }

    // the brush fills with the background bitmap stretched over the main bitmap
    private void updateBrush() {
        if (mainBitmap == null || backgroundBitmap == null) return;
        BitmapShader shader = new BitmapShader(backgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Maps background pixels onto main-bitmap pixels. For example, a 1000x500 main bitmap and
        // a 500x250 background give a scale of 2 on each axis, so background pixel (10,10) paints
        // main pixel (20,20). CLAMP only matters at the very edges.
        matrix.setScale((float) mainBitmap.getWidth() / backgroundBitmap.getWidth(),
                (float) mainBitmap.getHeight() / backgroundBitmap.getHeight());
        shader.setLocalMatrix(matrix);
        brushPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mainBitmap != null) {
            // A null source rect draws the whole bitmap, stretched to the view's size without
            // keeping its aspect ratio.
            viewRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mainBitmap, null, viewRect, bitmapPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go elsewhere while there is nothing to paint with. A zero
        // view size would make the scales below infinite.
        if (mainBitmap == null || backgroundBitmap == null || getWidth() == 0 || getHeight() == 0) return false;
        // view to bitmap coordinates
        float scaleX = (float) mainBitmap.getWidth() / getWidth(), scaleY = (float) mainBitmap.getHeight() / getHeight();
        float x = event.getX() * scaleX, y = event.getY() * scaleY;
        // The width is in bitmap pixels: strokeSize times the mean of the two scales. For example,
        // size 20 with scales 2 and 3 gives 50.
        brushPaint.setStrokeWidth(strokeSize * (scaleX + scaleY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tap with no movement still leaves a round dot, because the paint uses a round
                // cap.
                mainCanvas.drawPoint(x, y, brushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                mainCanvas.drawLine(lastX, lastY, x, y, brushPaint);
                break;
            // UP, CANCEL and extra-pointer events draw nothing and leave the last point as it was.
            default:
                return true;
        }
        // The next MOVE draws from this point, so a stroke is built from short joined segments.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
