/*
 * Turns a news reply string into raw news items: it encodes the text as UTF-8, reads it into an
 * XML tree, and hands the tree to the news list tree parser.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.util.Log;

import com.obsalia.obsalia.data.NewsItemDataRaw;
import com.obsalia.obsalia.util.SunXmlItem;
import com.obsalia.obsalia.util.SunXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class SunNewsResponseParser {
    @NonNull
    public static ArrayList<NewsItemDataRaw> parse(@NonNull String responseData) {
        try {
            final SunXmlItem rootItem = buildXmlTree(responseData);
            return parseXmlTree(rootItem);
        }
        catch (Exception e) {
            // Encoding or XML errors are logged and give an empty list, which the abstract fetcher
            // returns as is.
            Log.e("sun", String.valueOf(e.getMessage()));
        }

        return new ArrayList<>();
    }

    @NonNull
    private static SunXmlItem buildXmlTree(@NonNull String responseData) throws IOException {
        // The text is wrapped in a byte stream because SunXmlParser.parse reads from an
        // InputStream.
        final InputStream is = new ByteArrayInputStream(responseData.getBytes("UTF-8"));
        final SunXmlItem rootItem = SunXmlParser.parse(is);
        is.close();

        return rootItem;
    }

    @NonNull
    private static ArrayList<NewsItemDataRaw> parseXmlTree(@NonNull SunXmlItem rootItem) {
        return SunNewsListTreeParser.parseXmlTree(rootItem);
    }
}
