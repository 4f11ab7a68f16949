/*
 * Sorts a list of raw comments in place, in ascending sectionLeft order, and returns that same
 * list.
 */
package com.obsalia.obsalia.data.util;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.CommentDataRaw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CommentsListReorderer {

    @NonNull
    public static ArrayList<CommentDataRaw> sortCommentsAsDisplayOrder(
        @NonNull final ArrayList<CommentDataRaw> items) {

        // Collections.sort is stable, so comments with equal sectionLeft keep their incoming
        // order.
        Collections.sort(
            items,
            new Comparator<CommentDataRaw>() {
                @Override
                public int compare(final CommentDataRaw lhs, final CommentDataRaw rhs) {
                    return lhs.sectionLeft - rhs.sectionLeft;
                }
            }
        );

        // This is the caller's own list, now reordered, not a new list.
        return items;
    }
}
