/*
 * Wraps one raw comment and adds two display values, a rendered text and a signed rating string,
 * which CommentDataMakeup fills in. Author, rate and section level are read straight from the
 * wrapped raw record.
 */
package com.obsalia.obsalia.data;

import android.support.annotation.NonNull;

public final class CommentData implements Cloneable {

    @NonNull
    private CommentDataRaw rawData;

    @NonNull
    private String rating = "";

    @NonNull
    private CharSequence html = "";

    public CommentData(@NonNull final CommentDataRaw rawData) {
        this.rawData = rawData;
    }

    @NonNull
    public String getAuthor() {
        return rawData.author;
    }

    public int getRate() {
        return rawData.rate;
    }

    public int getSectionLevel() { return rawData.sectionLevel; }

    @NonNull
    public CharSequence getHtml() {
        return html;
    }

    /**
     * Whatever is stored here is what getHtml returns, so callers pass the already rendered text.
     */
    public void setText(@NonNull final CharSequence text) {
        this.html = text;
    }

    @NonNull
    public String getRating() {
        return rating;
    }

    public void setRating(@NonNull String rating) {
        this.rating = rating;
    }

    @Override
    @NonNull
    public CommentData clone() throws CloneNotSupportedException {
        // super.clone copies the field references, so the copy and the original would share one
        // raw record until the next line replaces it.
        CommentData res = (CommentData)super.clone();

        // The raw record is cloned too, so changing its public fields on the copy does not change
        // the original.
        res.rawData = rawData.clone();

        res.html = html.subSequence(0, html.length());

        return res;
    }
}
