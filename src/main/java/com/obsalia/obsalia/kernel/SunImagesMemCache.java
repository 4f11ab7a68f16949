/*
 * Wraps a byte-bounded LRU bitmap cache keyed by string, with only put and get. get returns null
 * for absent or evicted keys.
 */
package com.obsalia.obsalia.kernel;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public final class SunImagesMemCache {

    public SunImagesMemCache(int maxBytesCount) {
        bitmaps = new SunLruBitmapsCache(maxBytesCount);
    }

    public void put(@NonNull final String key, @NonNull final Bitmap bmp) {
        bitmaps.put(key, bmp);
    }

    public Bitmap get(@NonNull final String key) {
        return bitmaps.get(key);
    }

    @NonNull
    private final SunLruBitmapsCache bitmaps;
}
