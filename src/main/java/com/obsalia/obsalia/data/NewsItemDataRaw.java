/*
 * Immutable record of one news post as received. It carries ids, counts, a rate, a numeric
 * publication timestamp and the title, content and pubdate strings. NewsItemDataMakeup turns it
 * into NewsItemData, and that conversion does not carry the timestamp over.
 */
package com.obsalia.obsalia.data;

import android.support.annotation.NonNull;

public final class NewsItemDataRaw implements Cloneable {

    public final int postId;

    public final int commentsCount;

    public final int rate;

    public final long publicationTimeStamp;

    @NonNull
    public final String title;

    @NonNull
    public final String content;

    @NonNull
    public final String pubdate;

    /**
     * Stores every argument unchanged, with no validation. The three strings must be non-null.
     */
    public NewsItemDataRaw(
        final int postId,
        final int commentsCount,
        final int rate,
        final long publicationTimeStamp,
        @NonNull final String title,
        @NonNull final String content,
        @NonNull final String pubdate
    ) {

        this.postId = postId;

        this.commentsCount = commentsCount;

        this.rate = rate;

        this.publicationTimeStamp = publicationTimeStamp;

        this.title = title;

        this.content = content;

        this.pubdate = pubdate;
    }

    @Override
    public NewsItemDataRaw clone() throws CloneNotSupportedException {
        // A shallow copy is enough: all fields are final primitives or immutable Strings, so the
        // copy and the original can never differ.
        return (NewsItemDataRaw)super.clone();
    }
}
