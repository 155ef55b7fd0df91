/*
 * Background thread that posts one publish request as form fields and reports the outcome to a
 * WeakHandler. run builds the fields from whatever the constructor set, posts them, and reads the
 * JSON reply into a result code and description. It then sends a message whose what is that code
 * and whose obj is an UploadResult. abort2 marks the thread as aborted and aborts any request in
 * flight, and an aborted run sends no message at all. Code 0 means success;
 * PublishTask.handleError turns every other code into text.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.lib.app.ApiUrls;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadThread extends Thread {
    final String platform;
    final String text;
    final String webUri;
    final String apiUrl;
    final Context context;
    final WeakHandler handler;
    /**
     * Set by abort2 and checked once at the end of run to decide whether a result message is sent.
     */
    boolean aborted = false;
    /**
     * Handed to executePost; abort2 aborts any non-null request stored in it.
     */
    HttpRequestBase[] requests = new HttpRequestBase[1];
    private String tag;
    private int categoryId = -1;
    private long materialId = -1;
    private long originMaterialId = -1;
    private int contentType = -1;
    private long activityId = -1;
    private String artworkText = "";
    /**
     * The two constructors fill either materialId or materialIds, never both, so at most one of
     * the two blocks in run adds content_type and material_id.
     */
    private List<Long> materialIds;
    private int anonymous;

    public UploadThread(final WeakHandler handler, final int categoryId, final String tag, final String text, final
    String platform, final Context context, final String webUri, final String apiUrl, final long activityId, final
                        int contentType, final long materialId, final long originMaterialId, final String
                                artworkText) {
        this.handler = handler;
        this.categoryId = categoryId;
        this.tag = tag;
        this.text = text;
        this.platform = platform;
        // Stores the application context, so the thread holds no reference to the context passed
        // in.
        this.context = context.getApplicationContext();
        this.webUri = webUri;
        this.apiUrl = apiUrl;
        this.activityId = activityId;
        this.contentType = contentType;
        this.materialId = materialId;
        this.originMaterialId = originMaterialId;
        this.artworkText = artworkText;
    }

    public UploadThread(final WeakHandler handler, final int categoryId, final String tag, final String text, final
    String platform, final Context context, final String webUri, final String apiUrl, final long activityId, final
                        int contentType, final List<Long> materialIds) {
        this.handler = handler;
        this.categoryId = categoryId;
        this.tag = tag;
        this.text = text;
        this.platform = platform;
        this.context = context.getApplicationContext();
        this.webUri = webUri;
        this.apiUrl = apiUrl;
        this.activityId = activityId;
        this.contentType = contentType;
        // The ids are copied into a new list; null gives an empty list, which run then leaves out
        // of the request.
        this.materialIds = new ArrayList<Long>();
        if (materialIds != null) {
            this.materialIds.addAll(materialIds);
        }
    }

    /**
     * Interrupts the thread and aborts any stored request. run still completes, but it drops the
     * result because aborted is set.
     */
    public void abort2() {
        aborted = true;
        super.interrupt();
        if (requests != null) {
            for (int i = 0; i < requests.length; ++i) {
                if (requests[i] != null) {
                    requests[i].abort();
                }
            }
        }
    }

    public void setAnonymous(final int anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public void run() {
        // 18 stays the result when the reply is empty or its message is neither success nor error.
        int what = 18;
        String des = "";
        long id = 0;
        try {
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            nvps.add(new BasicNameValuePair("tag", tag));
            // Negative category and activity ids are left out of the request.
            if (categoryId >= 0) {
                nvps.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
            }
            if (activityId >= 0) {
                nvps.add(new BasicNameValuePair("activity_id", String.valueOf(activityId)));
            }
            nvps.add(new BasicNameValuePair("text", text));
            if (!StringUtils.isEmpty(platform)) {
                nvps.add(new BasicNameValuePair("platform", platform));
            }
            nvps.add(new BasicNameValuePair("web_uri", webUri));
            // A materialId of -1, as set by PublishSender.send, leaves out both content_type and
            // material_id; origin_material_id goes in only when it is above 0.
            if (materialId != -1) {
                nvps.add(new BasicNameValuePair("content_type", String.valueOf(contentType)));
                nvps.add(new BasicNameValuePair("material_id", String.valueOf(materialId)));
            }
            if (originMaterialId > 0) {
                nvps.add(new BasicNameValuePair("origin_material_id", String.valueOf(originMaterialId)));
            }
            if (materialIds != null && !materialIds.isEmpty()) {
                nvps.add(new BasicNameValuePair("content_type", String.valueOf(contentType)));
                // Joins the ids with commas and no trailing one: ids 3, 7 and 9 give "3,7,9".
                StringBuilder sb = new StringBuilder();
                int index = 0;
                for (Long pId : materialIds) {
                    index++;
                    sb.append(pId);
                    if (index < materialIds.size()) {
                        sb.append(',');
                    }
                }
                nvps.add(new BasicNameValuePair("material_id", sb.toString()));
            }
            if (!StringUtils.isEmpty(artworkText)) {
                // Artwork text t is sent as {"decorators":[{"type":1,"text":t}]}.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("type", 1);
                jsonObj.put("text", artworkText);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObj);
                JSONObject decoratorObj = new JSONObject();
                decoratorObj.put("decorators", jsonArray);
                nvps.add(new BasicNameValuePair("artwork_meta", decoratorObj.toString()));
            }
            nvps.add(new BasicNameValuePair("is_anonymous", String.valueOf(anonymous)));
            // An empty apiUrl falls back to ugcPostPath.
            final String apiURL = StringUtils.isEmpty(apiUrl) ? ApiUrls.ugcPostPath : apiUrl;
            String response = NetworkUtils.executePost(102400, apiURL, nvps, requests);
            if (!StringUtils.isEmpty(response)) {
                JSONObject resObj = new JSONObject(response);
                String message = resObj.optString("message");
                if ("success".equals(message)) {
                    what = 0;
                } else if ("error".equals(message)) {
                    // For an error reply, the name in the data object picks the code and its
                    // description is kept for the codes that show server text. session_expired and
                    // unknown names clear the description.
                    JSONObject errObj = resObj.optJSONObject("data");
                    String errName = errObj.optString("name");
                    des = errObj.optString("description");
                    if ("session_expired".equals(errName)) {
                        what = 105;
                        des = "";
                    } else if ("antispam_error".equals(errName)) {
                        what = 110;
                        // the duplicate id is part of the top level response
                        id = resObj.optLong("duplicate_id");
                    } else if ("ugc_post_too_fast".equals(errName)) {
                        what = 112;
                    } else if ("activity_end".equals(errName)) {
                        what = 113;
                    } else if ("user_ban_error".equals(errName)) {
                        what = 115;
                    } else if ("content_type_error".equals(errName)) {
                        what = 117;
                    } else {
                        des = "";
                    }
                }
            }
        } catch (Throwable e) {
            Logger.d("publish_essay", "upload image error=" + e);
            // Any failure, JSON parsing included, becomes the code UrlUtils gives for it.
            what = UrlUtils.getErrorCode(context, e);
        }
        // An aborted run clears the flag and sends nothing, so the owner's handler never sees a
        // result for it.
        if (aborted) {
            aborted = false;
            Logger.d("publish_essay", "interupt");
        } else {
            Message msg = handler.obtainMessage();
            msg.what = what;
            final UploadResult result = new UploadResult(what, des);
            result.duplicateId = id;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Result carried in msg.obj. code repeats msg.what, message is the server's description or
     * empty, and duplicateId is set only for an antispam error and is otherwise 0.
     */
    public class UploadResult {
        public int code;
        public String message;
        public long duplicateId;

        public UploadResult(final int code, final String message) {
            this.code = code;
            this.message = message;
        }
    }
}
