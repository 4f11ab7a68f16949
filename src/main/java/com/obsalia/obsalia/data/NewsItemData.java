/*
 * Display-ready news item that copies the fields of a raw item, minus the numeric timestamp, and
 * adds an html field. NewsItemDataMakeup fills in that html field after construction.
 */
package com.obsalia.obsalia.data;

import android.support.annotation.NonNull;

public final class NewsItemData {

    public final int postId;

    public final int commentsCount;

    public final int rate;

    @NonNull
    public final String title;

    @NonNull
    public final String content;

    @NonNull
    public final String pubdate;

    /**
     * Stays empty until it is assigned, and it is the only field that can change after
     * construction.
     */
    @NonNull
    public String html = "";

    public NewsItemData(@NonNull final NewsItemDataRaw data) {

        this.postId = data.postId;

        this.commentsCount = data.commentsCount;

        this.rate = data.rate;

        this.title = data.title;

        this.content = data.content;

        this.pubdate = data.pubdate;
    }

    /**
     * Copy constructor that also copies html. NewsItemsListUtils uses it to duplicate lists, so a
     * copy's html can be reassigned without touching the original.
     */
    public NewsItemData(@NonNull final NewsItemData rhs) {
        this.postId = rhs.postId;

        this.commentsCount = rhs.commentsCount;

        this.rate = rhs.rate;

        this.title = rhs.title;

        this.content = rhs.content;

        this.pubdate = rhs.pubdate;

        this.html = rhs.html;
    }
}
