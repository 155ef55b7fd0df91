/*
 * WebView subclass that adds no behaviour of its own; its three constructors only pass through, so
 * it can be built in code or inflated from XML, with or without a default style.
 */
package com.ss.android.newmedia.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, as laid out in its browser screens.
 */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
