/*
 * Converts raw news items into NewsItemData in the same order. Each item's html is built from its
 * content and title by the shared SunPostHTMLMakeupman instance.
 */
package com.obsalia.obsalia.data.makeupmans;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.NewsItemData;
import com.obsalia.obsalia.data.NewsItemDataRaw;
import com.obsalia.obsalia.util.SunPostHTMLMakeupman;

import java.util.ArrayList;

public final class NewsItemDataMakeup {

    @NonNull
    public static ArrayList<NewsItemData> makeup(@NonNull final ArrayList<NewsItemDataRaw> rawDataItems) {
        final ArrayList<NewsItemData> res = new ArrayList<>(rawDataItems.size());

        for (final NewsItemDataRaw rawdata: rawDataItems) {
            // The fields are copied first, and html is assigned afterwards, because the
            // constructor leaves it empty.
            final NewsItemData data = new NewsItemData(rawdata);

            data.html = SunPostHTMLMakeupman.getInstance().makeupHtml(rawdata.content, rawdata.title);

            res.add(data);
        }

        return res;
    }

}
