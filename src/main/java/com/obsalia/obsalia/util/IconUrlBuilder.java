/*
 * Builds a preview image URL for a post from its id and a requested width and height.
 */
package com.obsalia.obsalia.util;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;

public final class IconUrlBuilder {
    @SuppressLint("DefaultLocale")
    @Nullable
    public static String build(final int postId, final int w, final int h) {
        String url = null;
        // Ids below 100 have fewer than three digits and give null; e.g. postId 12345, w 250, h
        // 200 gives .../c/250/200/i/1/2/3/x250_12345.jpeg.
        if (postId >= 100) {
            final String idDigits = String.valueOf(postId);
            url = String.format("http://site.example/preview/c/%d/%d/i/%c/%c/%c/x250_%d.jpeg", w,
                    h, idDigits.charAt(0), idDigits.charAt(1), idDigits.charAt(2), postId);
        }
        return url;
    }
}
