/*
 * Process-wide loader that fetches images by URL and keeps them in a byte-limited memory cache.
 * init() must run before loadBitmap(), which needs its config and cache. loadBitmap() checks the
 * cache first and downloads only on a miss.
 */
package com.telrania.MenMustacheBeard.loader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {
    private static BitmapLoader instance;
    private LoaderConfig config;
    private LruCache<String, Bitmap> cache;

    private BitmapLoader() {
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    public synchronized void init(LoaderConfig config) {
        this.config = config;
        // The cache is rebuilt only when the size changes. Calling init again with the same size
        // keeps the cached bitmaps.
        if (cache == null || cache.maxSize() != config.memoryCacheBytes) {
            cache = new LruCache<String, Bitmap>(config.memoryCacheBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Measuring entries in bytes makes memoryCacheBytes a byte budget rather than
                    // an entry count.
                    return value.getByteCount();
                }
            };
        }
    }

    // Downloads and decodes the image at url on the calling thread; null when it cannot be had
    public Bitmap loadBitmap(String url) {
        // The full URL string is the cache key.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.timeoutMillis);
            connection.setReadTimeout(config.timeoutMillis);
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // A failed decode is not cached, so the next call retries.
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
        } catch (IOException e) {
            // Network errors are logged, and null is returned.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
