/*
 * Loads the first page of the main news feed, 60 items from page 0, through SunFeedNewsFetcher and
 * sorts them newest first. The base loader handles threading and delivery.
 */
package com.obsalia.obsalia.loaders;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.obsalia.obsalia.api.SunFeedNewsFetcher;
import com.obsalia.obsalia.data.NewsItemDataRaw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * Load main obsalia news feed.
 * The last news.
* */
public final class FeedLoader extends AbstractNewsLoader {

/* Attributes */

    static private final int START_PAGE       = 0;
    static private final int ITEMS_COUNT_PER_PAGE   = 60;

/* Construction */

    public FeedLoader() {
    }

/* Protected methods */

    @NonNull
    @WorkerThread
    protected ArrayList<NewsItemDataRaw> download() {
        final SunFeedNewsFetcher fetcher = new SunFeedNewsFetcher(START_PAGE, ITEMS_COUNT_PER_PAGE);
        final ArrayList<NewsItemDataRaw> rv = fetcher.fetch();
        Collections.sort(rv, new Comparator<NewsItemDataRaw>() {
            @Override
            public int compare(@NonNull final NewsItemDataRaw lhs, @NonNull final NewsItemDataRaw rhs){
                // Larger timestamps sort first. Equal timestamps compare as 0, and since
                // Collections.sort is stable, those items keep the fetcher's order.
                return (lhs.publicationTimeStamp > rhs.publicationTimeStamp) ? -1 : (lhs.publicationTimeStamp < rhs.publicationTimeStamp ) ? 1 : 0;
            }
        });
        return rv;
    }
}
