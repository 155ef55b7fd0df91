/*
 * Sends account requests by mobile number. Each public method fills a result object, and post
 * drops empty parameters before handing off to request, which runs the call on a new thread. That
 * thread parses the JSON reply into the same result object and sends it to the caller's Handler,
 * so the result must not be read until the message arrives. requestAuth is the one call sent as a
 * GET, with no parameters.
 */
package com.ss.android.mobilelib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.app.AccountSyncThread;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Account requests by mobile number. Each call runs on its own thread and posts what 10 with its
 * result on success, or what 11 with the same result filled with the error on failure.
 */
public class MobileApi {
    private static final String HOST = "https://isub.service.example";
    private static final String LOGIN_URL = HOST + "/2/user/mobile/login/";
    private static final String SEND_CODE_URL = HOST + "/2/user/mobile/send_code/";
    private static final String CAPTCHA_URL = HOST + "/2/user/mobile/refresh_captcha/";
    private static final String BIND_URL = HOST + "/2/user/mobile/bind/";
    private static final String RESET_PASSWORD_URL = HOST + "/2/user/mobile/reset_password/";
    private static final String REGISTER_URL = HOST + "/2/user/mobile/register/";
    private static final String CHANGE_PASSWORD_URL = HOST + "/2/user/mobile/change_password/";

    /**
     * The request types a captcha answer is routed back with, beside the send-code types.
     */
    private static final int TYPE_LOGIN = 7;
    private static final int TYPE_BIND = 10;
    private static final int TYPE_RESET_PASSWORD = 6;
    private static final int TYPE_REGISTER = 3;
    private static final int TYPE_CHANGE_PASSWORD = 12;
    private static final int TYPE_UNBIND = 15;

    /**
     * What every request gets back. On failure errorCode and message say why; when the server
     * wants a captcha solved first, captcha holds the image (base64) and type the request type to
     * answer it with.
     */
    public static class ApiResult {
        /**
         * Set by request on the caller's thread, from the type each public method passes, before
         * the worker starts.
         */
        public int type;
        /**
         * 0 on success. Otherwise it holds the server's error_code, 18 when no usable reply came,
         * or a code from UrlUtils when the request threw.
         */
        public int errorCode;
        public String message;
        public String captcha;

        /**
         * True only when captcha is non-empty. request fills it from a failed reply, and
         * SendCodeResult fills it from a successful one.
         */
        public boolean hasCaptcha() {
            return !StringUtils.isEmpty(captcha);
        }

        /**
         * Called only for a successful reply, and data is never null here. The base reads nothing
         * from it.
         */
        void parse(JSONObject data) {
        }
    }

    /**
     * A new captcha image for a request type.
     */
    public static class SendCodeResult extends ApiResult {
        @Override
        void parse(JSONObject data) {
            // Keeps the previous captcha when the reply has none.
            captcha = data.optString("captcha", captcha);
        }
    }

    /**
     * A code sent to mobile; the next one may be asked for after retryTime seconds.
     */
    public static class ErrorResult extends ApiResult {
        public String mobile;
        public int retryTime;

        @Override
        void parse(JSONObject data) {
            // Keeps the number the caller set when the reply omits mobile.
            mobile = data.optString("mobile", mobile);
            // Defaults to 60 when the reply omits retry_time. parse is not called on failure, so
            // retryTime stays 0 in that case.
            retryTime = data.optInt("retry_time", 60);
        }
    }

    public static class LoginResult extends ApiResult {
        public String mobile;
        public AccountSyncThread.AccountCallback account;

        @Override
        void parse(JSONObject data) {
            mobile = data.optString("mobile", mobile);
            // The account is built from the whole data object, even when the reply had no data and
            // it is empty.
            account = new AccountSyncThread.AccountCallback(data);
        }
    }

    public static class ChangeMobileResult extends ApiResult {
        public String mobile;

        @Override
        void parse(JSONObject data) {
            mobile = data.optString("mobile", mobile);
        }
    }

    public static class ForgetPasswordResult extends LoginResult {
    }

    public static class ResetPasswordResult extends LoginResult {
    }

    public static class ModifyMobileResult extends ApiResult {
    }

    private final Context appContext;

    public MobileApi(Context context) {
        // The application context is kept, so the request thread never holds on to a caller's
        // Activity.
        this.appContext = context.getApplicationContext();
    }

    public void login(Handler handler, String mobile, String password, String captcha) {
        LoginResult result = new LoginResult();
        result.mobile = mobile;
        post(handler, LOGIN_URL, TYPE_LOGIN, result, "mobile", mobile, "password", password, "captcha", captcha);
    }

    /**
     * type is used twice: as the routing type stored on the result and as the type parameter sent
     * to the server.
     */
    public void sendCode(Handler handler, String mobile, String captcha, int type) {
        ErrorResult result = new ErrorResult();
        result.mobile = mobile;
        post(handler, SEND_CODE_URL, type, result, "mobile", mobile, "captcha", captcha,
                "type", String.valueOf(type));
    }

    /**
     * Asks for a new captcha image for the request type.
     */
    public void request(Handler handler, int type) {
        post(handler, CAPTCHA_URL, type, new SendCodeResult(), "type", String.valueOf(type));
    }

    /**
     * Links mobile to the signed-in account, proven by the code sent to it; password becomes the
     * account's password.
     */
    public void changeMobile(Handler handler, String mobile, String code, String password, String captcha) {
        ChangeMobileResult result = new ChangeMobileResult();
        result.mobile = mobile;
        post(handler, BIND_URL, TYPE_BIND, result, "mobile", mobile, "code", code, "password", password,
                "captcha", captcha);
    }

    /**
     * Sets a new password for the account of mobile, proven by the code sent to it, and signs in.
     */
    public void forgetPassword(Handler handler, String mobile, String code, String password, String captcha) {
        ForgetPasswordResult result = new ForgetPasswordResult();
        result.mobile = mobile;
        post(handler, RESET_PASSWORD_URL, TYPE_RESET_PASSWORD, result, "mobile", mobile, "code", code,
                "password", password, "captcha", captcha);
    }

    /**
     * Creates an account for mobile, proven by the code sent to it, and signs in.
     */
    public void resetPassword(Handler handler, String mobile, String code, String password, String captcha) {
        ResetPasswordResult result = new ResetPasswordResult();
        result.mobile = mobile;
        post(handler, REGISTER_URL, TYPE_REGISTER, result, "mobile", mobile, "code", code, "password", password,
                "captcha", captcha);
    }

    /**
     * Changes the signed-in account's password, proven by the code sent to its number.
     */
    public void modifyMobile(Handler handler, String code, String password, String captcha) {
        post(handler, CHANGE_PASSWORD_URL, TYPE_CHANGE_PASSWORD, new ModifyMobileResult(), "code", code,
                "password", password, "captcha", captcha);
    }

    /**
     * Unlinks the number from the signed-in account.
     */
    public void requestAuth(Handler handler) {
        // Passes null params to request, which makes this a GET to SpipeDataManager's logout URL
        // with type TYPE_UNBIND.
        request(handler, SpipeDataManager.buildLogoutUrl("mobile"), TYPE_UNBIND, new ApiResult(), null);
    }

    private void post(Handler handler, String url, int type, ApiResult result, String... pairs) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Walks the name/value pairs two at a time. A pair whose value is null or empty is left
        // out, and an odd trailing name is ignored. Example: ("mobile", "m", "captcha", null)
        // sends only mobile.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (!StringUtils.isEmpty(pairs[i + 1])) {
                params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
            }
        }
        request(handler, url, type, result, params);
    }

    /**
     * Posts params to url, or gets url when params is null, on a new thread.
     */
    private void request(final Handler handler, final String url, int type, final ApiResult result,
                         final List<BasicNameValuePair> params) {
        // Setting type before the thread starts means it is in place even when the request fails.
        result.type = type;
        new Thread("MobileApi") {
            @Override
            public void run() {
                boolean success = false;
                // Preset so that an empty response, which skips the parsing below, still reports
                // failure with code 18.
                result.errorCode = 18;
                try {
                    String response = params == null ? NetworkUtils.executeGet(8192, url)
                            : NetworkUtils.executePost(8192, url, params);
                    if (!StringUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        // A reply without a data object is treated as an empty one, so parse and
                        // the error reads below need no null checks.
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        // Success requires the top-level message to be exactly "success". Any
                        // other value, including a missing one, takes the error branch.
                        if ("success".equals(json.optString("message"))) {
                            result.parse(data);
                            result.errorCode = 0;
                            success = true;
                        } else {
                            // On failure the fields are read from data, not from the top level. A
                            // missing error_code keeps 18, and a missing description or captcha
                            // becomes null.
                            result.errorCode = data.optInt("error_code", 18);
                            result.message = data.optString("description", null);
                            result.captcha = data.optString("captcha", null);
                        }
                    }
                } catch (Throwable t) {
                    // Network errors, malformed JSON and exceptions thrown by parse all land here.
                    // errorCode is then set by UrlUtils and success stays false, even if parse had
                    // already run.
                    result.errorCode = UrlUtils.getErrorCode(appContext, t);
                }
                // Sent from the worker thread; the Handler delivers it on its own Looper's thread.
                // handler must not be null, or the worker thread throws and no message is sent.
                Message msg = handler.obtainMessage(success ? 10 : 11, result);
                handler.sendMessage(msg);
            }
        }.start();
    }
}
