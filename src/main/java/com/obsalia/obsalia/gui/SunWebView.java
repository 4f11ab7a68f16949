/*
 * LinearLayout holding one WebView that is created in code, with a white background, JavaScript
 * enabled, a default WebChromeClient and plugins switched on. Every constructor runs init, so
 * webView exists before stopLoading or loadDataWithBaseURL pass their calls on to it.
 */
package com.obsalia.obsalia.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

@UiThread
public final class SunWebView extends LinearLayout {

    private WebView webView;

    public SunWebView(final Context context) {
        super(context);
        init(context);
    }

    public SunWebView(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }

    /**
     * LinearLayout's three-argument constructor is only available from Honeycomb, hence the API
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SunWebView(final Context context, final AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        init(context);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(@NonNull final Context context) {

        this.setBackgroundColor(Color.WHITE);

        setOrientation(LinearLayout.HORIZONTAL);

        webView = createWebView(context);

        // With weight 1 and MATCH_PARENT in a horizontal layout, the WebView takes all of the
        // space.
        this.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
    }

    @NonNull
    private static WebView createWebView(@NonNull final Context context) {
        final WebView webView = new WebView(context);
        // If applying any setting throws, the error is logged and the WebView is still returned,
        // keeping the defaults for the settings that were not applied.
        try {
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        } catch (Exception e) {
            Log.e("sun", e.getMessage());
        }
        return webView;
    }

}
