// Stand-in for the Weibo SDK's single-sign-on helper, which the app's files call under its shrunk
// name com.sina.a.b_2. It plays the Weibo app installed, with a person who agrees (WeiboAnswer):
// binding to its sign-in service succeeds, and a sign-in request is answered with a token.
package com.sina.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class b_2 {

    /** Sign-in outcome: token, expires_in (seconds) and uid; a cancel; or an error and its text. */
    public interface a_2 {
        void a(String token, String expiresIn, String uid);

        void a();

        void a(String error, String errorDescription);
    }

    /** Called once Weibo's sign-in service is bound. */
    public interface b_3 {
        void a();
    }

    private b_2() {
    }

    /** Returns a helper for the context. */
    public static b_2 a(Context context) {
        return new b_2();
    }

    /** Binds Weibo's sign-in service; the callback runs once it is bound. */
    public void a(Context context, final b_3 callback) {
        // Context is ignored and no service is bound: the callback is always posted to the main
        // thread and runs later, whereas the Weibo SDK calls it only once its bind to the Weibo
        // app succeeds.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
    }

    /** Whether the bound service named Weibo's sign-in screen. */
    public boolean b(Activity activity) {
        return true;
    }

    /** Starts Weibo's sign-in screen; its result reaches activity.onActivityResult(requestCode, ...). */
    public boolean a(Activity activity, int requestCode, String[] permissions) {
        // permissions is ignored, and true is returned whatever WeiboAnswer does.
        WeiboAnswer.answer(activity, requestCode);
        return true;
    }

    /** Reads the sign-in screen's result and reports it to the callback. */
    public void a(int resultCode, Intent data, a_2 callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            callback.a(data.getStringExtra("access_token"), data.getStringExtra("expires_in"),
                    data.getStringExtra("uid"));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("error") != null) {
            callback.a(data.getStringExtra("error"), data.getStringExtra("error_description"));
        } else {
            callback.a();
        }
    }
}
