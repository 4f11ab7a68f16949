/*
 * Requests the best news between two timestamps, sending them as the from and to parameters of
 * getBestByDate under its SOAP action.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;

public final class SunTopsNewsFetcher extends SunAbstractNewsFetcher {
    /**
     * Both are sent as decimal text exactly as given; no order between the two is checked here.
     */
    private final long startTimeStamp;
    private final long finalTimeStamp;

    public SunTopsNewsFetcher(long startTimeStamp, long finalTimeStamp) {
        this.startTimeStamp = startTimeStamp;
        this.finalTimeStamp = finalTimeStamp;
    }

    @Override
    @NonNull
    protected String buildXmlData() {
        final SunSOAPDataBuilder soapXMLBuilder = new SunSOAPDataBuilder(SunSOAPSpecification.METHOD_NAME_GET_BEST_BY_DATE);
        soapXMLBuilder.SetParameter(SunSOAPFields.FROM, startTimeStamp);
        soapXMLBuilder.SetParameter(SunSOAPFields.TO, finalTimeStamp);
        return soapXMLBuilder.buildData();
    }

    @Override
    @NonNull
    protected String getActionName() {
        return SunSOAPSpecification.getActionNameGetBestByDate();
    }
}
