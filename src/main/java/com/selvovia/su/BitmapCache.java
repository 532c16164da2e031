/*
 * Backs a Volley ImageLoader with an in-memory LruCache keyed by URL. The loader checks getBitmap
 * before fetching and stores each decoded bitmap through putBitmap; once the total bytes pass the
 * limit, the least recently used bitmaps are evicted.
 */
package com.selvovia.su;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory-only image cache for an adapter's own ImageLoader, limited to 10 MB of bitmap bytes.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        int maxSize = 10 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weight in bytes is row bytes times rows, e.g. a 100x100 ARGB_8888 bitmap counts
                // 400 * 100 = 40,000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
