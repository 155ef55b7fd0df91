/*
 * The fragment is held through a weak reference, so this client never keeps it alive. isDetached
 * treats a collected fragment, a missing activity or a finishing activity alike. At most one
 * file-chooser callback is pending at a time; it is answered in onActivityResult, or with null
 * when a newer request replaces it, and is then cleared.
 */
package com.ss.android.sdk.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Chrome client of a page shown in a fragment. Once the fragment has left its activity, the page's
 * alert, confirm and prompt dialogs are cancelled instead of being attached to a gone window. A
 * page's file input opens a picker from the fragment; the fragment passes the result back through
 * onActivityResult.
 */
public class BaseWebChromeClient extends WebChromeClient {
    private static final int REQUEST_CHOOSE_FILE = 1100;

    private final WeakReference<Fragment> fragmentRef;
    private ValueCallback<Uri[]> filePathCallback;

    public BaseWebChromeClient(Fragment fragment) {
        fragmentRef = new WeakReference<Fragment>(fragment);
    }

    private boolean isDetached() {
        Fragment fragment = fragmentRef.get();
        // A finishing activity counts as detached, so no dialog is opened on a window that is
        // closing.
        return fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (isDetached()) {
            // Cancelling answers the page's call and returning true marks it as handled, so
            // WebView shows no default dialog.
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

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
            FileChooserParams params) {
        if (isDetached()) {
            // Returning false leaves the callback unanswered, and WebView treats it as no chooser
            // being shown.
            return false;
        }
        // A picker still open for an earlier input gets no files.
        if (filePathCallback != null) {
            // Every callback gets exactly one answer; an older one still pending is answered with
            // no files.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            // isDetached returned false just before, so the reference still held a fragment.
            fragmentRef.get().startActivityForResult(params.createIntent(), REQUEST_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            // Cleared because no picker opened, so a later onActivityResult has nothing to answer.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless the fragment forwards its own results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || filePathCallback == null) {
            return;
        }
        // parseResult gives null when the picker was cancelled, which tells the page that no file
        // was chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Cleared so that a repeated or stray result is not delivered twice.
        filePathCallback = null;
    }
}
