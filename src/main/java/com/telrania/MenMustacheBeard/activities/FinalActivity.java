/*
 * Shows the finished photo and lets the user save and share it. Once write-storage permission is
 * granted, it loads the image stored as "MyImage", draws a watermark in the bottom right corner,
 * and saves a timestamped JPEG into the public Pictures folder, registering it with MediaStore.
 * The share buttons first re-save the watermarked bitmap to a fixed overlay file, which sets
 * imageFile, and then send that file through an intent. A rating dialog appears on each creation
 * until either of its buttons writes a nonzero "count" preference. The screen also hosts a native
 * ad and a grid of promoted apps filled through the showMoreApps callback.
 */
package com.telrania.MenMustacheBeard.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.MenMustacheBeard.R;
import com.telrania.MenMustacheBeard.adapters.MoreAppsAdapter;
import com.telrania.MenMustacheBeard.ads.NativeAdLoader;
import com.telrania.MenMustacheBeard.listeners.MoreAppsListener;
import com.telrania.MenMustacheBeard.listeners.OpenUrlListener;
import com.telrania.MenMustacheBeard.model.PromoAd;
import com.telrania.MenMustacheBeard.network.PromoLoader;
import com.telrania.MenMustacheBeard.utils.ImageSaver;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the two listener interfaces so that promo items can call back into this activity,
 * either to open a link or to deliver the list of apps for the grid.
 */
public class FinalActivity extends AppCompatActivity implements OpenUrlListener, MoreAppsListener {

    //region initialization
    private File imageFile;
    /**
     * Stays null until loadImage succeeds, which happens only after permission is granted and a
     * stored image exists. After that it holds the watermarked copy rather than the image as
     * loaded.
     */
    public Bitmap originalBitmap;
    /**
     * Written to the "count" preference by both rating buttons, and any value other than 0 stops
     * the rating dialog from showing on later creations.
     */
    private final int defaultCount = 1;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Dialog ratingDialog;
    private LinearLayout loadingBar;
    private NativeAdLoader nativeAdLoader;
    /**
     * Sent as the subject or sms_body text of the share intents, not used as a file path.
     */
    private String namePicsPath = "/NamePics";

    /**
     * Set up in onCreate with a four-column grid. Its adapter is detached again in onDestroy.
     */
    private RecyclerView moreAppsView;
    //endregion

    @Override
    public void openUrl(String link) {
        // Starts whatever activity handles ACTION_VIEW for the parsed link, so a web URL normally
        // opens in a browser.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Override
    public void showMoreApps(ArrayList<PromoAd> promoAdList) {

        // A fresh adapter is built on each delivery. This activity is passed as both callback
        // arguments.
        MoreAppsAdapter adapter = new MoreAppsAdapter(
                getLayoutInflater(), R.layout.item_more_apps_preview, promoAdList, this, this);

        moreAppsView.setAdapter(adapter);
        // The layout animation runs as the grid lays out its new items, so each delivered list
        // animates in again.
        moreAppsView.setLayoutAnimation(createLayoutAnimation());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        // The dialog is not cancelable, so back or an outside tap cannot close it. Only Exit,
        // which finishes the activity, or Cancel ends it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Exit", (dialog, id) -> exitActivity(dialog, id))
                .setNegativeButton("Cancel", (dialog, id) -> cancelDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    //region creation
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        loadingBar = findViewById(R.id.loadbaritem);

        // The image is loaded only when storage permission is already held. Otherwise request code
        // 1 is sent, and onRequestPermissionsResult calls loadImage once the permission is
        // granted.
        if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            loadImage();
        } else {
            askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        View imageMore = findViewById(R.id.image_more);
        imageMore.startAnimation(shake);

        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        ratingDialog.setCancelable(false);

        // getPreferences gives a private file scoped to this activity, so the "count" flag is not
        // shared with other activities.
        preferences = getPreferences(Context.MODE_PRIVATE);

        // A missing key reads as 0, so the dialog shows until a rating button has stored
        // defaultCount. Because the dialog is not cancelable, the user has to tap one of them.
        if (preferences.getInt("count", 0) == 0) {
            ratingDialog.show();
        }

        // The ad container stays hidden until the loader invokes showNativeAd.
        nativeAdLoader = new NativeAdLoader(this,
                findViewById(R.id.rl_native_ad_final),
                getResources().getString(R.string.ad_mob_share_native),
                this::showNativeAd
        );
        new PromoLoader(this, 1494);

        moreAppsView = findViewById(R.id.rvMoreApps);
        GridLayoutManager moreAppsManager = new GridLayoutManager(this, 4);
        moreAppsView.setLayoutManager(moreAppsManager);

        ratingDialog.findViewById(R.id.btSuggestions).setOnClickListener(this::sendSuggestion);
        ratingDialog.findViewById(R.id.btRating).setOnClickListener(this::rateApp);

        // All four share or link buttons read state that loadImage fills in, so they depend on the
        // permission step above.
        findViewById(R.id.ll_facebook).setOnClickListener(this::shareToFacebook);
        findViewById(R.id.ll_instagram).setOnClickListener(this::shareToInstagram);
        findViewById(R.id.ll_share).setOnClickListener(this::shareImage);
        findViewById(R.id.ll_more).setOnClickListener(this::openDeveloperPage);

    }
    //endregion

    //region destruction
    @Override
    protected void onDestroy() {
        // The loader is destroyed before super.onDestroy so it no longer holds the ad views of a
        // dead activity.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
        }
        try {
            // Detaching the adapter lets the RecyclerView release the promo items. A
            // NullPointerException is logged rather than allowed to crash teardown.
            clearAdapter();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    //endregion

    //region actions
    private void exitActivity(DialogInterface d, int id) {
        finish();
    }

    private static void cancelDialog(DialogInterface d, int id) {
        d.cancel();
    }

    private void openDeveloperPage(View view) {
        // The store page is opened only when a connected network is reported. Otherwise a long
        // toast asks the user to check the connection.
        if (isNetworkAvailable()) {
            String url = "https://play.google.com/store/apps/developer?id=Example+Studio";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } else {
            Toast.makeText(this, "Check your Internet connection", Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region permissions
    private void askPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    //endregion

    //region helpers
    private void loadImage() {
        // Reads the image saved under "MyImage". On null, both the watermark step and the gallery
        // save are skipped and originalBitmap stays null.
        originalBitmap = new ImageSaver(FinalActivity.this).loadImage("MyImage");
        if (originalBitmap != null) {
            originalBitmap = addWatermark(originalBitmap);
            saveToGallery(originalBitmap);
        }
    }

    /**
     * Copies the bitmap onto a new canvas of the same size and config, then draws the watermark
     * resource scaled to 150x40 with its top-left at (width-150, height-40). For a 1080x1920 photo
     * that is (930, 1880). Any exception is logged and the unmodified input is returned.
     */
    private Bitmap addWatermark(Bitmap originalBitmap) {
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            Bitmap result = Bitmap.createBitmap(width, height, originalBitmap.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(originalBitmap, 0f, 0f, null);
            int wmWidth = 150;
            int wmHeight = 40;
            Bitmap waterMarkImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_water_mark);
            Bitmap waterMarkScaled = Bitmap.createScaledBitmap(waterMarkImage, wmWidth, wmHeight, false);
            // watermark goes into the bottom right corner
            canvas.drawBitmap(waterMarkScaled, width - wmWidth, height - wmHeight, null);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return originalBitmap;
        }
    }

    /**
     * Stores the count before launching the email intent so the dialog stays suppressed even if
     * the user never comes back. The intent is a plain-text ACTION_SEND with a fixed recipient and
     * subject.
     */
    private void sendSuggestion(View view) {
        //set the preference
        preferencesEditor = preferences.edit();
        preferencesEditor.putInt("count", defaultCount);
        preferencesEditor.apply();
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Stachy Suggestions");
        startActivity(email);
        ratingDialog.dismiss();
    }

    private void rateApp(View view) {
        //set the preference
        preferencesEditor = preferences.edit();
        preferencesEditor.putInt("count", defaultCount);
        preferencesEditor.apply();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        ratingDialog.dismiss();
    }

    /**
     * Needs a connected network and the Facebook app installed, and shows a toast naming the
     * failed check otherwise. The bitmap is re-saved first because imageFile is only set by
     * saveOverlay.
     */
    private void shareToFacebook(View view) {

        String message;
        boolean status = true;

        if (isNetworkAvailable()) {
            if (isPackageInstalled("com.facebook.katana")) {

                saveOverlay("image", originalBitmap);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, namePicsPath);
                intent.putExtra(Intent.EXTRA_STREAM,
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile)
                        : Uri.parse("file:" + imageFile));

                    // resolveActivity returns null when the installed app has no enabled activity
                    // for this intent. In that case only a short toast is shown.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // Posts the photo through the Share SDK before opening the app's own share
                        // screen, so both paths run.
                        sharePhotoToFacebook();
                        startActivity(intent);
                    } else {
                        message = "Facebook App is Disabled";
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                // Returning here keeps the success and disabled-app paths from also showing the
                // final toast.
                return;
            } else {
                message = "Facebook is not installed";
            }
        } else {
            message = " Plz Check Your Network Connection";
        }
        // status is never changed, so this toast is always long.
        Toast.makeText(this, message, status ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Follows the same order as the Facebook share: network check, package check, re-save to
     * imageFile, then the version-dependent URI. There is no resolveActivity check before starting
     * the activity.
     */
    private void shareToInstagram(View view) {
        String message;
        if (isNetworkAvailable()) {
            if (isPackageInstalled("com.instagram.android")) {
                saveOverlay("image", originalBitmap);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.instagram.android");
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, namePicsPath);
                intent.putExtra(Intent.EXTRA_STREAM,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile)
                                : Uri.parse("file:" + imageFile));
                startActivity(intent);
                return;
            } else {
                message = "Instagram is not installed";
            }
        } else {
            message = " Plz Check Your Network Connection";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses getPackageInfo as the probe: NameNotFoundException means the app is not installed. Any
     * other exception is logged and also gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {

            PackageManager pm = getPackageManager();
            boolean app_installed;
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            return app_installed;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses a chooser, so any app that accepts image/jpeg can receive the file. The sms_body extra
     * carries text for messaging apps.
     */
    private void shareImage(View view) {

        saveOverlay("image", originalBitmap);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra("sms_body", namePicsPath);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Stachy... ");
        share.putExtra(Intent.EXTRA_STREAM,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile)
                : Uri.parse("file:" + imageFile));
        startActivity(Intent.createChooser(share, "Share image by..."));
    }

    /**
     * Saves into Pictures/Stachy, creating it if needed, and skips silently if it cannot be
     * created. The name is Timestamp.toString(), in the form yyyy-mm-dd hh:mm:ss.fffffffff,
     * followed by "Image.jpg". The JPEG is compressed at quality 100 into memory before being
     * written out.
     */
    private void saveToGallery(Bitmap bitmap) {
        File direct = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Stachy");

        if (direct.exists() || direct.mkdirs()) {
            Date currentTime = new Date();
            File file = new File(direct.getAbsolutePath()
                    + File.separator + new Timestamp(currentTime.getTime()).toString() + "Image.jpg");
            try {
                file.createNewFile();
                FileOutputStream os;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                os = new FileOutputStream(file);
                try {
                    os.write(bytes.toByteArray());
                } finally {
                    os.close();
                }
                // Inserting a row with DATA set to the file path is what lets the gallery list the
                // new file.
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                getApplicationContext().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveOverlay(String name, Bitmap bitmap) {
        // Always writes to Overlays/<name>.jpg under external storage, so each share overwrites
        // the previous file. It also sets imageFile, which the share intents read right after this
        // call returns.
        String root=Environment.getExternalStorageDirectory().toString()+"/Overlays/";
        File overlayDir=new File(root);
        overlayDir.mkdirs();
        try {
            BitmapFactory.Options options=new BitmapFactory.Options();
            int sampleSizeInPowerOf2 = 5;
            options.inSampleSize = sampleSizeInPowerOf2;
            imageFile = new File(root, name + ".jpg");
            FileOutputStream outputStream=new FileOutputStream(imageFile);
            BufferedOutputStream stream=new BufferedOutputStream(outputStream);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sharePhotoToFacebook() {
        // Builds single-photo content from the watermarked bitmap. It is shared with a null
        // callback, so success or failure is not reported back.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(originalBitmap)
                .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareApi.share(content, null);
    }

    /**
     * Returns true only when a ConnectivityManager exists, an active network is reported, and that
     * network is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in onCreate. Only the first result is checked because
        // that request asks for a single permission.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImage();
            }
        }
    }

    /**
     * Each grid item rotates from -180 to 0 degrees over 500 ms around its top-left corner, the
     * default pivot. The 0.1 delay is a fraction of that duration, so each item starts 50 ms after
     * the one before it, in layout order.
     */
    private LayoutAnimationController createLayoutAnimation(){

        AnimationSet anim = new AnimationSet(true);

        RotateAnimation flick = new RotateAnimation(-180f, 0f);
        flick.setDuration(500L);
        anim.addAnimation(flick);

        LayoutAnimationController controller = new LayoutAnimationController(anim, 0);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();

        return controller;
    }

    private void clearAdapter() {
        if (moreAppsView != null){
            moreAppsView.setAdapter(null);
        }
    }

    /**
     * Passed to NativeAdLoader as its callback, this reveals the container that was handed to the
     * loader in onCreate.
     */
    private void showNativeAd() {
        findViewById(R.id.rl_native_ad_final).setVisibility(View.VISIBLE);
    }


}
