/*
 * Holds process-wide integer switches, volatile so a value set on one thread is read on another;
 * each starts at -1, which counts as off, and WebViewHelper reads the device-motion and webview
 * bug switches.
 */
package com.ss.android.newmedia.app;

/**
 * Server switches for WebView workarounds; a value above 0 turns one on. The drawing cache switch
 * turns the cache off on new WebViews; the device motion switch pauses page timers with the page;
 * the webview bug switch detaches a WebView from its parent before destroying it.
 */
public class WebViewTweaker {
    public static volatile int tweakWebviewBug = -1;
    public static volatile int tweakDeviceMotion = -1;
    public static volatile int tweakDrawingCache = -1;

    public static void setTweakWebviewBug(int value) {
        tweakWebviewBug = value;
    }

    public static void setTweakDeviceMotion(int value) {
        tweakDeviceMotion = value;
    }

    public static void setTweakDrawingCache(int value) {
        tweakDrawingCache = value;
    }
}
