/*
 * Extends the support LruCache so that entries are weighed by bitmap memory, not counted, which
 * makes the constructor argument a byte budget.
 */
package com.obsalia.obsalia.kernel;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

final class SunLruBitmapsCache extends LruCache<String, android.graphics.Bitmap> {

    SunLruBitmapsCache(int maxBytesCount) {
        super(maxBytesCount);
    }

    @Override
    protected int sizeOf(final String key, final Bitmap value) {
        // From KitKat, the allocation size is used, which can exceed the pixel data of a reused
        // bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return getAllocationByteCountOf(value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return getByteCountOf(value);
        // Before API 12, four bytes per pixel are assumed, so a 100 by 50 bitmap counts 5000 << 2
        // = 20000 bytes.
        return (getPixelsCountOf(value) << 2);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    static private int getByteCountOf(final @NonNull Bitmap value) {
        return value.getByteCount();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    static private int getAllocationByteCountOf(final @NonNull Bitmap value) {
        return value.getAllocationByteCount();
    }

    static private int getPixelsCountOf(final @NonNull Bitmap value) {
        return (value.getHeight() * value.getWidth());
    }

}
