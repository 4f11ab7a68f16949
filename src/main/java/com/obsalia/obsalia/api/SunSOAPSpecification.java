/*
 * Central constants for the SOAP service: the domain, the endpoint that requests are posted to,
 * the method names, and helpers that form SOAPAction values and post page links.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

import java.util.Locale;

public final class SunSOAPSpecification {
    @NonNull
    public static final String DOMAIN = "soapnews.example";
    @NonNull
    public static final String API_ADDRESS = "http://soapnews.example/api/";
    /**
     * The scheme used as the prefix of every SOAPAction value.
     */
    @NonNull
    public static final String METHOD = "http";
    @NonNull
    public static final String METHOD_NAME_GET_FEED = "getFeed";
    @NonNull
    public static final String METHOD_NAME_GET_BEST_BY_DATE = "getBestByDate";
    @NonNull
    public static final String METHOD_NAME_GET_COMMENTS = "getComments";

    @NonNull
    public static String getActionNameGetFeed() {
        return getActionName(METHOD_NAME_GET_FEED);
    }

    @NonNull
    public static String getActionNameGetComments() {
        return getActionName(METHOD_NAME_GET_COMMENTS);
    }

    @NonNull
    public static String getActionNameGetBestByDate() {
        return getActionName(METHOD_NAME_GET_BEST_BY_DATE);
    }

    @NonNull
    public static String getPostUrl(int postId) {
        // Locale.US keeps the id in ASCII digits whatever the device locale.
        return String.format(Locale.US, "http://soapnews.example/blogs/%d/", postId);
    }

    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    private static String getActionName(@NonNull String name) {
        return String.format(Locale.getDefault(), "%s://%s/%s", METHOD, DOMAIN, name);
    }
}
