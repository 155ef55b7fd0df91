/*
 * Asks the server whether new updates exist since a given time and reports the answer back through
 * a WeakHandler, running on its own background thread. The caller supplies a DongtaiUpdateInfo
 * holding minTime. The thread reads minTime and, on a "success" reply, writes hasNew and avatarUrl
 * into that same object. It then sends message 1063 with the object as obj. Any other outcome
 * sends 1064 with no obj.
 */
package com.ss.android.essay.base.followfans.request;

import android.os.Message;

import com.ss.android.common.BaseThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class DongtaiUpdateTask extends BaseThread {

    private WeakHandler handler;
    /**
     * The caller owns this object: minTime is read here, while hasNew and avatarUrl are written
     * here and read on the handler side after 1063 arrives.
     */
    private DongtaiUpdateInfo info;

    public DongtaiUpdateTask(WeakHandler handler, DongtaiUpdateInfo info) {
        super("QueryDongtaiUpdateThread", true);
        this.handler = handler;
        this.info = info;
    }

    @Override
    public void run() {
        // Starts as the failure code, so a non-success reply, an empty response or an exception
        // all fall through to the single send at the end.
        int msgCode = 1064;
        try {
            UrlBuilder params = new UrlBuilder(SpipeDataManager.LAST_DONGTAI_URL);
            params.addParam("min_time", info.minTime);
            String response = NetworkUtils.executeGet(20480, params.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject object = new JSONObject(response);
                String message = object.optString("message");
                if ("success".equals(message)) {
                    JSONObject json_data = object.getJSONObject("data");
                    // A missing has_new leaves the flag false, so a success reply without it still
                    // yields 1063 with hasNew false.
                    info.hasNew = json_data.optBoolean("has_new", false);
                    JSONObject json_user = json_data.optJSONObject("user");
                    if (json_user != null) {
                        info.avatarUrl = json_user.optString("avatar_url");
                    }
                    msgCode = 1063;
                    Message message1 = handler.obtainMessage(msgCode);
                    message1.obj = info;
                    message1.sendToTarget();
                    // Returning here skips the fallback send below, so each run posts exactly one
                    // message.
                    return;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        handler.obtainMessage(msgCode).sendToTarget();
    }

    /**
     * minTime is the query input; hasNew and avatarUrl keep their defaults unless a success reply
     * sets them.
     */
    public static class DongtaiUpdateInfo {
        public long minTime;
        public boolean hasNew = false;
        public String avatarUrl = null;
    }
}
