/*
 * Passes the three outcomes of the Sina sign-in callback on to AuthorizeActivity and ignores all
 * of them once the activity is destroyed.
 */
package com.ss.android.sdk.activity;

class SinaAuthCallback implements com.sina.a.b_2.a_2 {

    SinaAuthCallback(AuthorizeActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void a(String str, String str1, String str2) {
        // The three strings reach requestAuth unchanged and in the same order.
        if(!activity.isDestroyed())
            activity.requestAuth(str, str1, str2);
    }

    @Override
    public void a() {
        if(!activity.isDestroyed()) {
            activity.launchAuthPage();
            return;
        } else {
            return;
        }
    }

    @Override
    public void a(String error, String errorDescription) {
        // Like the no-argument method, this falls back to launchAuthPage, and the error strings
        // are not used.
        if(!activity.isDestroyed()) {
            activity.launchAuthPage();
            return;
        } else {
            return;
        }
    }

    final AuthorizeActivity activity;
}
