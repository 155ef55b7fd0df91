/*
 * Reports a comment to the server on a worker thread: it posts the comment id, report type and
 * optional text to REPORT_COMMENT_URL and signals the outcome through a WeakHandler. An API
 * success sends empty message 1034. Otherwise message 1035 is sent with an error code in arg1.
 * Nothing is sent when the handler is null.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.ApiConstants;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReportCommentThread extends AbsApiThread
{
  private WeakHandler handler;

  private long commentId;

  private int reportType;

  private String content;

  private Context appContext;

  public ReportCommentThread(Context paramContext, WeakHandler paramWeakHandler, long paramLong, int paramInt, String paramString)
  {
    this.handler = paramWeakHandler;
    this.commentId = paramLong;
    this.reportType = paramInt;
    this.content = paramString;
    // appContext stays null for a null context; it is then passed as null to UrlUtils.getErrorCode
    // when an exception occurs.
    if (paramContext != null)
      this.appContext = paramContext.getApplicationContext();
  }

  public void run()
  {
    // Default error code 17 covers an empty reply or a reply that fails isApiSuccess.
    int i = 17;
    try {
      ArrayList localArrayList = new ArrayList();

      localArrayList.add(new BasicNameValuePair("comment_id", String.valueOf(this.commentId)));
      localArrayList.add(new BasicNameValuePair("report_type", String.valueOf(this.reportType)));
      if (!StringUtils.isEmpty(this.content)) {
        localArrayList.add(new BasicNameValuePair("report_content", this.content));
      }

      String str = NetworkUtils.executePost(10240, ApiConstants.REPORT_COMMENT_URL, localArrayList);

      if (!StringUtils.isEmpty(str)) {
        JSONObject localJSONObject = new JSONObject(str);
        if (!isApiSuccess(localJSONObject)) {
          Logger.w("ReportThread", "report comment error " + str);
        }
        else if (this.handler != null) {
          this.handler.sendEmptyMessage(1034);
          return;
        } else {
          // Success with no handler sets 18, but the null check below means no message is sent
          // anyway.
          i = 18;
        }
      }
    } catch (Throwable localThrowable) {
      // Exceptions from the request or JSON parsing replace the code with one derived from the
      // throwable.
      i = UrlUtils.getErrorCode(this.appContext, localThrowable); }
    if (this.handler != null) {
      Message localMessage = this.handler.obtainMessage(1035);
      localMessage.arg1 = i;
      this.handler.sendMessage(localMessage);
    }
  }
}
