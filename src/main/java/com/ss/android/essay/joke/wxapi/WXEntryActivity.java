/*
 * Handles WeChat requests and responses for this app. When WeChat asks the app to show an app
 * message, the message's extension info is read as JSON and its "localUrl" is opened through
 * AdsAppActivity.launch. When a share response arrives, a success toast appears only if the
 * response matches the share timestamp stored in AppData.
 */
package com.ss.android.essay.joke.wxapi;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.app.AdsAppActivity;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.joke.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends com.ss.android.sdk.activity.WXEntryActivity {
    private void openFromExtInfo(String extInfo) {
        if(!StringUtils.isEmpty(extInfo)) {
            // This is a plain substring test on the raw string, done before parsing, so the event
            // is logged even when the JSON later fails to parse.
            if(extInfo.contains("detail")) {
                EventLogger.onEvent(this, "go_detail", "weixin_app_message");
            }

            // If parsing fails or "localUrl" is absent, this stays empty and launch is still
            // called with "".
            String localUrl = "";

            try {
                JSONObject json = new JSONObject(extInfo);
                localUrl = json.getString("localUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdsAppActivity.launch(this, localUrl, null);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        switch(req.getType()) {
            // The casts below assume this request carries a ShowMessageFromWX.Req whose media
            // object is a WXAppExtendObject; any other media object throws ClassCastException.
            case 4:
                // message shown from WeChat
                WXMediaMessage message = ((ShowMessageFromWX.Req)req).message;
                WXAppExtendObject extendObject = (WXAppExtendObject)message.mediaObject;
                this.openFromExtInfo(extendObject.extInfo);
            default:
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        AppData appData = AppData.initAdSdkIfNeeded();
        ShareTimestamp shareTimestamp = appData.getShareHelper();
        // A toast needs a non-empty stored timestamp equal to resp.transaction and errCode 0;
        // clearing the stored value afterwards stops a repeated response from showing the toast
        // again.
        if(shareTimestamp != null && !StringUtils.isEmpty(shareTimestamp.timestamp) && shareTimestamp.timestamp.equals(resp.transaction) && resp.errCode == 0) {
            ViewUtils.showToast(this, R.string.ss_send_success);
            appData.setShareHelper((ShareTimestamp)null);
        }
    }
}
