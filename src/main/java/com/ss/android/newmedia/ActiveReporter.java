/*
 * Reports app activity to the server from a background thread and hands the outcome to AppConfig.
 * onActivityResumed uses the single process-wide reporter, built on the application context, and
 * calls sendActive only when the last accepted report is older than INTERVAL. sendActive skips the
 * call while a send is in flight or there is no network. The worker thread sets lastSuccessTime
 * only when the reply is accepted, so a failed attempt is retried on the next resume.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

/**
 * Tells the server the app is being used, at most every six hours. The outcome goes to AppConfig
 * as message 101, arg1 0 on success.
 */
public class ActiveReporter {
    private static final String ACTIVE_URL = "http://api.example/service/1/app_active/";
    /**
     * 6 × 3600 × 1000 = 21,600,000 ms.
     */
    private static final long INTERVAL = 6 * 3600 * 1000L;
    private static ActiveReporter instance;

    private final Context context;
    private volatile boolean sending = false;
    private volatile long lastSuccessTime = 0;

    private ActiveReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ActiveReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ActiveReporter(context);
        }
        return instance;
    }

    public static void onActivityResumed(Activity activity) {
        ActiveReporter reporter = getInstance(activity);
        // lastSuccessTime starts at 0, so the first resume in a process always passes this check.
        if (System.currentTimeMillis() - reporter.lastSuccessTime > INTERVAL) {
            reporter.sendActive();
        }
    }

    public void sendActive() {
        if (sending || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        sending = true;
        new Thread("ActiveReporter") {
            @Override
            public void run() {
                // Stays 1 when the reply is empty, its message is not "success", or any step
                // throws; only the accepted branch sets it to 0.
                int result = 1;
                try {
                    StringBuilder url = new StringBuilder(ACTIVE_URL);
                    UrlUtils.appendCommonParams(url);
                    String response = NetworkUtils.executeGet(-1, url.toString());
                    if (!StringUtils.isEmpty(response)
                            && "success".equals(new JSONObject(response).optString("message"))) {
                        result = 0;
                        lastSuccessTime = System.currentTimeMillis();
                    }
                } catch (Throwable e) {
                    Logger.w("ActiveReporter", "send active failed: " + UrlUtils.getErrorCode(context, e));
                }
                // Cleared before the message is posted and on failure as well, so a failed send
                // does not block the next resume.
                sending = false;
                Message msg = Message.obtain();
                msg.what = 101;
                msg.arg1 = result;
                AppConfig.getInstance().sendMessage(msg);
            }
        }.start();
    }
}
