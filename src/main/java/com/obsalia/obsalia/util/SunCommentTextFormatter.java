/*
 * Turns comment HTML paragraph tags into double line breaks for display.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;

public final class SunCommentTextFormatter {
    private static final String PARAGRAPH_REPLACER = "<br /><br />";

    @NonNull
    public static String applyFormat(@NonNull final String rawHtml) {
        String text = rawHtml;
        // Order matters: paragraphs inside quotes lose their opening p tag first, empty quotes are
        // dropped, then each remaining p tag becomes PARAGRAPH_REPLACER and two replacers split
        // only by spaces merge, so <p>a</p><p>b</p> ends as a<br /><br />b.
        text = text.replaceAll("<blockquote class=\"bb_quote\"><p>", "<blockquote class=\"bb_quote\">").
                replaceAll("<blockquote class=\"bb_quote\"></blockquote>", "").
                replaceAll("</blockquote><p>", "</blockquote>").
                replaceAll("<p>", PARAGRAPH_REPLACER).
                replaceAll("</p>", PARAGRAPH_REPLACER).
                replaceAll(PARAGRAPH_REPLACER + "[ ]*" + PARAGRAPH_REPLACER, PARAGRAPH_REPLACER);

        // Only one leading and one trailing replacer is trimmed.
        if (text.startsWith(PARAGRAPH_REPLACER)) {
            text = text.substring(PARAGRAPH_REPLACER.length());
        }
        if (text.endsWith(PARAGRAPH_REPLACER)) {
            text = text.substring(0, text.length() - PARAGRAPH_REPLACER.length());
        }
        return text;
    }
}
