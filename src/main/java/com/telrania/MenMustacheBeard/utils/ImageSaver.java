package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// Keeps named images ("MyImage" is the photo every screen works on) as <name>.png
// in the app's private "imageDir"; PNG keeps the alpha of cut-outs.
public class ImageSaver {
    private static final Object LOCK = new Object();
    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    static File imageDir(Context context) {
        return context.getDir("imageDir", Context.MODE_PRIVATE);
    }

    // Background threads save and load: one at a time, so nobody reads a half-written file
    public void saveImage(Bitmap bitmap, String name) {
        synchronized (LOCK) {
            try (FileOutputStream out = new FileOutputStream(new File(imageDir(context), name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // null when no image was saved under that name
    public Bitmap loadImage(String name) {
        synchronized (LOCK) {
            try (FileInputStream in = new FileInputStream(new File(imageDir(context), name + ".png"))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
