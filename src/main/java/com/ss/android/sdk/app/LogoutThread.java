/*
 * Logs out the given auth key on a worker thread by sending a GET request to the logout URL that
 * SpipeDataManager builds. If the JSON reply passes isApiSuccess, the handler gets message 1019
 * with the auth key. Any other outcome sends 1020 with the same key and an error code in arg1.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.UrlUtils;

import org.json.JSONObject;

public class LogoutThread extends AbsApiThread
{
  Context appContext;
  Handler handler;
  String authKey;

  public LogoutThread(Context paramContext, Handler paramHandler, String paramString)
  {
    // Only the application context is kept, so the thread does not hold on to an Activity.
    this.appContext = paramContext.getApplicationContext();
    this.handler = paramHandler;
    this.authKey = paramString;
  }

  public void run() {
    // Default error code, kept when the reply is empty or the API reports failure.
    int i = 18;
    try {
      String str1 = SpipeDataManager.buildLogoutUrl(this.authKey);
      Logger.d("snssdk", "logout " + str1);
      String str2 = NetworkUtils.executeGet(4096, str1);
      if ((str2 != null) && (str2.length() != 0)) {
        JSONObject localJSONObject = new JSONObject(str2);
        if (isApiSuccess(localJSONObject)) {
          Message localMessage1 = this.handler.obtainMessage(1019, this.authKey);
          this.handler.sendMessage(localMessage1);
          return;
        }
        Logger.w("snssdk", "unbind fail: " + str2);
      }
    }
    catch (Throwable localThrowable) {
      // An exception from the request or from JSON parsing replaces the default with a code
      // derived from the throwable.
      i = UrlUtils.getErrorCode(this.appContext, localThrowable); }
    Message localMessage2 = this.handler.obtainMessage(1020, this.authKey);
    localMessage2.arg1 = i;
    this.handler.sendMessage(localMessage2);
  }
}
