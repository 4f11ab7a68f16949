/*
 * Builds the page views for a post pager, one full-size view per post. Only the current post and
 * its direct neighbours get a SunWebView loaded with the post's HTML; every other slot holds a
 * light-grey placeholder View. createViewsForPagerToDisplay fills a list with placeholders through
 * createDummyViews. It then asks createIndexesToDisplay for the in-range indices around the
 * current position and replaces those slots with views from createViewForPagerForPost. Each web
 * view gets the padding from the Params given at construction.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.View;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.gui.SunWebView;
import com.obsalia.obsalia.util.LayoutParamsFactory;

import java.util.ArrayList;

@UiThread
final class PostPagerViewsFactory {
    /**
     * Padding in pixels, applied to each web view as left, top, right, bottom; all four default to
     * 0, so no padding unless a caller sets it.
     */
    public static class Params {
        int paperPaddingL = 0;
        int paperPaddingR = 0;
        int paperPaddingT = 0;
        int paperPaddingB = 0;
    };

    @NonNull private final Context context;
    @NonNull private final Params params;

    PostPagerViewsFactory(@NonNull Context context, @NonNull Params params) {
        this.context = context;
        this.params = params;
    }

    /**
     * An empty post list still yields one placeholder, so the pager has a page to show. Otherwise
     * the list size equals items.size(), so pager positions match item indices. Example: 5 items,
     * currentPosition 0 gives placeholders at 0..4 with web views at 0 and 1; currentPosition 4
     * gives web views at 3 and 4.
     */
    @NonNull
    public ArrayList<View> createViewsForPagerToDisplay(
            @NonNull ArrayList<NewsItemData> items,
            int currentPosition) {
        ArrayList<View> views = null;
        if ( items.isEmpty() ) {
            views = createDummyViews(1);
        } else {
            views = createDummyViews(items.size());
            ArrayList<Long> indexesToDisplay = createIndexesToDisplay(currentPosition, items.size());
            for ( Long index : indexesToDisplay ) {
                final int i = index.intValue();
                final NewsItemData post = items.get(i);
                final View view = createViewForPagerForPost(post);
                views.set(i, view);
            }
        } // else
        return views;
    }

    @NonNull
    public SunWebView createViewForPagerForPost(@NonNull NewsItemData post) {
        SunWebView rv = new SunWebView(context);
        final String data = post.html;
        // The HTML is loaded from the string itself, with empty base and history URLs and UTF-8
        // encoding.
        rv.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        rv.setLayoutParams(LayoutParamsFactory.createMatchParent());
        rv.setPadding(params.paperPaddingL, params.paperPaddingT, params.paperPaddingR, params.paperPaddingB);
        return rv;
    }

    @NonNull
    public View createDummyView() {
        View rv = new View(context);
        rv.setBackgroundColor(Color.LTGRAY);
        rv.setLayoutParams(LayoutParamsFactory.createMatchParent());
        return rv;
    }

    @NonNull
    private ArrayList<View> createDummyViews(int count) {
        ArrayList<View> views = new ArrayList<>(count);
        for ( int i  = 0; i < count; i++ ) {
            views.add(createDummyView());
        } // for
        return views;
    }

    /**
     * Returns up to three indices in ascending order: previous, current, next. Any that fall
     * outside 0..totalCount-1 are skipped. Example: currentIndex 0 and totalCount 1 give just [0];
     * a currentIndex far past the end gives an empty list.
     */
    @NonNull
    private static ArrayList<Long> createIndexesToDisplay(int currentIndex, int totalCount) {
        ArrayList<Long> indexes = new ArrayList<>(3);

        // Previous
        long c = currentIndex - 1;
        if ( 0 <= c && c < totalCount ) {
            indexes.add(c);
        }

        // Current
        c = currentIndex;
        if ( 0 <= c && c < totalCount ) {
            indexes.add(c);
        }

        // Next
        c = currentIndex + 1;
        if ( 0 <= c && c < totalCount ) {
            indexes.add(c);
        }

        return indexes;
    }

} // PostPagerViewsFactory
