/*
 * Parses a comments reply string into raw comments in display order. The text is encoded as UTF-8
 * and read into an XML tree, the comments tree parser walks that tree, and the list is passed to
 * CommentsListReorderer.sortCommentsAsDisplayOrder.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

import com.obsalia.obsalia.data.CommentDataRaw;
import com.obsalia.obsalia.data.util.CommentsListReorderer;
import com.obsalia.obsalia.util.SunXmlItem;
import com.obsalia.obsalia.util.SunXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class SunCommentsResponseParser {
    @NonNull
    public static ArrayList<CommentDataRaw> parse(@NonNull String responseData) {
        try {
            final SunXmlItem rootItem = buildXmlTree(responseData);
            final ArrayList<CommentDataRaw> items = parseXmlTree(rootItem);
            return CommentsListReorderer.sortCommentsAsDisplayOrder(items);
        }
        catch (Exception e) {
            // Any failure in encoding, XML parsing or reordering yields an empty list without
            // logging, and the comments fetcher still reports that as success.
            return new ArrayList<>();
        }
    }

    @NonNull
    private static SunXmlItem buildXmlTree(@NonNull String responseData) throws IOException {
        final InputStream is = new ByteArrayInputStream(responseData.getBytes("UTF-8"));
        final SunXmlItem rootItem = SunXmlParser.parse(is);
        is.close();

        return rootItem;
    }

    @NonNull
    private static ArrayList<CommentDataRaw> parseXmlTree(@NonNull SunXmlItem rootItem) {
        return SunCommentsTreeParser.parseXmlTree(rootItem);
    }
}
