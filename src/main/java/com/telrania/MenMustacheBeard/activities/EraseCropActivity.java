/*
 * Lets the user paint transparency into a copy of a bitmap, or paint original pixels back. The
 * input must be set with setSourceBitmap() before the activity starts. The brush view takes the
 * touches. Each touch is mapped from view to bitmap coordinates and drawn as a line segment from
 * the last point into the working copy, which the ImageView displays directly. The Erase and
 * Restore buttons switch which paint is used, and the brush size comes from the seek bar in
 * density-independent units.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.view.BrushView;

// Erase / restore brush over a bitmap. Sticker mode ("isSticker"): Done returns the result in resultBitmap.
// Crop mode: Done saves the cut-out as "MyImage" and goes on to BackgroundsActivity.
public class EraseCropActivity extends AppCompatActivity {

    /**
     * Input shared through a static field. onCreate reads it, so it must be non-null by then.
     */
    private static Bitmap sourceBitmap;
    /**
     * Sticker-mode output. It is the working bitmap itself, not a copy.
     */
    public static Bitmap resultBitmap;

    private boolean isSticker, restoreMode;
    /**
     * The mutable copy that strokes are drawn into through workCanvas and that imageView shows.
     */
    private Bitmap workBitmap;
    private Canvas workCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix viewToBitmap = new Matrix();
    private ImageView imageView;
    private BrushView brushView;
    private Button eraseButton, restoreButton;
    /**
     * The previous stroke point, in bitmap coordinates.
     */
    private float lastX, lastY;

    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);
        isSticker = getIntent().getBooleanExtra("isSticker", false);
        // Copying as mutable ARGB_8888 is needed both to draw on it and to hold transparent
        // pixels.
        workBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(workBitmap);
        // Round caps and joins make successive short segments merge into one smooth stroke, and
        // make a zero-length segment draw a dot.
        for (Paint paint : new Paint[]{erasePaint, restorePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        // CLEAR sets every pixel under the stroke to fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // restore paints the original pixels back, transparency included
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // The shader has no matrix, so each stroke pixel samples the same position in the source
        // as in the work bitmap.
        restorePaint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        imageView = findViewById(R.id.iv_erase);
        imageView.setImageBitmap(workBitmap);
        brushView = findViewById(R.id.brush_erase);
        brushView.setOnTouchListener((v, event) -> onBrushTouch(event));
        eraseButton = findViewById(R.id.btn_erase);
        restoreButton = findViewById(R.id.btn_restore);
        eraseButton.setOnClickListener(v -> setRestoreMode(false));
        restoreButton.setOnClickListener(v -> setRestoreMode(true));
        findViewById(R.id.btn_done).setOnClickListener(this::onDoneClicked);
        setRestoreMode(false);

        float density = getResources().getDisplayMetrics().density;
        ((SeekBar) findViewById(R.id.sb_brush_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius is in dp. For example, progress 20 on a density-2 screen gives 40 px.
                // The minimum of 1 keeps the circle from vanishing at 0.
                brushView.circleRadius = Math.max(1, progress) * density;
                brushView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setRestoreMode(boolean restore) {
        restoreMode = restore;
        // The button for the current mode is disabled, so only the other mode can be chosen.
        eraseButton.setEnabled(restore);
        restoreButton.setEnabled(!restore);
    }

    private boolean onBrushTouch(MotionEvent event) {
        // the brush circle sits offsetY above the finger; map it from view to bitmap coordinates
        float[] point = {event.getX(), event.getY() - brushView.offsetY};
        // Rebuilt on every event, because the image matrix changes with layout. The pre-scale
        // turns drawable units into bitmap pixels before the inversion.
        viewToBitmap.set(imageView.getImageMatrix());
        viewToBitmap.preScale((float) imageView.getDrawable().getIntrinsicWidth() / workBitmap.getWidth(),
                (float) imageView.getDrawable().getIntrinsicHeight() / workBitmap.getHeight());
        viewToBitmap.invert(viewToBitmap);
        viewToBitmap.mapPoints(point);
        Paint paint = restoreMode ? restorePaint : erasePaint;
        // The brush diameter is mapped to bitmap scale. If the image is shown at half size, a
        // 40-px circle becomes a 160-px-wide stroke.
        paint.setStrokeWidth(2 * viewToBitmap.mapRadius(brushView.circleRadius));
        // A new touch starts its own stroke instead of joining the end of the previous one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        workCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
        lastX = point[0];
        lastY = point[1];
        brushView.centerX = event.getX();
        brushView.centerY = event.getY();
        brushView.invalidate();
        // The bitmap was changed in place, so the ImageView has to be told to redraw.
        imageView.invalidate();
        return true;
    }

    private void onDoneClicked(View view) {
        if (isSticker) {
            resultBitmap = workBitmap;
            setResult(RESULT_OK);
            finish();
        } else {
            // PNG keeps the transparent cut-out; the old hub below is cleared, BackgroundsActivity returns to a new one
            new ImageSaver(this).saveImage(workBitmap, "MyImage");
            startActivity(new Intent(this, BackgroundsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // crop mode: the crop screen has finished, so go back to the hub (reusing one left beneath)
        if (!isSticker) {
            startActivity(new Intent(this, MainActivity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.onBackPressed();
    }
}
