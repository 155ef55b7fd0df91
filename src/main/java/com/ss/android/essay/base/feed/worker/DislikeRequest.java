/*
 * Sends one dislike on a background thread. send starts the ApiThread, and run joins the chosen
 * reason ids and posts them with the category and group ids. Any failure is only logged; nothing
 * is reported back to the caller.
 */
package com.ss.android.essay.base.feed.worker;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.feed.data.DislikeReason;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Tells the server, on its own thread, that the user dislikes one item of a feed and why. The
 * item is already gone from the list, so the answer is only logged.
 */
public class DislikeRequest extends ApiThread {

    private static final String DISLIKE_URL = "http://api.example/2/essay/zone/dislike/";

    private final int categoryId;
    private final long groupId;
    private final List<DislikeReason> reasons;

    public DislikeRequest(int categoryId, long groupId, List<DislikeReason> reasons) {
        this.categoryId = categoryId;
        this.groupId = groupId;
        this.reasons = reasons;
    }

    /**
     * Returns at once; the request itself runs on the thread's run method.
     */
    public void send() {
        start();
    }

    @Override
    public void run() {
        StringBuilder reasonIds = new StringBuilder();
        // Reasons are joined with commas, e.g. ids 3 and 7 give "3,7"; null or empty reasons send
        // an empty reason_ids.
        if (reasons != null) {
            for (DislikeReason reason : reasons) {
                if (reasonIds.length() > 0) {
                    reasonIds.append(',');
                }
                reasonIds.append(reason.reasonId);
            }
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
        params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        params.add(new BasicNameValuePair("reason_ids", reasonIds.toString()));
        try {
            // A null or non-JSON response makes the JSONObject constructor throw, which lands in
            // the catch below just like a network error.
            String response = NetworkUtils.executePost(8192, DISLIKE_URL, params);
            if (!isApiSuccess(new JSONObject(response))) {
                Logger.w("DislikeRequest", "dislike failed: " + response);
            }
        } catch (Exception e) {
            Logger.w("DislikeRequest", "dislike exception " + e);
        }
    }
}
