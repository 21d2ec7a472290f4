/*
 * Finger painting layer: a stroke is built in a Path while the finger moves and is committed at
 * lift into an offscreen bitmap sized to the view. onDraw shows the committed bitmap plus the
 * stroke in progress, both under one overall opacity set by setAlpha. setPattern and setErase give
 * the paint a bitmap shader, so strokes drawn afterwards paint that bitmap's pixels instead of a
 * solid color.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {

    //drawing path
    private Path path;
    //drawing and canvas paint
    private Paint  paint, bitmapPaint;
    //initial color
    private int  color = Color.BLACK;

    private Bitmap bitmap;
    private Canvas drawCanvas;
    int alpha=255;


    public DrawView(Context context, AttributeSet attrs){
        super(context, attrs);
        setupDrawing();
    }

    public void clearDrawing(){
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }
    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(Canvas canvas) {
        // The layer applies alpha, 0 to 255, to everything drawn after it; 128 shows strokes at
        // about half opacity. It needs the bitmap that onSizeChanged creates.
        canvas.saveLayerAlpha(0,0,bitmap.getWidth(),bitmap.getHeight(),alpha,Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //view given size
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //detect user touch
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(touchX, touchY);
                break;
            // At lift the finished path is drawn into the bitmap and reset, so onDraw no longer
            // draws it separately.
            case MotionEvent.ACTION_UP:
                path.lineTo(touchX, touchY);
                drawCanvas.drawPath(path, paint);
                path.reset();
                break;
            // Other actions, such as cancel, are not consumed and leave the path as it is.
            default:
                return false;
        }
        invalidate();
        return true;
    }
    /**
     * Takes 0 to 255 for saveLayerAlpha; this int overload sits beside View's float setAlpha
     * rather than replacing it.
     */
    public void setAlpha(int alpha){
        this.alpha = alpha;
        invalidate();
    }

    public void setPattern(Bitmap bitmap){
        //setup drawing
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        paint.setColor(Color.WHITE);
        paint.setShader(shader);
    }
    public void setErase(Bitmap bitmap){
        //setup drawing
        Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        paint.setColor(Color.WHITE);
        paint.setShader(shader);
    }



    public void setupDrawing(){

        path = new Path();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

        // The 50 is in pixels, so the stroke looks thinner on denser screens.
        paint.setStrokeWidth(50);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }


}
