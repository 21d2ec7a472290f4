/*
 * Runs the free-form crop screen around a FreeCropView. The image stored as "MyImage" is loaded on
 * a background task while a loading bar is shown, then handed to the view. Toolbar taps go through
 * onCropMainCategoryClick, which highlights the chosen tool and calls reset, rotate, flip, blur or
 * crop on the view. Blur and crop need crop points on the view, and a successful crop moves on to
 * EraseCropActivity. As the view's CropListener, the activity hides the instruction icon on first
 * touch and reports that icon's visibility back through getStatus.
 */
package com.telrania.MenMustacheBeard.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telrania.MenMustacheBeard.AdDialog;
import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.telrania.MenMustacheBeard.view.FreeCropView;

public final class FreeCropActivity extends AppCompatActivity implements FreeCropView.CropListener {

    /**
     * Assigned on the task's worker thread and read in onPostExecute on the main thread.
     */
    Bitmap originalBitmap;
    private TextView resetText, rotateText, flipText, blurText, cropText;
    private LinearLayout loadingBar;
    private ImageView resetIcon, rotateIcon, flipIcon, blurIcon, cropIcon, instructionIcon;
    private FreeCropView cropView;
    private SeekBar blurSeekBar;
    private AdDialog adDialog;
    private int blueColor, blackColor;

    /**
     * Resets all five icons and labels to black, then colors one in blue. The codes are 1 reset, 2
     * rotate, 3 flip, 4 blur and 5 crop, and any other value, such as the -1 used in onCreate,
     * leaves everything black.
     */
    private void highlightTool(int tool) {

        resetIcon.setColorFilter(blackColor);
        rotateIcon.setColorFilter(blackColor);
        flipIcon.setColorFilter(blackColor);
        blurIcon.setColorFilter(blackColor);
        cropIcon.setColorFilter(blackColor);

        resetText.setTextColor(blackColor);
        rotateText.setTextColor(blackColor);
        flipText.setTextColor(blackColor);
        blurText.setTextColor(blackColor);
        cropText.setTextColor(blackColor);

        switch (tool) {
        case 1:
            resetIcon.setColorFilter(blueColor);
            resetText.setTextColor(blueColor);
            break;
        case 2:
            rotateIcon.setColorFilter(blueColor);
            rotateText.setTextColor(blueColor);
            break;
        case 3:
            flipIcon.setColorFilter(blueColor);
            flipText.setTextColor(blueColor);
            break;
        case 4:
            blurIcon.setColorFilter(blueColor);
            blurText.setTextColor(blueColor);
            break;
        case 5:
            cropIcon.setColorFilter(blueColor);
            cropText.setTextColor(blueColor);
            break;
        default:
        }
    }

    private static void dismissDialog(DialogInterface d, int id) {
        d.dismiss();
    }

    private void showToast(String message) {
        Toast.makeText(FreeCropActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses the dialog, opens MainActivity2 and finishes this activity, so back from the main
     * screen does not return here.
     */
    private void exitToMain(DialogInterface dialog, int id) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns this activity. onCreate passes it both as the ad dialog's context and as the crop
     * view's listener.
     */
    private FreeCropActivity getSelf() {
        return this;
    }

    //region components
    @Override
    public void onFirstTouch() {
        // Runs when the view reports its first touch and hides the instruction overlay only if it
        // is still visible.
        if (instructionIcon.getVisibility() == View.VISIBLE) {
            instructionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCropConfirmed() {
        // Marks the result OK for whichever activity started this one.
        setResult(RESULT_OK);
    }

    @Override
    public int getStatus() {
        // Returns a visibility constant such as View.VISIBLE or View.GONE, not a boolean. This is
        // how the view learns whether the instruction icon is still showing.
        return instructionIcon.getVisibility();
    }
    //endregion

    //region actions
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", (dialog, id) -> exitToMain(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    //region creation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);

        blueColor = getResources().getColor(R.color.blue);
        blackColor = getResources().getColor(R.color.black);

        loadingBar = findViewById(R.id.loadbaritem);

        adDialog = new AdDialog(getSelf(), false, null, getResources().getString(R.string.ad_mob_full));
        adDialog.setCancelable(false);

        resetIcon = findViewById(R.id.image_reset);
        rotateIcon = findViewById(R.id.image_rotate);
        flipIcon = findViewById(R.id.image_flip);
        blurIcon = findViewById(R.id.image_blur);
        cropIcon = findViewById(R.id.image_crop);

        resetText = findViewById(R.id.text_reset);
        rotateText = findViewById(R.id.text_rotate);
        flipText = findViewById(R.id.text_flip);
        blurText = findViewById(R.id.text_blur);
        cropText = findViewById(R.id.text_crop);

        // Starts with no tool highlighted.
        highlightTool(-1);

        instructionIcon = findViewById(R.id.image_instruction);

        cropView = findViewById(R.id.finalImage);
        // The listener is attached before loading starts, so the callbacks work as soon as the
        // bitmap arrives.
        cropView.setListener(getSelf());
        // loadingBar and cropView are both assigned above. The task's onPreExecute and
        // onPostExecute depend on that order.
        new LoadImageTask().execute();

        blurSeekBar = findViewById(R.id.sb_blur);

        blurSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Blur only applies once crop points exist. Progress 0 is ignored, so
                        // dragging to the left end keeps the last blur value instead of clearing
                        // it.
                        if (cropView.hasCropPoints()) {
                            if (progress > 0) {
                                cropView.setBlur(progress);
                            }
                        } else {
                            showToast("Please Crop the Image...");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

    }

    /**
     * Hides the blur slider on every tap, and only the blur branch shows it again.
     */
    public void onCropMainCategoryClick(View v) {
        blurSeekBar.setVisibility(View.GONE);
        switch (v.getId()) {
        case R.id.ll_crop: {
            highlightTool(5);
            // applyCrop runs before the check, so hasCropPoints reflects the result of this crop
            // attempt.
            cropView.applyCrop();
            if (cropView.hasCropPoints()) {
                Intent intent = new Intent(this, EraseCropActivity.class);
                startActivity(intent);
                finish();
            } else {
                showToast("Please Crop the Image...");
            }
            break;
        }
        case R.id.ll_flip:
            highlightTool(3);
            cropView.flip();
            break;
        case R.id.ll_rotate:
            highlightTool(2);
            cropView.rotate90();
            break;
        case R.id.ll_blur: {
            highlightTool(4);
            if (cropView.hasCropPoints()) {
                blurSeekBar.setVisibility(View.VISIBLE);
                // setProgress fires onProgressChanged only when the value changes. The explicit
                // setBlur(40) applies the blur even when the slider already sits at 40.
                blurSeekBar.setProgress(40);
                cropView.setBlur(40);
            } else {
                showToast("Please Crop the Image...");
            }
            break;
        }
        // Reset is the last case, so no break is needed.
        case R.id.ll_reset:
            highlightTool(1);
            cropView.reset();
        }
    }
    //endregion

    @SuppressLint("StaticFieldLeak")
    class LoadImageTask extends AsyncTask<String, Boolean, Boolean> {

        //region main tasks
        @Override
        protected Boolean doInBackground(String... strings) {
            // Reads the stored image off the main thread. A null result is handled in
            // onPostExecute.
            ImageSaver saver = new ImageSaver(FreeCropActivity.this);
            originalBitmap = saver.loadImage("MyImage");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The task always returns true, so the result is decided by the null check on the
            // bitmap.
            if (aBoolean) {
                loadingBar.setVisibility(View.GONE);
                if (originalBitmap != null) {
                    cropView.setOriginalBitmap(originalBitmap);
                } else {
                    Toast.makeText(FreeCropActivity.this, "unable to load image...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FreeCropActivity.this, "Image Not Supported", Toast.LENGTH_SHORT).show();
                FreeCropActivity.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the bar is visible for the whole
            // load.
            loadingBar.setVisibility(View.VISIBLE);
        }
        //endregion
    }
}
