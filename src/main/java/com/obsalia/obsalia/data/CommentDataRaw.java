/*
 * Mutable record of one comment as received, with author, message text, a numeric rate and two
 * section numbers. CommentsListReorderer sorts by sectionLeft, and CommentData exposes
 * sectionLevel.
 */
package com.obsalia.obsalia.data;

import android.support.annotation.NonNull;

public final class CommentDataRaw implements Cloneable {

    @NonNull
    public String author = "";

    @NonNull
    public String message = "";

    public int rate = 0;

    public int sectionLeft = 0;

    public int sectionLevel = 0;

    public CommentDataRaw() {
    }

    @Override
    @NonNull
    public CommentDataRaw clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough because every field is a String or an int.
        return (CommentDataRaw)super.clone();
    }
}
