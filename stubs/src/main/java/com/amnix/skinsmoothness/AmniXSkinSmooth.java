// Stand-in for AmniX skin smoothing (native HighPassSkinSmoothing library): smoothing blends the stored bitmap
// with a box-blurred copy (level 0..1000 -> 0..100 %), whitening lifts the tones on a log curve (level 0..20, 0 = none), in Java.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;

public class AmniXSkinSmooth {
    private static final AmniXSkinSmooth INSTANCE = new AmniXSkinSmooth();
    private int[] pixels, blurred, result;
    private int width, height;
    private float smoothLevel, whiteLevel;

    public static AmniXSkinSmooth getInstance() {
        return INSTANCE;
    }

    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        result = pixels.clone();
        blurred = null;
        if (recycle) bitmap.recycle();
    }

    // prepares the blurred copy of the stored bitmap (two box passes each way, radius from the image size)
    public void initSdk() {
        if (pixels == null) return;
        int r = Math.max(1, Math.min(width, height) / 60);
        int[] tmp = new int[pixels.length];
        blurred = new int[pixels.length];
        boxBlurTransposed(pixels, tmp, width, height, r);
        boxBlurTransposed(tmp, blurred, height, width, r);
        boxBlurTransposed(blurred, tmp, width, height, r);
        boxBlurTransposed(tmp, blurred, height, width, r);
    }

    public void startFullBeauty(float smoothLevel, float whiteLevel) {
        this.smoothLevel = smoothLevel;
        this.whiteLevel = whiteLevel;
        render();
    }

    public void startSkinSmoothness(float level) {
        smoothLevel = level;
        render();
    }

    public void startSkinWhiteness(float level) {
        whiteLevel = level;
        render();
    }

    public Bitmap getBitmapAndFree() {
        if (result == null) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, width, 0, 0, width, height);
        pixels = blurred = result = null;
        return out;
    }

    public void unInitSdk() {
        pixels = blurred = result = null;
        smoothLevel = whiteLevel = 0;
    }

    private void render() {
        if (pixels == null) return;
        if (blurred == null) initSdk();
        float s = Math.max(0f, Math.min(1f, smoothLevel / 1000f));
        float beta = 1f + Math.max(0f, whiteLevel) / 2f;
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++)
            lut[v] = beta <= 1f ? v : Math.round(255f * (float) (Math.log(v / 255f * (beta - 1f) + 1f) / Math.log(beta)));
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], b = blurred[i], out = c & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int v = (c >> shift) & 255;
                v = Math.round(v + (((b >> shift) & 255) - v) * s);
                out |= lut[v] << shift;
            }
            result[i] = out;
        }
    }

    // horizontal box blur of the colour channels of in (w x h), written transposed into out (h x w)
    private static void boxBlurTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.max(0, Math.min(w - 1, i))];
                sr += (c >> 16) & 255;
                sg += (c >> 8) & 255;
                sb += c & 255;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (in[row + x] & 0xff000000) | (sr / div) << 16 | (sg / div) << 8 | sb / div;
                int add = in[row + Math.min(w - 1, x + r + 1)], del = in[row + Math.max(0, x - r)];
                sr += ((add >> 16) & 255) - ((del >> 16) & 255);
                sg += ((add >> 8) & 255) - ((del >> 8) & 255);
                sb += (add & 255) - (del & 255);
            }
        }
    }
}
