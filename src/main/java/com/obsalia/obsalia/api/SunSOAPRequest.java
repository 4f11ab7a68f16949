/*
 * Holds one ready request: the XML body to post and the value for its SOAPAction header, both
 * fixed at construction.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

public final class SunSOAPRequest {
    @NonNull
    public final String postXMLData;
    @NonNull
    public final String soapAction;

    public SunSOAPRequest(@NonNull String p_postXmlData, @NonNull String p_soapAction) {
        postXMLData = p_postXmlData;
        soapAction = p_soapAction;
    }
}
