/*
 * Sends SOAP requests through a single shared instance that spaces them out. Before a send it
 * checks the time of the previous send and sleeps when that send was recent; after the reply, or a
 * null, it records the new send time.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obsalia.obsalia.network.NetworkRequestsSender;

import java.util.Map;
import java.util.TreeMap;

public final class SunSOAPRequestsSender {
    private static final double sendIntervalSeconds = 1.00;
    private static final SunSOAPRequestsSender instance = new SunSOAPRequestsSender();
    /**
     * Whole seconds since the epoch, because both writes divide milliseconds by 1000 as integers
     * before widening. It is 0 before the first send, so the first request never waits.
     */
    private double lastSendTimeSeconds = 0.00;

    @NonNull
    public static SunSOAPRequestsSender getInstance() {
        return instance;
    }

    private SunSOAPRequestsSender() {
        // intended empty
    }

    @Nullable
    public String sendRequestSync(@NonNull SunSOAPRequest request) {
        waitForNextSend();
        final String response = runRequestToServer(request);
        markLastSendTime();
        return response;
    }

    @Nullable
    private static String runRequestToServer(@NonNull SunSOAPRequest request) {
        final String xml = request.postXMLData;
        final String soapAction = request.soapAction;
        final Map<String, String> additionalHeaderParams = new TreeMap<>();
        // The action travels in the SOAPAction HTTP header, and the body is posted to the fixed
        // API address.
        additionalHeaderParams.put("SOAPAction", soapAction);

        return NetworkRequestsSender.sendXMLPostRequestSync(
                SunSOAPSpecification.API_ADDRESS,
                xml,
                additionalHeaderParams
        );
    }

    // Sleeps when the previous request was sent less than sendIntervalSeconds ago.
    private void waitForNextSend() {
        synchronized (this) {
            final double currentTimeSeconds = System.currentTimeMillis() / 1000L;

            // With whole-second times and a one-second interval, this holds only when the last
            // send fell in the same second as now. The sleep is then always a full second.
            if ((lastSendTimeSeconds + sendIntervalSeconds - currentTimeSeconds) > 0.00) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void markLastSendTime() {
        synchronized (this) {
            lastSendTimeSeconds = System.currentTimeMillis() / 1000L;
        }
    }
}
