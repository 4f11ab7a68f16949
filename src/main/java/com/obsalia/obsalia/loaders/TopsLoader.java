/*
 * Collects top news for the last three days with one SunTopsNewsFetcher request per 24-hour
 * window, then merges all items and sorts them newest first.
 */
package com.obsalia.obsalia.loaders;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.obsalia.obsalia.api.SunTopsNewsFetcher;
import com.obsalia.obsalia.data.NewsItemDataRaw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * Downloads last 3 days tops.
 * Get all news for these days.
* */
public final class TopsLoader extends AbstractNewsLoader {

/* Attributes */

    static private final int DAY_LEN_TS = 60*60*24;
    static private final int DAYS_COUNT  = 3;

/* Construction */

    public TopsLoader() {
    }

/* Protected methods */

    @NonNull
    @WorkerThread
    protected ArrayList<NewsItemDataRaw> download() {
        final ArrayList<NewsItemDataRaw> rv = new ArrayList<>(100);
        final long now = System.currentTimeMillis() / 1000;
        for (int day = 0; day < DAYS_COUNT; ++day) {
            // Windows step back from now in seconds. With now = 1000000, day 0 covers 913600 to
            // 1000000, day 1 covers 827200 to 913600, and day 2 covers 740800 to 827200. The cast
            // keeps the product in long arithmetic.
            final long maxTS = now - DAY_LEN_TS * (long)day;
            final long minTS = maxTS - DAY_LEN_TS;
            final SunTopsNewsFetcher fetcher = new SunTopsNewsFetcher(minTS, maxTS);
            final ArrayList<NewsItemDataRaw> items = fetcher.fetch();
            rv.addAll(items);
        }

        // Items are not deduplicated across windows. The comparator puts larger timestamps first
        // and keeps the order of equal ones.
        Collections.sort(rv, new Comparator<NewsItemDataRaw>() {
            @Override
            public int compare(@NonNull final NewsItemDataRaw lhs, @NonNull final NewsItemDataRaw rhs){
                return (lhs.publicationTimeStamp > rhs.publicationTimeStamp) ? -1 : (lhs.publicationTimeStamp < rhs.publicationTimeStamp ) ? 1 : 0;
            }
        });

        return rv;
    }
}
