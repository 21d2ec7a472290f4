package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class PngImageSaver {

    // Saves bitmap as <fileName>.png and returns the directory that holds it
    public static String saveAsPng(Context context, String fileName, Bitmap bitmap) {
        new ImageSaver(context).saveImage(bitmap, fileName);
        return ImageSaver.imageDir(context).getAbsolutePath();
    }
}
