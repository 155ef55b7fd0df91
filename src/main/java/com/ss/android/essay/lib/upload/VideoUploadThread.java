/*
 * Uploads a video in two steps and reports the outcome like ImageUploadThread: a GET to
 * ApiUrls.videoUploadInfoPath returns an upload URL and a material id, then the file is posted to
 * that URL. Failures after the first step log an "upload_video_fail" event and reset the material
 * id to 0, so a listener sees a non-zero id only with action 10. A cancelled upload sends no
 * message.
 */
package com.ss.android.essay.lib.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.lib.app.ApiUrls;
import com.ss.android.newmedia.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUploadThread extends UploadThread {
    private int posterDelay;

    /**
     * The constructor passes a null flag, so the message gets no bundle unless flag is set later.
     */
    public VideoUploadThread(WeakHandler handler, String filePath, Context context, int categoryId, int posterDelay) {
        super(handler, filePath, context, categoryId, null);
        uploadType = 2; // video upload
        this.posterDelay = posterDelay;
    }

    @Override
    public void run() {
        String response;
        String uploadUrl;
        JSONObject jsonObj;
        int errorCode = 0;
        int action = 11; // upload failed
        long materialId = 0;
        try {
            // The material id comes from this first reply, before the file is sent, and is kept
            // only if the upload succeeds.
            response = NetworkUtils.executeGet(0, ApiUrls.videoUploadInfoPath);
            if (StringUtils.isEmpty(response)) {
                errorCode = 18; // empty response
            } else {
                jsonObj = new JSONObject(response);
                if (com.ss.android.common.ResponseUtils.isSuccess(jsonObj)) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    uploadUrl = dataObj.optString("upload_url");
                    materialId = dataObj.optLong("material_id");

                    Map<String, String> params = new HashMap<String, String>();
                    // posterDelay is in milliseconds and sent in whole seconds: 2500 becomes "2",
                    // 999 becomes "0"; a negative value leaves the parameter out.
                    if (posterDelay >= 0)
                        params.put("poster_delay", String.valueOf(posterDelay / 1000));
                    response = NetworkUtils.uploadFile(20 * 1024, uploadUrl,
                            "file", filePath, params, requests);
                    if (StringUtils.isEmpty(response)) {
                        EventLogger.onEvent(context, "upload_video_fail", "null response");
                        materialId = 0;
                        errorCode = 18;
                    } else {
                        jsonObj = new JSONObject(response);
                        if (com.ss.android.common.ResponseUtils.isSuccess(jsonObj)) {
                            action = 10; // upload succeeded
                        } else {
                            // The error name comes from the reply's data object when present;
                            // otherwise "unKnown exception" is logged.
                            JSONObject resultObj = jsonObj.optJSONObject("data");
                            String errorMsg = "unKnown exception";
                            if (resultObj != null) {
                                errorMsg = resultObj.optString("name");
                            }
                            EventLogger.onEvent(context, "upload_video_fail", errorMsg);
                            materialId = 0;
                            errorCode = 16; // API reported an error
                        }
                    }
                } else {
                    // A failed first step reports error 16 without logging an event, and the
                    // material id is still 0.
                    errorCode = 16;
                }
            }
        } catch (Throwable e) {
            Logger.d("upload_video", "upload video error=" + e);
            EventLogger.onEvent(context, "upload_video_fail", e.getMessage());
            errorCode = UrlUtils.getErrorCode(context, e);
            // An abort triggered by cancel can land here too, so a failure event may be logged
            // even though the canceled branch below then suppresses the message.
            materialId = 0;
        }
        if (canceled) {
            canceled = false;
            Logger.d("upload_video", "interupt");
        } else {
            Message msg = handler.obtainMessage(action);
            msg.arg1 = errorCode;
            msg.obj = materialId;
            // arg2 is 2 for video, letting one handler tell video results from image results,
            // which carry 1.
            msg.arg2 = this.uploadType;
            if (flag != null) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", flag);
                msg.setData(bundle);
            }
            handler.sendMessage(msg);
        }
    }

}
