/*
 * Static helpers that pause and tear down a WebView, steered by switches in WebViewTweaker and by
 * the destroy mode from AppConfig.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.ss.android.newmedia.AppConfig;

/**
 * Pauses and destroys WebViews the way the settings ask (webview_destroy_mode 0 keeps the
 * WebView, 1 destroys it at once, 2 blanks it first and destroys it on the next frame).
 */
public class WebViewHelper {

    public static void pauseWebView(Activity activity, WebView webView) {
        if (webView == null) {
            return;
        }
        webView.onPause();
        // Timers are paused only with the device-motion switch on and the activity finishing;
        // pauseTimers acts on all WebViews in the process, not just this one.
        if (WebViewTweaker.tweakDeviceMotion > 0 && activity != null && activity.isFinishing()) {
            webView.pauseTimers();
        }
    }

    public static void destroyWebView(final WebView webView) {
        if (webView == null) {
            return;
        }
        // Loading is stopped in every mode, including mode 0, which otherwise leaves the WebView
        // alive.
        webView.stopLoading();
        int mode = AppConfig.getInstance().getWebviewDestroyMode();
        if (mode == 0) {
            return;
        }
        // With the webview bug switch on, the view leaves its parent first, so destroy runs on a
        // WebView with no parent.
        if (WebViewTweaker.tweakWebviewBug > 0) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
        }
        if (mode == 1) {
            webView.destroy();
        } else {
            // Every mode other than 0 and 1 takes this path: the page is blanked now, and destroy
            // is posted to the main thread, where it runs after the messages already queued.
            webView.loadUrl("about:blank");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            });
        }
    }
}
