/*
 * Requests one page of the news feed, sending the page number and page size as the getFeed
 * parameters under the matching SOAP action.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

public class SunFeedNewsFetcher extends SunAbstractNewsFetcher {
    /**
     * Both values are sent unchanged as decimal text; no range is checked here.
     */
    private final int page;
    private final int count;

    public SunFeedNewsFetcher(int page, int count) {
        this.page = page;
        this.count = count;
    }

    @Override
    @NonNull
    protected String buildXmlData() {
        final SunSOAPDataBuilder soapXMLBuilder = new SunSOAPDataBuilder(SunSOAPSpecification.METHOD_NAME_GET_FEED);
        soapXMLBuilder.SetParameter(SunSOAPFields.PAGE, page);
        soapXMLBuilder.SetParameter(SunSOAPFields.COUNT, count);
        return soapXMLBuilder.buildData();
    }

    @Override
    @NonNull
    protected String getActionName() {
        return SunSOAPSpecification.getActionNameGetFeed();
    }
}
