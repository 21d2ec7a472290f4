/*
 * Lets the user take a photo with the camera or pick one from the gallery, first asking for the
 * runtime permission each needs. The chosen image is scaled using the screen width and saved on a
 * background task, which then opens MainActivity2 and finishes this screen. On the camera path,
 * createImageFile records currentPhotoPath and the camera app writes into that file through a
 * FileProvider URI. When request code 1 returns, the photo is read back from that path. Request
 * codes 2 and 3 tie permission answers back to the camera and the gallery, and a native ad loader
 * is given a callback that shows the ad container.
 */
package com.telrania.MenMustacheBeard.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.ads.NativeAdLoader;
import com.telrania.MenMustacheBeard.network.ImageDecoder;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Display width in pixels, set in onCreate and passed to ImageDecoder.scaleImage as the width
     * for every decoded image.
     */
    private int screenWidth;
    /**
     * Absolute path of the temp file handed to the camera app; set by createImageFile, kept across
     * recreation via the saved state, and decoded when request code 1 returns RESULT_OK.
     */
    private String currentPhotoPath;
    private NativeAdLoader adLoader;

    RelativeLayout adContainer;
    private LinearLayout loadingBar;

    /**
     * Cancel handler for the exit dialog: closes only the dialog and leaves the activity running.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * With storage read permission the picker opens at once; otherwise the request uses code 3,
     * and onRequestPermissionsResult opens the picker if it is granted.
     */
    private void openGalleryWithPermission(View v) {
        if (hasPermissions(new String[]{READ_EXTERNAL_STORAGE})) {
            openGalleryPicker();
        } else {
            requestPermissionsCompat(new String[]{READ_EXTERNAL_STORAGE}, 3);

        }
    }

    //decoding the chosen image and saving it
    private void saveImageFromPath(String path) {

        Bitmap bitmap = new ImageDecoder(this).scaleImage(path, screenWidth);
        // A null bitmap means the file could not be decoded: the user sees a toast and no save
        // task starts.
        if (bitmap == null) {
            Toast.makeText(this, "Image Not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving runs off the UI thread; the task shows the loading bar first and moves on to
        // MainActivity2 when done.
        new SaveImageTask().execute(bitmap);
    }

    //call permissions api
    private void requestPermissionsCompat(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);

    }

    /**
     * Stops at the first permission not granted; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //exit the activity
    private void exitActivity(DialogInterface dialog, int id) {
        dialog.dismiss();
        finish();
    }

    //opening camera with permission
    private void openCameraWithPermission(View v) {
        // Same pattern as the gallery path but with request code 2, which
        // onRequestPermissionsResult maps back to dispatchTakePicture.
        if (hasPermissions(new String[]{CAMERA})) {
            dispatchTakePicture();
        } else {
            requestPermissionsCompat(new String[]{CAMERA}, 2);
        }
    }

    //opening the image picker for the gallery
    private void openGalleryPicker() {
        // Folder view, no camera tile, one image only; the pick comes back through
        // onActivityResult, where ImagePicker.shouldHandle recognises it.
        ImagePicker.create(this)
                .folderMode(true)
                .showCamera(false)
                .single()
                .start();
    }

    //showing native ad
    private void showAdContainer() {
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            saveImageFromPath(ImagePicker.getFirstImageOrNull(data).getPath());
        }
        // Code 1 matches startActivityForResult in dispatchTakePicture; a cancelled camera returns
        // another result code and nothing is saved.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            saveImageFromPath(currentPhotoPath);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing right away; only the Exit button finishes
        // the activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PreviewActivity.this);
        alertDialog.setTitle("Exit?");
        alertDialog.setMessage("Are you sure want to exit?");
        alertDialog.setIcon(R.mipmap.ic_launcher);

        alertDialog.setPositiveButton("Exit", (dialog, which) -> exitActivity(dialog, which));

        alertDialog.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Restores the camera file path so a camera result that arrives after the activity was
        // recreated can still be decoded.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        loadingBar = findViewById(R.id.loadbaritem);

        adContainer = findViewById(R.id.rl_ad_preview);

        // The ad unit id comes from a string resource; the callback passed here makes the ad
        // container visible.
        adLoader = new NativeAdLoader(this, adContainer, this.getResources().getString(R.string.ad_mob_first_native), () -> showAdContainer());

        FloatingActionButton cameraButton = findViewById(R.id.fab_camera);
        cameraButton.setOnClickListener(v -> openCameraWithPermission(v));

        FloatingActionButton galleryButton = findViewById(R.id.fab_gallery);
        galleryButton.setOnClickListener(v -> openGalleryWithPermission(v));

        // One Animation instance is started on both buttons, so they pulse together.
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
        cameraButton.startAnimation(pulseAnimation);
        galleryButton.startAnimation(pulseAnimation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the screen may be recreated while the camera app is open; its photo is read from this path on return
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 match the requests made for camera and gallery. An empty grantResults
        // array counts as denied, so nothing opens.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePicture();
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPicker();
                }
                break;
            }
        }
    }

    //image saving task
    @SuppressLint("StaticFieldLeak")
    class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * Saves the bitmap under the name "MyImage" and returns true whenever saveImage returns
         * without throwing, so onPostExecute goes on to the next screen.
         */
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            new ImageSaver(PreviewActivity.this).saveImage(params[0], "MyImage");

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background save, so the loading bar is visible
            // while saving.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Finishing after starting MainActivity2 takes this screen off the back stack.
            if (result) {
                loadingBar.setVisibility(View.GONE);
                startActivity(new Intent(PreviewActivity.this, MainActivity2.class));
                finish();
            }
        }

    }

    //file creation method
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // File.createTempFile adds its own generated characters after this prefix and before
        // ".jpg", so two files made in the same second still get different names.
        String imageFileName = "IMG_" + timeStamp + "_";
        // App-specific external pictures directory, so the app needs no storage permission to
        // write there.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Stored before the camera launches, because the camera result carries no file path and
        // the file is found through this field.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //open camera for taking photo
    private void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to handle the capture intent, nothing happens and the user gets no
        // feedback.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            // An IOException is swallowed, which leaves photoFile null, so the camera is not
            // launched.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // FileProvider throws IllegalArgumentException when this authority or the
                    // file's directory does not match the app's configured provider paths; that
                    // exception is caught below and the camera is not started.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.telrania.MenMustacheBeard.provider",
                            photoFile);
                    // With EXTRA_OUTPUT set, the camera writes the full image into the file, which
                    // is why onActivityResult decodes currentPhotoPath rather than reading data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 1);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
