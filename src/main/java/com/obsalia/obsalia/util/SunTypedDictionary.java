/*
 * A sorted string-to-string map with typed getters that turn a missing or malformed value into a
 * default instead of an exception.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.TreeMap;

public final class SunTypedDictionary extends TreeMap<String, String> {
    public int getInt(@NonNull final String key) {
        try {
            final String value = get(key);
            // parseInt throws for null or non-numeric text, e.g. a missing key or "12a", and the
            // catch then logs and returns 0, so 0 also stands for a failed read.
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
        }
        return 0;
    }

    /**
     * Returns "" for a missing key.
     */
    @NonNull
    public String getStr(@NonNull final String key) {
        try {
            final String value = get(key);
            return (value != null) ? value : "";
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
        }
        return "";
    }
}
