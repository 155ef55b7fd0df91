// Stand-in for QQ's single sign-on (the QQ and QQ Zone apps' sign-in screen), which the app's
// QzoneAuthHelper starts. It plays the app installed, with a person who agrees to sign in: the
// request is answered with a result for the requesting activity's onActivityResult, carrying a
// token, an open id and a lifetime made from the request.
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class QQSignOn {
    private QQSignOn() {
    }

    /**
     * Starts the sign-in screen of QQ Zone (qzoneApp) or QQ for the scope; its result reaches
     * activity.onActivityResult(requestCode, ...). Returns whether the screen was started.
     */
    public static boolean start(final Activity activity, final int requestCode, String scope, boolean qzoneApp) {
        // qzoneApp is ignored, and the result is always RESULT_OK. The answer is made by calling
        // onActivityResult through reflection on a later main-loop turn, so no QQ screen opens.
        int hash = (activity.getPackageName() + "|" + scope).hashCode();
        final Intent data = new Intent();
        data.putExtra("access_token", "qq_token_" + Integer.toHexString(hash));
        data.putExtra("openid", "qq_" + Integer.toHexString(hash & 0x7fffffff));
        data.putExtra("expires_in", "7776000");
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
        return true;
    }
}
