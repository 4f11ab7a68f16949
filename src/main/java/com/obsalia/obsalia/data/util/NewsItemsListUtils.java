/*
 * Makes a new list in which every news item is replaced by a copy built with the copy constructor.
 * Reassigning html on a copy then leaves the original list untouched.
 */
package com.obsalia.obsalia.data.util;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.NewsItemData;

import java.util.ArrayList;

public final class NewsItemsListUtils {

    @NonNull
    public static ArrayList<NewsItemData> cloneNewsArrayAndItems(
        @NonNull final ArrayList<NewsItemData> items) {
        ArrayList<NewsItemData> res = new ArrayList<>(items.size());
        for (final NewsItemData item: items) {
            // The copy constructor declares no checked exception, unlike clone().
            res.add(new NewsItemData(item)); // NOTE: No 'try' need
        }
        return res;
    }

}
