/*
 * Lets the user turn, mirror and trace around part of a shared static image, then cuts out the
 * traced area and passes it on for erasing. onCreate shows the static imageBitmap in the SomeView2
 * and wires the four tool buttons. Rotate only turns the view and counts quarter turns in
 * rotation, while flip replaces imageBitmap itself. Crop runs only once imageSelected is true;
 * CropTask then masks the image by the traced points off the main thread, turns the cut by the
 * counted quarter turns, saves it as a PNG and opens EraseCropActivity with it.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.utils.PngImageSaver;
import com.telrania.MenMustacheBeard.view.SomeView2;

public class CropActivity extends AppCompatActivity {

    ImageView helpView;
    RelativeLayout scaleLayout;
    ImageView cropButton, resetButton, rotateButton, flipButton;
    int screenWidth, screenHeight;
    /**
     * imageBitmap is static, so it must be set before this activity starts; flip replaces it and a
     * finished crop overwrites it with the cut-out result.
     */
    public static Bitmap sourceBitmap,imageBitmap;
    /**
     * Gates the crop button; reset, startCrop and a flip or rotate during a selection all set it
     * back to false.
     */
    public static boolean imageSelected;
    Matrix matrix;
    static int imageWidth, imageHeight;
    /**
     * Quarter turns applied to the view; it wraps from 5 back to 1 and is reused in doCrop to turn
     * the cut bitmap the same way.
     */
    int rotation;
    /**
     * Picks the mirror axis in applyFlip: false scales x by -1 (left-right), true scales y by -1
     * (top-bottom).
     */
    boolean flipHorizontal;
    SomeView2 cropView;
    Bitmap resultBitmap;
    private ProgressDialog progressDialog;
    TextView resetText, rotateText, flipText, cropText;
    int primaryColor, blackColor;
    /**
     * Full path of the last saved crop, built in doCrop.
     */
    static String savedPath;
    /**
     * Chooses the blend mode in drawErase; startCrop sets it true.
     */
    public boolean erase;

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void hideHelp(View view) {
        helpView.setVisibility(View.GONE);
    }

    private void exitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void onFlipClicked(View view) {
        if (imageSelected) {
            this.cropView.reset();
            imageSelected = false;
        }
        // Each flip starts from the current imageBitmap, so a second click mirrors it back to
        // where it began.
        applyFlip(imageBitmap);
        // Every tool handler paints its own button and label in primaryColor and the other three
        // black, so the last used tool stays highlighted.
        resetButton.setColorFilter(blackColor);
        cropButton.setColorFilter(blackColor);
        flipButton.setColorFilter(primaryColor);
        rotateButton.setColorFilter(blackColor);

        resetText.setTextColor(blackColor);
        cropText.setTextColor(blackColor);
        flipText.setTextColor(primaryColor);
        rotateText.setTextColor(blackColor);
    }

    private void onRotateClicked(View view) {
        // Incremented before applyRotation, so the first click gives 1 and a 90 degree turn.
        this.rotation++;
        if (imageSelected) {
            this.cropView.reset();
            imageSelected = false;
        }
        applyRotation();
        resetButton.setColorFilter(blackColor);
        cropButton.setColorFilter(blackColor);
        flipButton.setColorFilter(blackColor);
        rotateButton.setColorFilter(primaryColor);

        resetText.setTextColor(blackColor);
        cropText.setTextColor(blackColor);
        flipText.setTextColor(blackColor);
        rotateText.setTextColor(primaryColor);
    }

    private void onResetClicked(View view) {
        // Clears the trace unconditionally, unlike flip and rotate, which reset only when a
        // selection exists.
        this.cropView.reset();
        imageSelected = false;
        resetButton.setColorFilter(primaryColor);
        cropButton.setColorFilter(blackColor);
        flipButton.setColorFilter(blackColor);
        rotateButton.setColorFilter(blackColor);
        resetText.setTextColor(primaryColor);
        cropText.setTextColor(blackColor);
        flipText.setTextColor(blackColor);
        rotateText.setTextColor(blackColor);
    }

    private void onCropClicked(View view) {
        // Without a finished selection only a toast is shown, but the crop button is still
        // highlighted below.
        if (imageSelected) {

            startCrop();
        } else {
            Toast.makeText(CropActivity.this, "Plz select the image to crop", Toast.LENGTH_SHORT).show();
        }
        resetButton.setColorFilter(blackColor);
        cropButton.setColorFilter(primaryColor);
        flipButton.setColorFilter(blackColor);
        rotateButton.setColorFilter(blackColor);
        resetText.setTextColor(blackColor);
        cropText.setTextColor(primaryColor);
        flipText.setTextColor(blackColor);
        rotateText.setTextColor(blackColor);
    }

    public void applyFlip(Bitmap src) {
        try {

            int width = src.getWidth();
            int height = src.getHeight();
            Matrix matrix = new Matrix();
            if (flipHorizontal) {
                matrix.preScale(1f, -1f);
            } else {
                matrix.preScale(-1f, 1f);
            }
            // With a negative scale, createBitmap moves the mirrored pixels back into positive
            // coordinates, so the size stays the same; on any exception the stack trace is printed
            // and imageBitmap is left unchanged.
            imageBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
            cropView.setImageBitmap(imageBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        // Exit reports RESULT_OK to the caller before closing, the same result sent after a
        // finished crop.
        builder.setPositiveButton("Exit", (dialog, which) -> CropActivity.this.exitConfirmed(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.activity_crop);
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            helpView = (ImageView) findViewById(R.id.help);
            scaleLayout = (RelativeLayout) findViewById(R.id.scaleLayot);
            cropButton = (ImageView) findViewById(R.id.cropButton);
            resetButton = (ImageView) findViewById(R.id.resetbtn);
            rotateButton = (ImageView) findViewById(R.id.rotatebtn);
            flipButton = (ImageView) findViewById(R.id.flipbtn);
            primaryColor = getResources().getColor(R.color.colorPrimary);
            blackColor = getResources().getColor(R.color.black);
            resetText = (TextView) findViewById(R.id.resettxt);
            rotateText = (TextView) findViewById(R.id.rotatetxt);
            flipText = (TextView) findViewById(R.id.fliptxt);
            cropText = (TextView) findViewById(R.id.croptxt);
            matrix = new Matrix();
            cropView = (SomeView2) findViewById(R.id.imagecrop);
            // Without a static image the view is left empty and the sizes keep their previous
            // values.
            if (imageBitmap != null) {
                imageWidth = imageBitmap.getWidth();
                imageHeight = imageBitmap.getHeight();
                cropView.setImageBitmap(imageBitmap);
            }

            cropButton.setOnClickListener(view -> onCropClicked(view));
            resetButton.setOnClickListener(view -> onResetClicked(view));
            rotateButton.setOnClickListener(view -> onRotateClicked(view));
            flipButton.setOnClickListener(view -> onFlipClicked(view));
            helpView.setOnClickListener(view -> hideHelp(view));
            // Returning here skips the finish below, so only a failure during setup closes the
            // activity.
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        finish();
    }

    public void drawErase(boolean erase) {
        System.out.println("ImageCrop=-=-=-=-=-");
        // A fresh bitmap of the same size and config starts fully transparent, so only what the
        // mask and image draw ends up in it.
        resultBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), imageBitmap.getConfig());
        Canvas tempCanvas = new Canvas(resultBitmap);
        Paint mPaintEraser = new Paint();
        // The blur softens the mask edge by a 40 pixel radius, so the cut fades out instead of
        // ending sharply.
        mPaintEraser.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        mPaintEraser.setAntiAlias(true);
        Path puffPath = new Path();
        // The first traced point starts the path and each later one adds a straight segment; with
        // no points the path is empty and SRC_IN leaves a fully transparent result.
        for (int i = 0; i < SomeView2.points.size(); i++) {
            if (i == 0) {
                puffPath.moveTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
            } else {
                puffPath.lineTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
            }
        }
        System.out.println("points" + SomeView2.points.size());
        // The default Paint style is FILL, so the traced outline is filled as a closed shape,
        // joining the last point back to the first.
        tempCanvas.drawPath(puffPath, mPaintEraser);
        // SRC_IN keeps the traced area of the image, SRC_OUT keeps everything outside it
        if (erase) {
            mPaintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            mPaintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        tempCanvas.drawBitmap(imageBitmap, 0f, 0f, mPaintEraser);
    }

    public void startCrop() {
        // Clearing imageSelected means a second tap cannot start another task until a new trace
        // sets it again.
        erase = true;
        imageSelected = false;
        new CropActivity.CropTask().execute(new Void[0]);
    }

    /**
     * The view turns by 90 degrees per click: 1 gives 90, 4 gives 360, which looks like no turn.
     * On the fifth click rotation is 5, the view goes back to 90 and the counter to 1. A counter
     * of 0 leaves the view unchanged.
     */
    public void applyRotation() {
        switch (rotation) {
            case 1:
                cropView.setRotation(90f);
                return;
            case 2:
                cropView.setRotation(180f);
                return;
            case 3:
                cropView.setRotation(270f);
                return;
            case 4:
                cropView.setRotation(360f);
                return;
            case 5:
                cropView.setRotation(90f);
                rotation=1;
        }
    }

    @Override
    protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        // Both request codes pass RESULT_OK up and close this screen as well.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // On return from another screen the help overlay is shown again and the trace is cleared.
        helpView.setVisibility(View.VISIBLE);
        cropView.reset();
        super.onRestart();
    }

    @SuppressLint("StaticFieldLeak")
    public class CropTask extends AsyncTask {
        Canvas canvas;
        private Paint fillPaint, strokePaint;
        Path path;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the main thread before the work starts and is dismissed in
            // finishCrop.
            progressDialog = ProgressDialog.show(CropActivity.this, "", "Loading...", true);
            // drawErase replaces this bitmap in the background with the masked one.
            resultBitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), imageBitmap.getConfig());
            canvas = new Canvas(resultBitmap);
            this.path = new Path();
            this.fillPaint = new Paint();
            this.strokePaint = new Paint();
            strokePaint.setColor(getResources().getColor(R.color.light_grey));
            strokePaint.setStrokeWidth(3.0f);
            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint.setAntiAlias(true);
        }

        protected void finishCrop(Void voidResult) {
            super.onPostExecute(voidResult);
            progressDialog.dismiss();
            // The cut image goes to EraseCropActivity through a static setter; finishing
            // afterwards keeps Back from returning here.
            EraseCropActivity.setSourceBitmap(imageBitmap);
            startActivity(new Intent( CropActivity.this,  EraseCropActivity.class));
            finish();
        }

        protected Void doCrop(Void... params) {
            drawErase(erase);
            // the view shows the image turned by the rotate button: the cut is turned the same way
            matrix.setRotate(rotation * 90);
            // createBitmap uses the bounds of the turned image, so an 800x600 cut at rotation 1
            // becomes 600x800, while rotation 2 or 4 keeps 800x600.
            imageBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
            savedPath = PngImageSaver.saveAsPng(CropActivity.this,
                    "Erased resized image",
                    imageBitmap);
            // The file name is appended to the returned string, which is therefore treated as the
            // folder the PNG was written to.
            savedPath += "/Erased resized image.png";
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] voids) {
            // The cast lets the untyped AsyncTask signature reach the typed doCrop.
            return doCrop((Void[])voids);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object voids) {
            finishCrop((Void) voids);
        }
    }

}
