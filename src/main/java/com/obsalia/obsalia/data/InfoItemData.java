/*
 * Immutable pair made of a caption and its details text, both required to be non-null.
 */
package com.obsalia.obsalia.data;

import android.support.annotation.NonNull;

public class InfoItemData {

    @NonNull
    public final String caption;

    @NonNull
    public final String details;

    public InfoItemData(
        @NonNull final String caption,
        @NonNull final String details
    ) {
        this.caption = caption;
        this.details = details;
    }

    public void run() {
    }
}
