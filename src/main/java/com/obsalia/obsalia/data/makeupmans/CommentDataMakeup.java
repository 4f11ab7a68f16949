/*
 * Turns raw comments into CommentData, one for each input item, in the same order. Each message is
 * first passed through SunCommentTextFormatter and then parsed with Html.fromHtml. Images in the
 * message are fetched synchronously through the cached network getter and limited to
 * maxImgWidthPx. The numeric rate becomes a signed text.
 */
package com.obsalia.obsalia.data.makeupmans;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Html;

import com.obsalia.obsalia.data.CommentData;
import com.obsalia.obsalia.data.CommentDataRaw;
import com.obsalia.obsalia.gui.SunHtmlImageFromCachedNetworkGetter;
import com.obsalia.obsalia.util.SunCommentTextFormatter;

import java.util.ArrayList;

public final class CommentDataMakeup {

    /**
     * The defaults are 0 width and null resources. The getter's constructor takes non-null
     * Resources, so res must be set before calling makeup.
     */
    public static class Options {
        public int maxImgWidthPx = 0;
        public Resources res = null;
    }

    @NonNull
    public static ArrayList<CommentData> makeup(
            @NonNull final ArrayList<CommentDataRaw> rawDataItems,
            @NonNull final Options options) {

        final ArrayList<CommentData> rv = new ArrayList<>(rawDataItems.size());

        for (final CommentDataRaw rawData: rawDataItems) {
            // The new CommentData keeps a reference to the raw item itself, not a copy.
            final CommentData data = new CommentData(rawData);

            data.setText(buildHtml(rawData.message, options));
            data.setRating(buildRatingString(rawData.rate));

            rv.add(data);
        }
        
        return rv;
    }

    @NonNull
    private static CharSequence buildHtml(
            @NonNull final String message,
            @NonNull final Options options) {
        final String sunFormattedMessage = SunCommentTextFormatter.applyFormat(message);
        // A new getter is made for each message. Html.fromHtml calls it for every image tag while
        // parsing, so this call does not return until those images have been loaded.
        SunHtmlImageFromCachedNetworkGetter imagesGetter =
                new SunHtmlImageFromCachedNetworkGetter(options.res, options.maxImgWidthPx);
        return Html.fromHtml(sunFormattedMessage, imagesGetter, null);
    }

    @NonNull
    private static String buildRatingString(final int rating) {
        // A positive rate of 5 gives "+ 5", and a negative rate of -3 gives "- 3". A rate of 0
        // gives an empty string.
        return rating > 0
                ? "+ " + rating
                : rating < 0
                    ? "- " + -rating
                    : "";
    }
}
