/*
 * Runs one Alipay payment. doPay starts an AliPayTask thread, the task posts the raw result string
 * to the session's handler, and handleResult turns the resultStatus={...} field of that string
 * into a numeric code for the callback. The activity is held only weakly, so the session does not
 * keep it alive. attachActivity, called from the constructor, creates the handler the task posts
 * to, so it must run before doPay.
 */
package com.ss.android.newmedia.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

class AliPaySession extends PaySessionBase {
    
    Handler handler;
    WeakReference<Activity> activityRef;

    AliPaySession(Activity activity, PayInfo info, PayCallback callback) {
        super(info, callback);
        attachActivity(activity);
    }
    
    /**
     * 从源字符串中match之后到suffix之前的子串为目标子串，suffix为null时取到末尾，出错时返回源字符串
     * 
     * <p>
     * Example
     * 
     * <pre>
     * <code>
     * asdf=qwer;resultCode={asdfasdfasdf};asdf
     * extractBetween("asdf=qwer;resultCode={asdfasdfasdf};asdf","asdf","}")
     * => =qwer;resultCode={asdfasdfasdf
     * </code>
     * </pre>
     * 
     * </p>
     */
    private String extractBetween(String str, String match, String suffix) {
        String result = str;
        int start = str.indexOf(match);
        start += match.length();
        try {
            if (suffix != null) {
                int end;
                // Example: str "resultStatus={abc};x", match "resultStatus={" and suffix "}" give
                // start 0 + 14 = 14, end 17, result "abc".
                end = str.indexOf(suffix, start);
                result = str.substring(start, end);
            } else {
                result = str.substring(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析字符串，获取状态码。字符串信息通过AliPayTask得到
     */
    private String parseResultStatus(String result) {
        String resultStatus = "";
        try {
            resultStatus = extractBetween(result, "resultStatus={", "}");
        } catch (Throwable e) {
            // ignore
        }
        return resultStatus;
    }
    
    @Override
    protected void doPay() {
        new AliPayTask(this).start();
    }
    
    /**
     * 将{@link Activity}绑定至session
     * @param activity activity
     */
    void attachActivity(Activity activity) {
        // A fresh handler bound to the main looper is created on each attach, so results posted by
        // the background task are handled on the main thread.
        this.handler = new AliPayHandler(this, Looper.getMainLooper());
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void handleResult(String result, PayCallback callback) {
        String resultStatus = parseResultStatus(result);
        // -2 is the default for an empty or unrecognised status. Only "6001" becomes -1 and only
        // "9000" becomes 0. The raw status string is passed on as the message in every case.
        int code = -2;
        if (!TextUtils.isEmpty(resultStatus)) {
            if ("6001".equals(resultStatus)) {
                code = -1;
            } else if ("9000".equals(resultStatus)) {
                code = 0;
            }
        }
        
        callback.onResult(code, resultStatus);
    }
}
