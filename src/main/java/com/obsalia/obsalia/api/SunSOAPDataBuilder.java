/*
 * Builds the XML body of a SOAP request. Parameters are collected as name-to-text pairs, and each
 * is written as an element with the m prefix. These are wrapped in an element named after the
 * method, in a namespace formed from the service domain, and placed inside a SOAP envelope and
 * body. Call SetParameter for each value, then buildData.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SunSOAPDataBuilder {
    @NonNull
    private final Map<String, String> mapKeysToValues = new HashMap<>(5);
    @NonNull
    private final String method;

    public SunSOAPDataBuilder(@NonNull String method) {
        this.method = method;
    }

    public void SetParameter(@NonNull String key, long value) {
        // Values are stored as decimal text, so SetParameter("count", 20) yields an element named
        // count whose content is 20.
        mapKeysToValues.put(key, String.valueOf(value));
    }

    @NonNull
    @SuppressWarnings("SpellCheckingInspection")
    public String buildData() {
        final String xml = buildXMLFromParameters();
        final String body = String.format(Locale.getDefault(),
                "<m:%s xmlns:m=\"http://%s/\" SOAP-ENC:root=\"1\">%s</m:%s>",
                method,
                SunSOAPSpecification.DOMAIN,
                xml,
                method);

        return String.format(Locale.getDefault(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<SOAP-ENV:Envelope" +
                        "     xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"" +
                        "     xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"" +
                        "     SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                        "         <SOAP-ENV:Body>" +
                        "            %s" +
                        "        </SOAP-ENV:Body>" +
                        " </SOAP-ENV:Envelope>", body);
    }

    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    private String buildXMLFromParameters() {
        final StringBuilder builder = new StringBuilder(1024);

        for (Map.Entry<String, String> entry : mapKeysToValues.entrySet()) {
            final String key = entry.getKey();
            final String val = entry.getValue();
            final String record = String.format(Locale.getDefault(),
                    "<m:%s>%s</m:%s>",
                    key,
                    val,
                    key);

            builder.append(record);
        }

        return builder.toString();
    }
}
