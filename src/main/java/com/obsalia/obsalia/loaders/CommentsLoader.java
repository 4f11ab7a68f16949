/*
 * Fetches one post's comments on a background thread through SunCommentsFetcher, converts them
 * with CommentDataMakeup using the image width and resources from Options, and passes the list
 * with a reduced result code to the listener on the main thread. reload is ignored while an
 * earlier reload is running. isLoading is cleared on the main thread just before the listener
 * runs. If the context has been collected or has no main looper, it is cleared on the worker and
 * the listener is not called.
 */
package com.obsalia.obsalia.loaders;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.obsalia.obsalia.api.SunCommentsFetcher;
import com.obsalia.obsalia.data.CommentData;
import com.obsalia.obsalia.data.makeupmans.CommentDataMakeup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@MainThread
public final class CommentsLoader {

/* Types */

    static public class Options {
        /**
         * A null resources object and a zero width are the defaults, and they are passed to the
         * makeup step unchanged.
         */
        public Resources res             = null;
        public int       maxImageWidthPx  = 0;
    }

    public enum ResultCode {
        SUCCESS,
        ERROR_NO_INTERNET_CONNECTION,
        ERROR_SERVER_FAILED,
    }

    public interface LoadingResultListener {
        void onLoadingFinished(final ResultCode rc, final @NonNull ArrayList<CommentData> downloadComments);
    }

/* Construction */

    public CommentsLoader(final int pPostId, final @NonNull Options pLoadOpts, final @NonNull LoadingResultListener listener) {
        postId        = pPostId;
        isLoading     = false;
        options       = pLoadOpts;
        loadingResultListener = listener;
    }

/* Methods */

    public boolean isLoading() {
        return isLoading;
    }

    public void reload(@NonNull final Context context) {
        if (isLoading)
            return;
        isLoading = true;
        final WeakReference<Context> contextWeak = new WeakReference<>(context);
        new Thread(new Runnable() {
            public void run() {
                final SunCommentsFetcher.Result fetchResult = SunCommentsFetcher.fetch(postId);
                // Conversion happens on the worker before the context is checked, so it is done
                // even when the result is later dropped.
                final ArrayList<CommentData> comments = CommentDataMakeup.makeup(fetchResult.downloadedComments, createLightMakeupOptions(options));
                final ResultCode rc = MakeResultCodeFrom(fetchResult.resultCode);
                // The context is looked up only after the fetch. If it was collected meanwhile,
                // the result is dropped and a later reload may start again.
                final Context ctx = contextWeak.get();
                final Looper mainLooper = ctx != null ? ctx.getMainLooper() : null;
                final Handler handler  = mainLooper != null ? new Handler(mainLooper) : null;
                if (handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            isLoading = false;
                            loadingResultListener.onLoadingFinished(rc, comments);
                        }
                    });
                } else {
                    isLoading = false;
                }
            }
        }

        ).start();
    }

    static ResultCode MakeResultCodeFrom (final SunCommentsFetcher.ResultCode state) {
        ResultCode code;
        // SUCCESS and ERROR_NO_INTERNET_CONNECTION map by name. Every other fetcher code becomes
        // ERROR_SERVER_FAILED.
        switch (state) {
            case SUCCESS :
                code = ResultCode.SUCCESS;
                break;
            case ERROR_NO_INTERNET_CONNECTION :
                code = ResultCode.ERROR_NO_INTERNET_CONNECTION;
                break;
            default:
                code = ResultCode.ERROR_SERVER_FAILED;
                break;
        }
        return code;
    }

    @NonNull
    static CommentDataMakeup.Options createLightMakeupOptions(final @NonNull Options options) {
        final CommentDataMakeup.Options opts = new CommentDataMakeup.Options();
        opts.maxImgWidthPx = options.maxImageWidthPx;
        opts.res = options.res;
        return opts;
    }

/* Attributes */

    final private int                       postId;
    @NonNull
    final LoadingResultListener             loadingResultListener;
    final Options                           options;
    boolean                                 isLoading;
}
