/*
 * Turns Weibo auth results into AuthorizeActivity calls and does nothing once the activity is
 * destroyed. Success parses the bundle and requests sign-in, while the other two outcomes reopen
 * the auth page.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

class WeiboAuthListener implements com.sina.weibo.sdk.auth.c_2 {

    WeiboAuthListener(AuthorizeActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void a(Bundle bundle) {
        if(!activity.isDestroyed()) {
            // The parsed values reach requestAuth in the order c(), d() divided by 1000 as a
            // string, then b(). The division is integer division, so a d() of 7200999 becomes
            // "7200".
            com.sina.weibo.sdk.auth.b_2 token = com.sina.weibo.sdk.auth.b_2.a(bundle);
            // expiry time is passed on in seconds
            activity.requestAuth(token.c(), String.valueOf(token.d() / 1000L), token.b());
            return;
        } else {
            return;
        }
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
    public void a(WeiboException e) {
        if(!activity.isDestroyed()) {
            activity.launchAuthPage();
            return;
        } else {
            return;
        }
    }

    final AuthorizeActivity activity;
}
