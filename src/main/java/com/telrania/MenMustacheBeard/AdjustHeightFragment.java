/*
 * Lets the user lengthen or shorten a horizontal band of a photo and hands the result to
 * BodyStylesActivity. The photo is decoded from the "srcPath" argument, and the band starts as its
 * middle third. Touches on the preview move the nearer band edge, and the seek bar sets the
 * stretch factor. Each change rebuilds the preview through stretchBand() and draws the two red
 * edge lines on it. Done stretches the untouched source again, scales it down if needed, stores it
 * in BodyStylesActivity.pendingBitmap and finishes the host activity with RESULT_OK.
 */
package com.telrania.MenMustacheBeard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.MenMustacheBeard.activities.BodyStylesActivity;

// Makes the body taller or shorter: a horizontal band of the photo (its two edges dragged on the photo)
// is stretched by the seek bar; Done hands the result to BodyStylesActivity.pendingBitmap.
public class AdjustHeightFragment extends Fragment {

    /**
     * source is the untouched decoded photo. shown is the last preview (stretched, with lines),
     * whose size maps touches back to the photo.
     */
    private Bitmap source, shown;
    private ImageView preview;
    /**
     * bandTop and bandBottom are row positions in source pixels, not preview pixels. stretch 1
     * leaves the band unchanged.
     */
    private float bandTop, bandBottom, stretch = 1f;
    private int maxWidth;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_adjust_height, container, false);
        Bundle args = getArguments();
        // The arguments must hold "srcPath", "width" and "bodyType", or these reads fail.
        source = BitmapFactory.decodeFile(args.getString("srcPath"));
        maxWidth = args.getInt("width");
        bandTop = source.getHeight() / 3f;
        bandBottom = source.getHeight() * 2 / 3f;
        ((TextView) root.findViewById(R.id.tv_height_title)).setText(args.getString("bodyType")
                + ": drag the red lines on the photo, then stretch with the bar");
        preview = root.findViewById(R.id.iv_height);
        preview.setOnTouchListener((v, event) -> moveBandEdge(event));
        ((SeekBar) root.findViewById(R.id.sb_height)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 0.5 (half height), 50 gives 1.0 and 100 gives 1.5. The upper
                // end depends on the bar's max.
                stretch = 0.5f + progress / 100f;
                showPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.findViewById(R.id.btn_height_done).setOnClickListener(v -> onDoneClicked());
        showPreview();
        return root;
    }

    // the band is scaled vertically by stretch; the parts above and below it are kept as they are
    private Bitmap stretchBand() {
        int w = source.getWidth(), h = source.getHeight();
        int top = Math.round(bandTop), bottom = Math.round(bandBottom);
        // For example, a 900-row photo with the band at 300–600 and stretch 1.5 gives a 450-row
        // band and a 1050-row result. The minimum of 1 keeps the stretched band from having zero
        // height.
        int newBand = Math.max(1, Math.round((bottom - top) * stretch));
        Bitmap result = Bitmap.createBitmap(w, h - (bottom - top) + newBand, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, new Rect(0, 0, w, top), new Rect(0, 0, w, top), paint);
        canvas.drawBitmap(source, new Rect(0, top, w, bottom), new Rect(0, top, w, top + newBand), paint);
        // The part below the band starts right after the stretched band and fills the rest of the
        // result, so it is shifted but not scaled.
        canvas.drawBitmap(source, new Rect(0, bottom, w, h), new Rect(0, top + newBand, w, result.getHeight()), paint);
        return result;
    }

    private void showPreview() {
        shown = stretchBand();
        Paint line = new Paint();
        line.setColor(Color.RED);
        // With a 600-px-wide preview the stroke is 4 px. Narrow images get at least 2 px so the
        // lines stay visible.
        line.setStrokeWidth(Math.max(2f, shown.getWidth() / 150f));
        // This is where the band ends in the stretched image. For example, 300 + 300 × 1.5 = 750.
        float bandEnd = bandTop + (bandBottom - bandTop) * stretch;
        Canvas canvas = new Canvas(shown);
        canvas.drawLine(0, bandTop, shown.getWidth(), bandTop, line);
        canvas.drawLine(0, bandEnd, shown.getWidth(), bandEnd, line);
        preview.setImageBitmap(shown);
    }

    // moves the band edge nearest to the touch (preview coordinates mapped back to the source photo)
    private boolean moveBandEdge(MotionEvent event) {
        // The view matrix maps drawable units to view pixels. The pre-scale converts them to
        // bitmap pixels, because the drawable's intrinsic size can differ from the bitmap's pixel
        // size. Inverting the result maps a touch back onto shown.
        Matrix toBitmap = new Matrix(preview.getImageMatrix());
        toBitmap.preScale((float) preview.getDrawable().getIntrinsicWidth() / shown.getWidth(),
                (float) preview.getDrawable().getIntrinsicHeight() / shown.getHeight());
        toBitmap.invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        float band = bandBottom - bandTop, y = point[1];
        // This undoes the stretch. With the band at 300–600 and stretch 1.5, a touch at 900 lies
        // below the band end at 750, so it maps to 900 − 150 = 750. A touch at 450 maps to 300 +
        // 150 / 1.5 = 400.
        if (y > bandTop + band * stretch) {
            y -= band * (stretch - 1);
        } else if (y > bandTop) {
            y = bandTop + (y - bandTop) / stretch;
        }
        y = Math.max(0, Math.min(source.getHeight(), y));
        // The nearer edge moves, and a tie moves the bottom edge. Either edge stops 10 rows short
        // of the other, so the band never collapses or inverts.
        if (Math.abs(y - bandTop) < Math.abs(y - bandBottom)) {
            bandTop = Math.min(y, bandBottom - 10);
        } else {
            bandBottom = Math.max(y, bandTop + 10);
        }
        showPreview();
        // Returning true consumes the whole gesture, so move events keep arriving while dragging.
        return true;
    }

    private void onDoneClicked() {
        Bitmap result = stretchBand();
        // keep it within the photo's frame: no wider than the screen, no taller than the photo was
        float scale = Math.min(1f, Math.min((float) maxWidth / result.getWidth(),
                (float) source.getHeight() / result.getHeight()));
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)),
                    Math.max(1, Math.round(result.getHeight() * scale)), true);
        }
        BodyStylesActivity.pendingBitmap = result;
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
