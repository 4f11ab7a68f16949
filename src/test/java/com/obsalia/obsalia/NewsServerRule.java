package com.obsalia.obsalia;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Runs the news server stand-in (stubs/) for a test and points the app's HTTP requests at it
 * through the JVM's proxy setting, restored afterwards.
 */
public class NewsServerRule extends ExternalResource {
    NewsServer server;
    private String oldHost;
    private String oldPort;

    @Override
    protected void before() throws Exception {
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        server = new NewsServer(new File("stubs/news-data.xml")).start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** Runs the main looper until done says yes, for at most 30 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
