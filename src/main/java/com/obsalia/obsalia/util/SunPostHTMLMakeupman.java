/*
 * Wraps post content in a full HTML page with a title heading and CSS read from two raw resources.
 * initWithResources must run before makeupHtml, which throws otherwise. The CSS lives in a static
 * field, so the first load serves every later call and repeated init calls do nothing. Both public
 * methods are synchronized on the single instance.
 */
package com.obsalia.obsalia.util;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.obsalia.obsalia.R;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class SunPostHTMLMakeupman {

    private static final SunPostHTMLMakeupman instance = new SunPostHTMLMakeupman();
    /**
     * Placeholders in order: the CSS, the title inside h1, then the body content.
     */
    private static final String htmlTemplate = "<html><style type=\"text/css\">%s</style><body><h1>%s</h1>%s</body></html>";

    /**
     * Null until initStyles has run; isInitialized tests exactly this.
     */
    private static String styles = null;

    @NonNull
    public static SunPostHTMLMakeupman getInstance() {
        return instance;
    }

    private SunPostHTMLMakeupman() {}

    public synchronized void initWithResources(@NonNull final Resources res) {
        initStyles(res);
    }

    @NonNull
    public synchronized String makeupHtml(@NonNull final String content,
                                          @NonNull final String title) {
        if (!isInitialized()) {
            // just crash here
            throw new RuntimeException("SunPostHTMLMakeupman is not initialized before call");
        }

        // Every height= is renamed so browsers ignore the attribute, e.g. <img height="40">
        // becomes <img h____t="40">.
        final String mutatedContent = content.replaceAll("height=", "h____t=");
        return String.format(htmlTemplate, styles, title, mutatedContent);
    }

    private static boolean isInitialized() {
        return styles != null;
    }

    private static void initStyles(@NonNull final Resources res) {
        if (styles == null) {
            // buildStringFromInputStream leaves its stream open, so each is closed here.
            final InputStream basicStream = res.openRawResource(R.raw.post_basic);
            final String stylesBasic = StringUtils.buildStringFromInputStream(basicStream);
            IOUtils.closeQuietly(basicStream);
            final InputStream specificStream = res.openRawResource(R.raw.post_specific);
            final String stylesSpecific = StringUtils.buildStringFromInputStream(specificStream);
            IOUtils.closeQuietly(specificStream);
            // The basic rules come first, so the specific ones can override them by cascade order.
            styles = stylesBasic + stylesSpecific;
        }
    }
}
