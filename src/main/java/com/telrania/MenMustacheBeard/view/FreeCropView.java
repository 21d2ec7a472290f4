/*
 * A custom view shows a bitmap fitted to the screen, lets the user trace a freehand outline over
 * it, and builds a copy of the image that keeps only the pixels inside that outline, with blurred
 * edges. Touches draw nothing until an ACTION_UP at which the listener's getStatus returns
 * View.GONE. After that, one down-move-up gesture records points and then locks drawing until
 * reset, flip or rotate90 clears them. setOriginalBitmap has to run first, because touches, flip
 * and rotate90 read the bitmap fields it fills. applyCrop passes the masked bitmap to
 * EraseCropActivity and then notifies the listener.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.MenMustacheBeard.activities.EraseCropActivity;

import java.util.ArrayList;
import java.util.List;

public final class FreeCropView extends View {
    /**
     * Set to false once an outline is finished; reset, flip and rotate90 set it back to true so a
     * new outline can begin.
     */
    private boolean canDraw = true;
    private Paint strokePaint;

    private Context context;
    private Bitmap displayBitmap;
    private Path cropPath;
    /**
     * Points are in view coordinates; getBitmap subtracts imageOffsetX/Y to map them into
     * displayBitmap's pixels.
     */
    private List<Point> cropPoints = new ArrayList<>();
    /**
     * Top-left position where displayBitmap is drawn, which centres it within viewWidth by
     * viewHeight.
     */
    private float imageOffsetX;
    private float imageOffsetY;
    /**
     * Taken from the screen metrics (height minus the action bar) rather than from the view's
     * laid-out size.
     */
    private float viewWidth;
    private float viewHeight;
    private Paint previewPaint;
    private boolean isDrawing=false;
    /**
     * While true, every touch event calls onFirstTouch and none of them draws.
     */
    private boolean awaitingStart = true;
    private float previewX,previewY;
    private float touchDownX,touchDownY;
    /**
     * Cycles through 0, 90, 180 and 270; flip uses it to pick the mirror axis.
     */
    private int rotationAngle;
    /**
     * baseBitmap is the fitted, possibly flipped image that reset restores; originalBitmap is the
     * unscaled source that rotate90 always rotates from.
     */
    private Bitmap baseBitmap;
    private Bitmap originalBitmap;
    private Bitmap previewBitmap;
    private float blurRadius = 40f;

    private CropListener listener;
    public FreeCropView(Context context) {
        super(context);
        initView(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        viewHeight = (metrics.heightPixels - getActionBarHeight());

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(15f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        cropPath = new Path();
        previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void showMessage(String strMessage) {
        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds displayBitmap from baseBitmap using the current blur radius and the current
     * cropPoints.
     */
    private void refreshMask() {
        cropPath.reset();
        displayBitmap = baseBitmap;
        displayBitmap = getBitmap();
        invalidate();
    }

    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,  typedValue, true))
            return  TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        else
            return 0;
    }

    // Draws the blurred crop outline as a mask and keeps only the image pixels inside it
    private Bitmap getBitmap(){
        // The result has the same size and config as displayBitmap, so the offset-adjusted points
        // line up with its pixels.
        Bitmap croppedBitmap = Bitmap.createBitmap(displayBitmap.getWidth(), displayBitmap.getHeight(), displayBitmap.getConfig());
        Canvas canvas = new Canvas(croppedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paint keeps its default fill style, so the path is filled as a shape whose open end
        // is closed implicitly; the blur feathers the mask's edge.
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        Path path = new Path();

        for (int k=0;k<cropPoints.size();k++){
            if (k == 0) {
                path.moveTo((float) cropPoints.get(k).x-imageOffsetX , (float) cropPoints.get(k).y-imageOffsetY);
            } else {
                path.lineTo((float) cropPoints.get(k).x-imageOffsetX , (float) cropPoints.get(k).y-imageOffsetY);
            }
        }
        canvas.drawPath(path, paint);
        // The mask has to be drawn first, because SRC_IN keeps source pixels only where the
        // destination already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(displayBitmap, 0, 0, paint);
        return croppedBitmap;
    }


    private void setBitmap(Bitmap bitmap) {

        // Landscape images fit the width, portrait images fit the height, and square images fit
        // the width. For example, a 1000x500 image with viewWidth 1080 gets scale 1.08 and becomes
        // 1080x540.
        float scale =  1;
        if(bitmap.getWidth() > bitmap.getHeight() ){
            scale = viewWidth / bitmap.getWidth();
        }else if(bitmap.getHeight() > bitmap.getWidth()){
            scale = (viewHeight / bitmap.getHeight());
        }else {
            scale = (viewWidth / bitmap.getWidth());
        }
        displayBitmap =  Bitmap.createScaledBitmap(bitmap,  (int) (bitmap.getWidth() * scale),(int) (bitmap.getHeight() * scale), false);

        imageOffsetX = (viewWidth - displayBitmap.getWidth()) / 2;
        imageOffsetY = (viewHeight - displayBitmap.getHeight()) / 2;

        // Shrink the image further if it still overflows the view
        if (imageOffsetX < 0 || imageOffsetY < 0) {
            float bitmapWidth = displayBitmap.getWidth();
            float bitmapHeight = displayBitmap.getHeight();
            if (imageOffsetX < 0) {
               displayBitmap = Bitmap.createScaledBitmap(displayBitmap, (int) (bitmapWidth-(-imageOffsetX * 2)), (int) (bitmapHeight-(-(bitmapHeight / (bitmapWidth / (imageOffsetX))) * 2)), false);
            }else if (imageOffsetY < 0) {
                displayBitmap = Bitmap.createScaledBitmap(displayBitmap, (int) (bitmapWidth-(-(bitmapWidth / (bitmapHeight / (imageOffsetY))) * 2)), (int) (bitmapHeight-(-imageOffsetY * 2)), false);
            }
            imageOffsetX = (viewWidth - displayBitmap.getWidth()) / 2;
            imageOffsetY = (viewHeight - displayBitmap.getHeight()) / 2;
        }
        baseBitmap = displayBitmap;
        invalidate();
    }
    /**
     * Keeps the current orientation and flip, and drops only the outline and any blurred mask.
     */
    public void reset() {
        canDraw=true;
        cropPath.reset();
        cropPoints.clear();
        displayBitmap = baseBitmap;
        invalidate();
    }

    public void flip() {
        canDraw = true;
        cropPath.reset();
        cropPoints.clear();
        Matrix matrix = new Matrix();
        // At 90 or 270 degrees the image is mirrored vertically; otherwise it is mirrored
        // horizontally, about its centre. The size is unchanged, so the offsets still hold.
        matrix.postScale((rotationAngle == 90 || rotationAngle == 270) ? 1f : -1f, (rotationAngle == 90 || rotationAngle == 270) ? -1f : 1f,baseBitmap.getWidth() / 2, baseBitmap.getHeight() / 2);
        baseBitmap= Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
        displayBitmap = baseBitmap;
        invalidate();
    }

    public void rotate90() {
        canDraw = true;
        cropPath.reset();
        cropPoints.clear();
        Matrix matrix = new Matrix();
        rotationAngle += 90;
        // The full accumulated angle is applied to originalBitmap, so a previous flip does not
        // carry over. At 360 the rotation equals 0, and only then is the counter wrapped.
        matrix.postRotate(rotationAngle, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);
        if (rotationAngle == 360) {
            rotationAngle = 0;
        }
        displayBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        // Refits the rotated image to the view and makes it the new baseBitmap.
        setBitmap(displayBitmap);
        invalidate();
    }
    public void applyCrop(){
        if(cropPoints.size() > 0) {
            // Passes in the bitmap masked from the current points; whatever blur radius is set at
            // that moment applies.
            EraseCropActivity.setSourceBitmap(getBitmap());
            if (listener != null)
                listener.onCropConfirmed();
        }
        else{
            showMessage("Please Crop the Image...");
        }
    }
    public boolean hasCropPoints(){
        return cropPoints.size() > 0 ? true : false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayBitmap != null) {
            canvas.drawBitmap(displayBitmap, imageOffsetX, imageOffsetY, null);
            canvas.drawPath(cropPath, strokePaint);
        }

        if (previewBitmap != null)
            canvas.drawBitmap(previewBitmap,  previewX - 100f ,  previewY - 300f , previewPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every event, not just the first, until awaitingStart is cleared.
        if (awaitingStart && listener != null) {
            listener.onFirstTouch();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!awaitingStart) {
                    if(canDraw) {
                        // Strict bounds: a touch exactly on the image's edge does not start an
                        // outline.
                        if (event.getX() > imageOffsetX && event.getX() < imageOffsetX + displayBitmap.getWidth() &&
                                event.getY() > imageOffsetY && event.getY() < imageOffsetY + displayBitmap.getHeight()) {
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            // A new gesture discards any earlier points.
                            cropPoints.clear();
                            cropPoints.add(new Point((int)event.getX(), (int)event.getY()));
                            isDrawing = true;

                            cropPath.moveTo(event.getX(), event.getY());
                        }
                    }else{showMessage("Click on Crop Button...");}
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!awaitingStart && isDrawing) {
                    if (event.getX() > imageOffsetX && event.getX() < imageOffsetX + displayBitmap.getWidth() &&
                            event.getY() > imageOffsetY && event.getY() < imageOffsetY + displayBitmap.getHeight()){
                        cropPath.lineTo(event.getX(), event.getY());
                        previewBitmap = null;
                        // Magnified preview of the area around the finger
                        if(event.getX() > 50 && event.getX() < (getWidth() - 50)) {
                            if(event.getY() > 50 && event.getY() < (getHeight() - 50)){
                                setDrawingCacheEnabled(true);
                                previewBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(getDrawingCache(), (int) event.getX() - 50, (int) event.getY() - 50, 100, 100), 200, 200, false);
                                setDrawingCacheEnabled(false);
                                previewX = event.getX();
                                previewY = event.getY();
                            }
                        }
                        // Points outside the image are skipped, so the mask joins the last inside
                        // point directly to the next one.
                        cropPoints.add(new Point((int) event.getX(),(int) event.getY()));
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                previewBitmap = null;
                if (!awaitingStart && isDrawing) {
                    // Closes the visible dashed outline back at the touch-down point; cropPoints
                    // gets no matching point because the fill closes the shape itself.
                    cropPath.lineTo(touchDownX, touchDownY);
                    canDraw = false;
                    isDrawing = false;
                    showMessage("Click on Crop Button...");
                 }

                // awaitingStart is cleared only at the end of a gesture, so the gesture that
                // unlocks drawing never draws anything itself.
                if (awaitingStart && listener!=null) {
                    if (listener.getStatus() == View.GONE) {
                        awaitingStart = false;
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Rebuilds the displayed mask straight away with the new radius.
     */
    public void setBlur(int radius) {
        this.blurRadius = radius;
        refreshMask();
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        setBitmap(this.originalBitmap);
    }

    /**
     * getStatus is only compared with View.GONE to decide when touches may start drawing.
     */
    public interface CropListener {
        void onFirstTouch();

        void onCropConfirmed();

        int getStatus();
    }
}
