/*
 * Fetches one essay's detail on its own thread and posts the result to a handler. It builds the
 * request from the essay id, adding from=apn when asked, and parses a response whose message is
 * success. The data object becomes an Essay plus FeedbackInfo, wrapped in a FeedItem and sent as
 * message 10006. Any other outcome sends 10007 with no object: an empty body, another message, or
 * any exception.
 */
package com.ss.android.essay.base.detail.query;

import android.os.Message;

import com.ss.android.common.BaseThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedbackInfo;
import com.ss.android.essay.base.feed.data.FeedItem;

import org.json.JSONObject;

public class DetailQueryThread extends Thread {
  private WeakHandler handler;
  private long essayId;
  private final boolean fromApn;

  public DetailQueryThread(WeakHandler handler, long essayId, boolean fromApn) {
    this.handler = handler;
    this.essayId = essayId;
    this.fromApn = fromApn;
  }

  @Override
  public void run() {
    FeedItem feedItem = null;

    try {
      StringBuffer url = new StringBuffer("http://api.example/2/essay/zone/detail/");

      // 添加 essayId
      url.append("?group_id=" + essayId);

      if (fromApn) {
        url.append("&from=apn");
      }

      // The first argument is a size setting passed to executeGet; the body comes back as a
      // string.
      String jsonString = NetworkUtils.executeGet(10 * 1024, url.toString());

      if (!StringUtils.isEmpty(jsonString)) {
        JSONObject json = new JSONObject(jsonString);

        if ("success".equals(json.optString("message"))) {
          JSONObject dataObj = json.optJSONObject("data");
          // If data is missing, dataObj is null and this line throws; the catch then leads to the
          // 10007 message.
          Essay essay = new Essay(dataObj.optLong("group_id"));
          essay.applyJson(dataObj);
          // category_visible defaults to false when absent and sets the feedback info's expanded
          // state.
          boolean expand = com.ss.android.common.ResponseUtils.optBoolean(dataObj, "category_visible", false);
          FeedbackInfo info = new FeedbackInfo();
          info.setItemId(essay.behotTime);
          info.setGroupId(essay.behotTime);
          info.setExpanded(expand);
          info.parseFeedback(dataObj);
          feedItem = new FeedItem(essay.makeKey(), essay, info);
        }
      }

      if (feedItem != null) {
        Message message = handler.obtainMessage(10006);
        message.obj = feedItem;
        handler.sendMessage(message);
        // Returning here keeps the failure message below from also being sent.
        return;
      }
    } catch (Throwable error) {
      Logger.d("DetailQueryThread", "error =" + error);
    }

    Message message = handler.obtainMessage(10007);
    handler.sendMessage(message);
  }
}
