/*
 * Reads a whole input stream into a string, decoding it as UTF-8.
 */
package com.obsalia.obsalia.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class StringUtils {
    @Nullable
    public static String buildStringFromInputStream(@NonNull final InputStream is) {
        String result = null;
        try {
            // The stream is read to its end but left open for the caller to close; on an
            // IOException the error is logged and null is returned.
            result = IOUtils.toString(is, SunCommonStrings.ENCODING_UTF_8);
        } catch (IOException e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
        }
        return result;
    }
}
