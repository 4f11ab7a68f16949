/*
 * Runs one blocking news request and turns the reply into raw news items. A subclass supplies the
 * request body and SOAP action; fetch wraps them in a request, sends it through the shared
 * throttled sender, and hands any reply to the news parser.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.obsalia.obsalia.data.NewsItemDataRaw;

import java.util.ArrayList;

public abstract class SunAbstractNewsFetcher {
    @NonNull
    @WorkerThread
    public ArrayList<NewsItemDataRaw> fetch() {
        try {
            final String postXmlData = buildXmlData();
            final String soapAction = getActionName();
            final SunSOAPRequest request = new SunSOAPRequest(postXmlData, soapAction);

            final SunSOAPRequestsSender soapApiRequestsSender = SunSOAPRequestsSender.getInstance();
            final String responseData = soapApiRequestsSender.sendRequestSync(request);

            // A null reply falls through to the empty list, just as a caught exception does, so
            // callers cannot tell a failure from an empty feed.
            if (responseData != null) {
                return SunNewsResponseParser.parse(responseData);
            }
        }
        catch (Exception e) {
            Log.e("sun", String.valueOf(e.getMessage()));
        }

        return new ArrayList<>();
    }

    @NonNull
    protected abstract String buildXmlData();

    @NonNull
    protected abstract String getActionName();
}
