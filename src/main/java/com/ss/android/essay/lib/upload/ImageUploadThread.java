/*
 * Uploads one image file and reports the outcome to the caller's handler. run sends the file with
 * an optional category id, turns the JSON reply into an action code (10 success, 11 failure) and
 * an error code, and posts one message carrying both plus upload type 1 and the returned material
 * id. A cancelled upload posts nothing and clears the cancel flag instead.
 */
package com.ss.android.essay.lib.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.lib.app.ApiUrls;
import com.ss.android.newmedia.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageUploadThread extends UploadThread {

    public ImageUploadThread(WeakHandler handler, String filePath, Context context, int categoryId) {
        this(handler, filePath, context, categoryId, null);
    }

    public ImageUploadThread(WeakHandler handler, String filePath, Context context, int categoryId, String flag) {
        super(handler, filePath, context, categoryId, flag);
        uploadType = 1; // image upload

    }

    @Override
    public void run() {
        String response;
        int errorCode = 0;
        int action = 11; // upload failed
        long materialId = 0;
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Category ids of zero or less are left out of the request.
            if (categoryId > 0)
                params.put("category_id", String.valueOf(categoryId));
            response = NetworkUtils.uploadFile(20 * 1024, ApiUrls.imageUploadPath,
                    "file", filePath, params, requests);
            if (StringUtils.isEmpty(response)) {
                errorCode = 18; // empty response
            } else {
                JSONObject jsonObj = new JSONObject(response);
                if (com.ss.android.common.ResponseUtils.isSuccess(jsonObj)) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    // material_id falls back to 0 when absent; errorCode stays 0 on success, so a
                    // success message carries arg1 0.
                    materialId = dataObj.optLong("material_id", 0);
                    action = 10; // upload succeeded
                } else {
                    errorCode = 16; // API reported an error
                }
            }
        } catch (Throwable e) {
            Logger.d("upload_image", "upload image error=" + e);
            // Any exception, including one from cancel aborting the request, maps to an error code
            // here; the canceled check below then decides whether anything is reported.
            errorCode = UrlUtils.getErrorCode(context, e);
        }
        if (canceled) {
            canceled = false;
            Logger.d("upload_image", "interupt");
        } else {
            Message msg = handler.obtainMessage(action);
            msg.arg1 = errorCode;
            msg.arg2 = uploadType;
            // msg.obj is the material id boxed as a Long; it is 0 unless the server reply
            // succeeded.
            msg.obj = materialId;
            if (flag != null) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", flag);
                msg.setData(bundle);
            }
            handler.sendMessage(msg);
        }
    }

}
