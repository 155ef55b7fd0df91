/*
 * Runs one GET on its own thread. It builds the list url from the request's fields plus the common
 * params and parses the reply into FeedbackItems. The request object itself carries the results
 * back, so the handler's thread finds newItems and extraItems filled in. Each run sends one
 * message, success or failure.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the feedback thread for a request and answers with message 10 (the request with its items
 * filled in) or 11 (arg1 the error code).
 */
public class LoadFeedbackTask extends Thread {
    private static final String LIST_URL = "http://api.example/feedback/2/list/";

    private final Handler handler;
    private final Context context;
    private final FeedbackRequest request;

    public LoadFeedbackTask(Handler handler, Context context, FeedbackRequest request) {
        super("LoadFeedbackTask");
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void run() {
        // 18 stays the code when the server answers nothing usable.
        int error = 18;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // No request is made without a network.
            error = 12;
        } else {
            try {
                StringBuilder url = new StringBuilder(LIST_URL);
                // A null app key is sent as an empty value; encoding keeps special characters from
                // breaking the query.
                url.append("?appkey=").append(Uri.encode(request.appKey == null ? "" : request.appKey));
                url.append("&min_id=").append(request.lastId);
                url.append("&since=").append(request.fromTime);
                url.append("&category=").append(request.category);
                url.append("&mode=").append(request.mode);
                UrlUtils.appendCommonParams(url);
                String response = NetworkUtils.executeGet(-1, url.toString());
                // An empty body counts as failure 18.
                if (StringUtils.isEmpty(response)) {
                    error = 18;
                } else {
                    JSONObject json = new JSONObject(response);
                    // Only a "message" of "success" is accepted; any other message gives 17.
                    if ("success".equals(json.optString("message"))) {
                        // Missing arrays give empty lists, never null.
                        request.newItems = parse(json.optJSONArray("data"));
                        request.extraItems = parse(json.optJSONArray("extra"));
                        // The same request object goes back as obj, now holding the items.
                        handler.sendMessage(handler.obtainMessage(10, request));
                        return;
                    }
                    error = 17;
                }
            } catch (Throwable e) {
                // Any Throwable, JSON parse errors included, is mapped to a code by UrlUtils.
                error = UrlUtils.getErrorCode(context, e);
            }
        }
        // Failures also carry the request, so the handler can tell which load failed.
        Message msg = handler.obtainMessage(11, request);
        msg.arg1 = error;
        handler.sendMessage(msg);
    }

    private static List<FeedbackItem> parse(JSONArray array) {
        List<FeedbackItem> items = new ArrayList<FeedbackItem>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (item != null) {
                    items.add(FeedbackItem.fromJson(item));
                }
            }
        }
        return items;
    }
}
