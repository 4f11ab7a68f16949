/*
 * Loads a bitmap from a URL on AsyncTask's background thread through NetworkImagesCachedLoader. It
 * then hands the result to a listener on the UI thread, together with the URL, a weak reference to
 * the target ImageView and the task itself. The listener can compare these against the view's
 * current state before showing the image.
 */
package com.obsalia.obsalia.gui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.obsalia.obsalia.network.NetworkImagesCachedLoader;

import java.lang.ref.WeakReference;

public final class SunBitmapLoaderAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    @NonNull
    private final WeakReference<ImageView> imageViewWeak;

    @NonNull
    private final String imgUrl;

    @NonNull
    private final ResultListener resultListener;

    public interface ResultListener {
        void onLoaded(@Nullable Bitmap bmp, @NonNull String imgUrl, @NonNull WeakReference<ImageView> imageViewWeak, @NonNull SunBitmapLoaderAsyncTask self);
    }

    public SunBitmapLoaderAsyncTask(
        @NonNull final String imgUrl,
        @NonNull final ImageView imageView,
        @NonNull final ResultListener resultListener
    ) {
        imageViewWeak = new WeakReference<ImageView>(imageView);
        this.imgUrl = imgUrl;
        this.resultListener = resultListener;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        return NetworkImagesCachedLoader.loadBitmapSync(imgUrl);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        // The listener gets null when the task is cancelled or when the loader returns no bitmap.
        final Bitmap resultBitmap = isCancelled() ? null : bitmap;
        resultListener.onLoaded(resultBitmap, imgUrl, imageViewWeak, this);
    }
}
