/*
 * Sends blocking HTTP requests for worker threads: an XML POST whose response body comes back as a
 * string, and a plain download decoded into a Bitmap. The POST path sets up the connection in
 * openHttpConnection, adds the caller's headers, writes the body, and only then reads the status.
 * Both public methods catch every exception, return null in that case and disconnect in finally.
 */
package com.obsalia.obsalia.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.obsalia.obsalia.util.StringUtils;
import com.obsalia.obsalia.util.SunCommonStrings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@WorkerThread
public final class NetworkRequestsSender {

    /**
     * Both timeouts are 15 seconds (15 * 1000 ms) and are applied only in openHttpConnection;
     * loadBitmap sets none.
     */
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 15 * 1000;

    @Nullable
    public static String sendXMLPostRequestSync(@NonNull final String url, @NonNull final String xml,
                                                @NonNull Map<String, String> additionalHeaderParams) {
        String rv = null;
        HttpURLConnection conn = null;
        try {
            URL netUrl = new URL(url);
            conn = openHttpConnection(netUrl);

            // A null connection means its setup threw; returning here still runs finally, which
            // skips disconnect for null.
            if (conn == null) {
                return null;
            }

            // Headers must come before the body, because once getOutputStream has started the
            // request setRequestProperty throws IllegalStateException.
            fillExtraHeaderParamsForConnection(conn, additionalHeaderParams);
            fillPostDataForConnection(conn, xml);

            // Statuses up to 400 are read and larger ones leave rv null; e.g. 200 returns the
            // body, 500 returns null.
            if (conn.getResponseCode() <= 400) {
                InputStream is = conn.getInputStream();
                rv = StringUtils.buildStringFromInputStream(is);
            }
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return rv;
    }

    @Nullable
    public static Bitmap loadBitmap(@NonNull final String url) {
        HttpURLConnection con = null;
        try {
            URL netUrl = new URL(url);
            con = (HttpURLConnection) netUrl.openConnection();
            con.setDoInput(true);
            con.connect();
            // Only status 200 is decoded; decodeStream itself returns null for data it cannot
            // decode.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = con.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            }
        } catch (Exception e) {

        } finally {
            // Releases the connection and its stream on every path, a failed one too.
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached for any other status or after an exception, which is dropped without logging.
        return null;
    }

    @Nullable
    private static HttpURLConnection openHttpConnection(@NonNull final URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // setDoOutput(true) is what allows fillPostDataForConnection to call getOutputStream.
            connection.setDoOutput(true);

            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
        } catch (Exception e) {
            Log.e(SunCommonStrings.LOG_TAG, String.valueOf(e.getMessage()));
            // A failure here, such as a ProtocolException from setRequestMethod, is logged and
            // null is returned.
            connection = null;
        }
        return connection;
    }

    private static void fillExtraHeaderParamsForConnection(@NonNull final HttpURLConnection conn,
                                                           @NonNull final Map<String, String> additionalHeaderParams) {
        // Each map entry becomes one request header; an empty map adds none.
        for (Map.Entry<String, String> entry : additionalHeaderParams.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();

            conn.setRequestProperty(name, value);
        }
    }

    private static void fillPostDataForConnection(@NonNull final HttpURLConnection conn,
                                                  @NonNull final String data) throws IOException {
        // The body is sent as UTF-8, the encoding the XML declares. Content-Length counts its
        // bytes and is set before getOutputStream, which starts the request.
        final byte[] body = data.getBytes(SunCommonStrings.ENCODING_UTF_8);
        conn.setRequestProperty("Content-Length", String.valueOf(body.length));
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.write(body);
        wr.flush();
        // Closing the stream completes the body; the caller's getResponseCode then reads the
        // reply.
        wr.close();
    }
}
