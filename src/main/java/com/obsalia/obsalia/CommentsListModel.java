/*
 * Holds the comment-loading state for one post outside the activity and turns loader results into
 * observer calls. The state has three cases: a comments list, an error message, or neither while
 * not yet loaded or still loading. Each loader result clears both fields and then sets one of
 * them. onShow starts the first load when nothing is known, then replays the current case to the
 * observer.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.obsalia.obsalia.data.CommentData;
import com.obsalia.obsalia.loaders.CommentsLoader;

import java.util.ArrayList;

@UiThread
final class CommentsListModel {
    CommentsListModel(int postId, @NonNull Resources res) {
        this.res = res;
        comments = null;
        errorMessage = null;
        observer = null;
        loader = new CommentsLoader(postId, createLoaderOptions(res), new CommentsLoader.LoadingResultListener() {
            @Override
            public void onLoadingFinished(CommentsLoader.ResultCode resultCode, @NonNull ArrayList<CommentData> comments) {
                errorMessage = null;
                // Both fields are cleared first, so after any result at most one of them is
                // non-null.
                CommentsListModel.this.comments = null;

                if (resultCode == CommentsLoader.ResultCode.SUCCESS) {
                    // The result is copied, and this model owns the copy it hands to the observer.
                    CommentsListModel.this.comments = new ArrayList<>(comments);
                    if (CommentsListModel.this.observer != null) {
                        CommentsListModel.this.observer.onShowComments(CommentsListModel.this.comments);
                    }
                } else {
                    errorMessage = createErrorMessage(resultCode);
                    if (CommentsListModel.this.observer != null && errorMessage != null) {
                        CommentsListModel.this.observer.onShowError(errorMessage);
                    }
                }
            }
        });
    }

    public void onShow(@NonNull Context context) {
        // On first show, with no load running and both fields null, this starts a load and the
        // observer gets onShowLoader. After a rotation with comments already stored, no load
        // starts and onShowComments replays them.
        if (!isLoading() && comments == null && errorMessage == null) {
            reload(context);
        }
        if (observer != null) {
            if (comments != null) {
                observer.onShowComments(comments);
            } else if (errorMessage != null) {
                observer.onShowError(errorMessage);
            } else {
                observer.onShowLoader();
            }
        }
    }

    public void reload(@NonNull Context context) {
        loader.reload(context);
    }

    public boolean isLoading() {
        return loader.isLoading();
    }

    private static CommentsLoader.Options createLoaderOptions(@NonNull Resources res) {
        CommentsLoader.Options opts = new CommentsLoader.Options();
        opts.maxImageWidthPx = res.getDimensionPixelSize(R.dimen.comment_listitem_max_img_width);
        opts.res = res;
        return opts;
    }

    @Nullable
    String createErrorMessage(CommentsLoader.ResultCode resultCode) {
        // Returns null only for SUCCESS; every failure code maps to the same resource string.
        return (resultCode == CommentsLoader.ResultCode.SUCCESS) ? null : res.getString(R.string.error_msg_cannot_get_server_data);
    }

    interface Observer {
        void onShowComments(@NonNull ArrayList<CommentData> comments);
        void onShowError(@NonNull String errorMessage);
        void onShowLoader();
    }

    /**
     * Replaced by each new activity instance; while it is null, results are still stored for the
     * next onShow.
     */
    @Nullable
    Observer observer;

    @Nullable
    ArrayList<CommentData> comments;

    @Nullable
    String errorMessage;

    @NonNull
    private final Resources res;

    @NonNull
    private final CommentsLoader loader;
}
