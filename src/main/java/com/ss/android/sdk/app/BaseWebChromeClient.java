package com.ss.android.sdk.app;

import android.support.v4.app.Fragment;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Chrome client of a page shown in a fragment. Once the fragment has left its activity, the page's
 * alert, confirm and prompt dialogs are cancelled instead of being attached to a gone window.
 */
public class BaseWebChromeClient extends WebChromeClient {
    private final WeakReference<Fragment> fragmentRef;

    public BaseWebChromeClient(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    private boolean isDetached() {
        Fragment fragment = fragmentRef.get();
        return fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (isDetached()) {
            result.cancel();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (isDetached()) {
            result.cancel();
            return true;
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (isDetached()) {
            result.cancel();
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
