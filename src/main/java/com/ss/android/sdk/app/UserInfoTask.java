/*
 * Sends one profile change to the account server: the avatar as a file upload, the other fields as
 * form posts. It reads the JSON reply, taking the stored value from data on success or mapping
 * data.name to an error code on failure. It ends by posting at most one message through send. An
 * exception anywhere in the request or parsing falls through to the failure message with a code
 * derived from it.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Changes one field of the signed-in user's profile. type 1 sets the user name to text, 2 uploads
 * the image file at text as the avatar, 3 sets the gender to value, 4 sets the description to
 * text. On success the handler gets 1007, 1023 or 1021 with the stored name, avatar URL or
 * description in obj; on failure 1008, 1024 or 1022 with the error code in arg1 and the server's
 * message, if any, in obj. The handler may be null when nobody waits for the result.
 */
public class UserInfoTask extends AbsApiThread {
    /**
     * Indexed by type. Entries 0 and 3 are 0, which send drops, so a gender change (type 3)
     * reports nothing either way.
     */
    private static final int[] SUCCESS_MSG = {0, 1007, 1023, 0, 1021};
    private static final int[] FAILURE_MSG = {0, 1008, 1024, 0, 1022};

    /**
     * Only used to turn exceptions into error codes.
     */
    private final Context appContext;
    private final Handler handler;
    private final String text;
    private final int value;
    private final int type;

    public UserInfoTask(Context context, Handler handler, String text, int value, int type) {
        this.appContext = context.getApplicationContext();
        this.handler = handler;
        this.text = text;
        this.value = value;
        this.type = type;
    }

    @Override
    public void run() {
        // Stays 18 when the reply is empty and nothing throws.
        int error = 18;
        String message = null;
        try {
            String response;
            if (type == 2) {
                response = NetworkUtils.uploadFile(20480, SpipeDataManager.UPLOAD_PHOTO_URL, "photo", text,
                        new HashMap<String, String>(), new HttpRequestBase[1]);
            } else {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                // Name and description share this URL; only gender goes to MODIFY_GENDER_URL.
                String url = SpipeDataManager.USER_UPDATE_URL;
                if (type == 1) {
                    params.add(new BasicNameValuePair("name", text));
                } else if (type == 3) {
                    url = SpipeDataManager.MODIFY_GENDER_URL;
                    params.add(new BasicNameValuePair("gender", String.valueOf(value)));
                } else {
                    params.add(new BasicNameValuePair("description", text));
                }
                response = NetworkUtils.executePost(8192, url, params);
            }
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if (isApiSuccess(json)) {
                    // Defaults to the submitted text. For the avatar the fallback is "" instead,
                    // since text there is a local file path.
                    String result = text;
                    if (data != null) {
                        if (type == 1) {
                            result = data.optString("name", text);
                        } else if (type == 2) {
                            result = data.optString("avatar_url", "");
                        } else if (type == 4) {
                            result = data.optString("description", text);
                        }
                    }
                    // Returns here so that only one message is ever sent.
                    send(SUCCESS_MSG[type], 0, result);
                    return;
                }
                if (data != null) {
                    String name = data.optString("name");
                    // The server's own description becomes obj of the failure message; e.g. data
                    // {"name": "name_existed"} gives error 106 with that description, or null if
                    // there is none.
                    message = data.optString("description", null);
                    if ("session_expired".equals(name)) {
                        error = 105;
                    } else if ("name_existed".equals(name)) {
                        error = 106;
                    } else if ("name_invalid".equals(name)) {
                        error = 107;
                    } else if ("user_info_locked".equals(name)) {
                        error = 114;
                    }
                }
                // Unknown error names keep code 18.
                Logger.w("snssdk", "user update fail: " + response);
            }
        } catch (Throwable t) {
            // Catches Throwable, so a malformed JSON reply also ends here.
            error = UrlUtils.getErrorCode(appContext, t);
        }
        send(FAILURE_MSG[type], error, message);
    }

    private void send(int what, int error, String obj) {
        if (handler == null || what == 0) {
            return;
        }
        // obj is the result or the server message, and arg1 is the error code, 0 on success.
        Message msg = handler.obtainMessage(what, obj);
        msg.arg1 = error;
        handler.sendMessage(msg);
    }
}
