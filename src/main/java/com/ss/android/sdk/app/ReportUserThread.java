/*
 * Reports a user to the server on a worker thread by posting form fields to REPORT_USER_URL. It
 * sends user id, report type, optional content and a report source, which defaults to 1. API
 * success sends empty message 1034 to the handler. Every other outcome sends 1035 with an error
 * code in arg1, as long as a handler is present.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ApiConstants;
import com.ss.android.newmedia.UrlUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReportUserThread extends AbsApiThread
{
  private final Handler handler;
  private final Context appContext;
  private int reportType;

  private String content;

  private long userId;
  /**
   * Sent as "report_source"; setReportSource must be called before the thread runs for a new value
   * to take effect.
   */
  private int reportSource = 1;

  public ReportUserThread(Context paramContext, Handler paramHandler, int paramInt, String paramString, long paramLong)
  {
    if (paramContext != null)
      this.appContext = paramContext.getApplicationContext();
    else {
      this.appContext = null;
    }
    this.handler = paramHandler;
    this.reportType = paramInt;
    this.content = paramString;
    this.userId = paramLong;
  }

  public void setReportSource(int paramInt) {
    this.reportSource = paramInt;
  }

  public void run()
  {
    // Default error code 17 covers an empty reply or a reply that fails isApiSuccess.
    int i = 17;
    try {
      ArrayList localArrayList = new ArrayList();
      // A user id of 0 or less skips the request entirely and reports code 18 through 1035.
      if (this.userId > 0L) {
        localArrayList.add(new BasicNameValuePair("user_id", String.valueOf(this.userId)));
        localArrayList.add(new BasicNameValuePair("report_type", String.valueOf(this.reportType)));
        if (!StringUtils.isEmpty(this.content)) {
          localArrayList.add(new BasicNameValuePair("content", this.content));
        }
        localArrayList.add(new BasicNameValuePair("report_source", String.valueOf(this.reportSource)));

        String str = NetworkUtils.executePost(-1, ApiConstants.REPORT_USER_URL, localArrayList);

        if (!StringUtils.isEmpty(str)) {
          JSONObject localJSONObject = new JSONObject(str);
          if (!isApiSuccess(localJSONObject)) {
            Logger.w("ReportThread", "report error " + str);
          }
          else if (this.handler != null) {
            this.handler.sendEmptyMessage(1034);
            return;
          } else {
            // Success with no handler sets 18, but the null check below then sends nothing.
            i = 18;
          }
        }
      } else {
        i = 18;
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
