/*
 * Base for news loaders. load runs the subclass's download on a new background thread, converts
 * the raw items with NewsItemDataMakeup, and posts the list to one listener on the main thread.
 * isLoading is set when load starts and cleared on the main thread when the result is posted, or
 * on the worker if the context is gone. While it is set, further load calls are ignored. The
 * context is held only weakly, so a pending load does not keep it alive.
 */
package com.obsalia.obsalia.loaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.data.NewsItemDataRaw;
import com.obsalia.obsalia.data.makeupmans.NewsItemDataMakeup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractNewsLoader {

/* Methods */

    // GUI
    @MainThread
    public void setLoadingResultListener(@NonNull final INewsLoadResultListener listener) {
        // A later call replaces the earlier listener. A load that finishes with no listener set
        // drops its result.
        loadingResultListener = listener;
    }

    @MainThread
    public void load(@NonNull final Context context) {
        if (isLoading)
            return;
        isLoading = true;
        final WeakReference<Context> contextWeak = new WeakReference<>(context);
        new Thread(new Runnable() {
            public void run() {
                final Context ctx = contextWeak.get();
                // If the context is gone before work starts, nothing is downloaded, no result is
                // delivered and a later load may start again.
                if (ctx == null) {
                    isLoading = false;
                    return;
                }
                final ArrayList<NewsItemDataRaw> rawNews = download();
                final ArrayList<NewsItemData>    news    = NewsItemDataMakeup.makeup(rawNews);
                final Looper mainLooper = ctx.getMainLooper();
                final Handler handler = (mainLooper != null) ? new Handler(mainLooper) : null;
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            // The flag is cleared before the listener runs, so the listener itself
                            // may start a new load.
                            isLoading = false;
                            if (loadingResultListener != null) {
                                loadingResultListener.onLoaded(news);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @MainThread
    public boolean isLoading() {
        return isLoading;
    }

/* Protected methods */

    @NonNull
    @WorkerThread
    abstract protected ArrayList<NewsItemDataRaw> download();

/* Attributes */

    boolean                     isLoading;
    @Nullable
    INewsLoadResultListener     loadingResultListener = null;
}
