package com.telrania.MenMustacheBeard.loader.core;

import android.app.ActivityManager;
import android.content.Context;

public class LoaderConfig {
    final int memoryCacheBytes;
    final int timeoutMillis;

    private LoaderConfig(int memoryCacheBytes, int timeoutMillis) {
        this.memoryCacheBytes = memoryCacheBytes;
        this.timeoutMillis = timeoutMillis;
    }

    // an eighth of the app's memory class for cached bitmaps, 15 s network timeouts
    public static LoaderConfig createDefault(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return new LoaderConfig(am.getMemoryClass() * 1024 * 1024 / 8, 15000);
    }
}
