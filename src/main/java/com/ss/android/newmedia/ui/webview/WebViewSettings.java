/*
 * Builder-style holder of WebView options. from makes a fresh instance with hardware acceleration
 * on, enableHardwareAcceleration returns the same object for chaining, and apply writes everything
 * onto one WebView.
 */
package com.ss.android.newmedia.ui.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Builds the usual settings of the app's WebViews and applies them to one.
 */
public class WebViewSettings {
    private boolean hardwareAcceleration = true;

    public static WebViewSettings from(Context context) {
        return new WebViewSettings();
    }

    public WebViewSettings enableHardwareAcceleration(boolean enable) {
        hardwareAcceleration = enable;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            // A null view is ignored without an error.
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Only turning acceleration off changes the layer type; with it on, the view's current
        // layer type is left as it is.
        if (!hardwareAcceleration) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A positive tweakDrawingCache turns off the drawing cache on every view these settings
        // are applied to.
        if (com.ss.android.newmedia.app.WebViewTweaker.tweakDrawingCache > 0) {
            webView.setDrawingCacheEnabled(false);
        }
    }
}
