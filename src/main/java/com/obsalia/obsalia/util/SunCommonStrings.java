/*
 * Holds shared string constants: the log tag, the UTF-8 charset name and two MIME types.
 */
package com.obsalia.obsalia.util;

public class SunCommonStrings {
    public static final String LOG_TAG = "sun";
    public static final String ENCODING_UTF_8 = "UTF-8";
    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_PLAIN = "text/plain";
}
