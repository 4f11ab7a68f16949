/*
 * Returns the image at a URL as a Bitmap, taking it from the disk cache when present and otherwise
 * downloading it and adding it to the cache under that URL.
 */
package com.obsalia.obsalia.network;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obsalia.obsalia.kernel.SunImagesDiskCache;

@WorkerThread
public final class NetworkImagesCachedLoader {
    @Nullable
    public static Bitmap loadBitmapSync(@NonNull final String url) {
        final SunImagesDiskCache imagesDiskCache = SunImagesDiskCache.getInstance();
        Bitmap bitmap = imagesDiskCache.getBitmap(url);
        if(bitmap == null) {
            bitmap = NetworkRequestsSender.loadBitmap(url);
            imagesDiskCache.addBitmap(bitmap, url);
        }
        return bitmap;
    }
}
