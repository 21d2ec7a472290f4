// Stand-in for the esafirm android-image-picker: picks images through the system picker
// (ACTION_GET_CONTENT in folder mode, else ACTION_PICK; optional camera) and hands them back as Images with file paths.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public static final int RC_IMAGE_PICKER = 2301;
    private static Context appContext; // resolves content Uris into files when the result comes back
    private final Activity activity;
    private boolean folderMode, showCamera = true, multiple = true;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    /**
     * The library opens its own gallery screen, with a folder list in folder mode; this stub hands
     * the choice to whichever app answers the system intent.
     */
    public void start() {
        Intent pick = folderMode ? new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        Intent intent = pick;
        if (showCamera) {
            intent = Intent.createChooser(pick, null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) return images;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toFile(uri);
            if (path != null) images.add(new Image(path));
        }
        Object shot = data.getExtras() == null ? null : data.getExtras().get("data"); // camera thumbnail, no Uri
        // A camera app started without EXTRA_OUTPUT returns only a small thumbnail in the data
        // extra, so a camera shot comes back here at low resolution, unlike the library, which
        // saves the full photo to a file.
        if (uris.isEmpty() && shot instanceof Bitmap) {
            File file = new File(appContext.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) shot).compress(Bitmap.CompressFormat.JPEG, 95, out);
                images.add(new Image(file.getPath()));
            } catch (Exception e) {
                Log.e("ImagePicker", "cannot save camera image", e);
            }
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    // a file Uri already is a path; any other Uri's stream is copied to a file in the cache dir
    private static String toFile(Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = appContext.getContentResolver();
        String type = null;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            Log.w("ImagePicker", "no type for " + uri);
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            File file = new File(appContext.getCacheDir(), "pick_" + System.nanoTime() + "." + (ext == null ? "jpg" : ext));
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            Log.e("ImagePicker", "cannot read " + uri, e);
            return null;
        }
    }
}
