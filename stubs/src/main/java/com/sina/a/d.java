// Stand-in for the Weibo SDK's newer sign-in handler, which the app's files call under its shrunk
// name com.sina.a.d. It plays the Weibo app installed, with a person who agrees (WeiboAnswer): the
// answer comes back through the activity's onActivityResult, which hands it to a(int, int, Intent).
package com.sina.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.c_2;
import com.sina.weibo.sdk.exception.WeiboException;

public class d {
    /** The request code the sign-in result comes back under. */
    private static final int REQUEST_CODE = 32973;

    private c_2 listener;

    public d(Activity activity) {
    }

    /** Starts sign-in; the listener hears the outcome once the result is handed to a(int, int, Intent). */
    public void a(Activity activity, c_2 listener) {
        this.listener = listener;
        WeiboAnswer.answer(activity, REQUEST_CODE);
    }

    /** Hands a sign-in result from onActivityResult to the listener. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            listener.a(data.getExtras());
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("error") != null) {
            listener.a(new WeiboException(data.getStringExtra("error")));
        } else {
            listener.a();
        }
    }
}
