package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {
    private final Context context;

    public ViewUtils(Context context) {
        this.context = context;
    }

    // Sets Montserrat Regular on every TextView (and Button) under view
    public void applyTypefaceRecursively(View view) {
        applyTypeface(view, Typeface.createFromAsset(context.getAssets(), "Montserrat-Regular.ttf"));
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    // {width, height} of bitmap fitted, aspect kept, into the screen width and the screen height less
    // reservedHeightDp (the editors' bars); {0, 0} without a bitmap
    public int[] computeScaledSize(Bitmap bitmap, int reservedHeightDp) {
        if (bitmap == null) {
            return new int[]{0, 0};
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float maxHeight = metrics.heightPixels - reservedHeightDp * metrics.density;
        float scale = Math.min(metrics.widthPixels / (float) bitmap.getWidth(), maxHeight / bitmap.getHeight());
        return new int[]{Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale)};
    }

    // What view shows, transparent where it draws nothing
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
