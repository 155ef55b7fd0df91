// Part of the Weibo SDK stand-in (com.sina.a): plays the Weibo app installed, with a person who
// agrees to sign in. It answers a sign-in request the way the app would, with a result for the
// requesting activity's onActivityResult, carrying a token made from the request.
package com.sina.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

final class WeiboAnswer {
    private WeiboAnswer() {
    }

    /** Posts onActivityResult(requestCode, RESULT_OK, access_token/expires_in/uid) to the activity. */
    static void answer(final Activity activity, final int requestCode) {
        // Token and uid come from the package name and request code, so the same pair always gets
        // the same ones; Weibo issues them itself.
        int hash = (activity.getPackageName() + "|" + requestCode).hashCode();
        final Intent data = new Intent();
        data.putExtra("access_token", "token_" + Integer.toHexString(hash));
        data.putExtra("expires_in", "2592000");
        data.putExtra("uid", String.valueOf(hash & 0x7fffffff));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                            Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
