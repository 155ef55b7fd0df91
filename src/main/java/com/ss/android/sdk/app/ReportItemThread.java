/*
 * Reports a content item on a worker thread. The group id, item id, report type and optional text
 * and HTML are packed into one JSON object. The JSON is gzip-compressed and posted to
 * REPORT_ITEM_URL with a JSON content type. API success sends empty message 1034. Every other
 * outcome sends 1035 with an error code in arg1, as long as a handler was given.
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
import com.ss.android.sdk.ItemKey;

import org.json.JSONObject;

public class ReportItemThread extends AbsApiThread
{
  private final Handler handler;
  private final Context appContext;
  private int reportType;
  private String content;
  private ItemKey item;
  private String html;

  public ReportItemThread(Context paramContext, Handler paramHandler, int paramInt, String paramString1, long paramLong, String paramString2)
  {
    // Wraps a bare id into an ItemKey so both constructors share one code path.
    this(paramContext, paramHandler, paramInt, paramString1, new ItemKey(paramLong), paramString2);
  }

  public ReportItemThread(Context paramContext, Handler paramHandler, int paramInt, String paramString1, ItemKey paramItemKey, String paramString2)
  {
    if (paramContext != null)
      this.appContext = paramContext.getApplicationContext();
    else {
      this.appContext = null;
    }
    this.handler = paramHandler;
    this.reportType = paramInt;
    this.content = paramString1;
    this.item = paramItemKey;
    this.html = paramString2;
  }

  public void run()
  {
    int i = 18;
    try {
      // With a null item or a local id of 0 or less, no request is made and the default code 18 is
      // reported through 1035.
      if ((this.item != null) && (this.item.localId > 0L)) {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("group_id", this.item.localId);
        localJSONObject.put("item_id", this.item.remoteId);
        localJSONObject.put("report_type", this.reportType);
        if (!StringUtils.isEmpty(this.content)) {
          localJSONObject.put("report_content", this.content);
        }
        if (!StringUtils.isEmpty(this.html)) {
          localJSONObject.put("html", this.html);
        }
        // The JSON text is turned into bytes with the platform default charset, while the header
        // declares utf-8.
        byte[] arrayOfByte = localJSONObject.toString().getBytes();

        String str = NetworkUtils.postData(-1, ApiConstants.REPORT_ITEM_URL, arrayOfByte, NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");

        // An empty reply or a reply that fails isApiSuccess sets code 17, which keeps it apart
        // from the 18 used for a missing item.
        if (StringUtils.isEmpty(str))
          i = 17;
        else {
          JSONObject localJSONObject2 = new JSONObject(str);
          if (!isApiSuccess(localJSONObject2)) {
            i = 17;
            Logger.w("ReportThread", "report error " + str);
          }
          else if (this.handler != null) {
            this.handler.sendEmptyMessage(1034);
            return;
          }
        }
      }
    } catch (Throwable localThrowable) {
      // A thrown exception, including a JSON error while building the body, replaces the code with
      // one derived from the throwable.
      i = UrlUtils.getErrorCode(this.appContext, localThrowable); }
    if (this.handler != null) {
      Message localMessage = this.handler.obtainMessage(1035);
      localMessage.arg1 = i;
      this.handler.sendMessage(localMessage);
    }
  }
}
