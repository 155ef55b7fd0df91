/*
 * Fetches a link-ad payload on its own thread and reports it to a WeakHandler. run fills a
 * LinkAdResult through parseLinkAd and sends it as msg.obj. The message code is 10004 on success
 * and 10005 on failure, so the handler receives the result object either way.
 */
package com.ss.android.essay.base.app;

import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;

import org.json.JSONObject;

public class LinkAdFetchThread extends Thread {
    private WeakHandler handler;

    public static class LinkAdResult {
        public int status;
        public String content;
        public long refreshIntervalMs;
    }
    
    public LinkAdFetchThread(WeakHandler handler) {
        this.handler = handler;
    }

    /**
     * Success needs a non-empty response whose message field is exactly "success". Any Throwable,
     * including malformed JSON, is logged and counts as failure. refresh_in is multiplied by 1000,
     * so 60 becomes 60000.
     */
    private boolean parseLinkAd(LinkAdResult result) {
        boolean success = false;
        try {
            result.status = 18;
            String response = null;
            response = NetworkUtils.executeGet(-1, "");
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                String message = json.optString("message");
                if (("success".equals(message))) {
                    result.refreshIntervalMs = json.optLong("refresh_in", 86400000) * 1000;
                    result.content = json.optString("data");
                    success = true;
                }
            }
        }
        catch (Throwable ex) {
            Logger.d("GetLinkAdThread", "get link ad error:" + ex);

        }
        return success;

    }
    
    @Override
    public void run() {
        LinkAdResult result = new LinkAdResult();
        if (parseLinkAd(result)) {
            Message msg = handler.obtainMessage(10004);
            msg.obj = result;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage(10005);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }
}
