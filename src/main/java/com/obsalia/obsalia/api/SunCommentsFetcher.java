/*
 * Fetches the comments of one post by id and reports the outcome as a result code plus a list. The
 * request body is built here and sent through the shared throttled sender, and a non-empty reply
 * goes to the comments parser.
 */
package com.obsalia.obsalia.api;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.obsalia.obsalia.data.CommentDataRaw;

import java.util.ArrayList;

public final class SunCommentsFetcher {
    @NonNull
    @WorkerThread
    public static Result fetch(int postId) {
        final Result rv = new Result();

        try {
            final String postXmlData = buildXmlData(postId);
            final String soapAction = SunSOAPSpecification.getActionNameGetComments();
            final SunSOAPRequest request = new SunSOAPRequest(postXmlData, soapAction);

            final SunSOAPRequestsSender soapApiRequestsSender = SunSOAPRequestsSender.getInstance();
            final String responseData = soapApiRequestsSender.sendRequestSync(request);

            // A null or empty reply is reported as no connection. Parse failures never reach this
            // code: the parser swallows them and returns an empty list, so the code stays SUCCESS.
            if ((responseData == null) || responseData.isEmpty()) {
                rv.resultCode = ResultCode.ERROR_NO_INTERNET_CONNECTION;
            } else {
                rv.downloadedComments = SunCommentsResponseParser.parse(responseData);
                rv.resultCode = ResultCode.SUCCESS;
            }
        }
        catch (Exception e) {
            // Any exception while building or sending the request maps to a server failure, and
            // the list stays empty.
            rv.resultCode = ResultCode.ERROR_SERVER_FAIL;
        }

        return rv;
    }

    @NonNull
    private static String buildXmlData(int postId) {
        final SunSOAPDataBuilder soapXMLBuilder = new SunSOAPDataBuilder(SunSOAPSpecification.METHOD_NAME_GET_COMMENTS);
        soapXMLBuilder.SetParameter(SunSOAPFields.ID, postId);
        return soapXMLBuilder.buildData();
    }

    public enum ResultCode {
        ERROR_NO_INTERNET_CONNECTION,
        ERROR_SERVER_FAIL,
        SUCCESS
    }

    public static class Result {
        /**
         * Defaults to SUCCESS with an empty list; fetch sets the code again on each of its three
         * paths.
         */
        public ResultCode resultCode = ResultCode.SUCCESS;
        public ArrayList<CommentDataRaw> downloadedComments = new ArrayList<>();
    }
}
