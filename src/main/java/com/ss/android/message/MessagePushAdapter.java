package com.ss.android.message;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.ss.android.common.IMyPushAdapter;
import com.ss.android.common.ISuicidal;
import com.ss.android.common.MessageConfig;
import com.ss.android.common.app.AppConfig;
import com.ss.android.common.app.PushAppInfo;
import com.ss.android.common.push.DeviceTokenListener;
import com.ss.android.common.push.MessageAppAdapter;

import java.util.Map;

/**
 * The app's own push channel (NotifyService). As MessageAppManager's adapter it takes the
 * messages NotifyService hands to MessageHandler and registers the app with the service. The
 * Xiaomi (1) and Umeng (6) channels' SDKs are not in the build, so their calls do nothing.
 */
public class MessagePushAdapter implements IMyPushAdapter, MessageAppAdapter
{
  private Context context;
  
  @Override
  public void bindToNotifyService()
  {
    PushServiceClient.getInstance().bind();
  }
  
  @Override
  public void createMessageData(MessageConfig paramMessageConfig)
  {
    if (paramMessageConfig != null) {
      try
      {
        // Any exception while building the scheduler ends the whole process below; a null config
        // leaves the current scheduler instance untouched.
        PushScheduler.setInstance(new PushScheduler(paramMessageConfig));
      }
      catch (Exception localException)
      {
        // the process is killed when the scheduler cannot be set up
        try
        {
          Process.killProcess(Process.myPid());
        }
        catch (Throwable localThrowable) {}
      }
    }
  }
  
  @Override
  public void notifyScheduleOnPause(Context paramContext)
  {
    if (paramContext != null) {
      PushScheduler.notifyOnPause(paramContext);
    }
  }
  
  @Override
  public void notifyScheduleOnStart(Context paramContext, int paramInt)
  {
    if (paramContext != null) {
      PushScheduler.notifyOnStart(paramContext, paramInt);
    }
  }
  
  @Override
  public void registerApp(Context paramContext, PushAppInfo paramAppConfig)
  {
    // Both arguments are required; if either is null, registration is skipped without any error.
    if ((paramContext != null) && (paramAppConfig != null)) {
      PushServiceClient.getInstance().init(paramContext, paramAppConfig);
    }
  }
  
  @Override
  public void tryInitMessageData(Context paramContext)
  {
    if (paramContext != null) {
      PushScheduler.getInstance().tryInit(paramContext);
    }
  }

  @Override
  public String parseMessage(Intent intent)
  {
    return intent.getStringExtra("message_obj");
  }

  @Override
  public void initPushType(Context context, int messageType)
  {
    this.context = context.getApplicationContext();
  }

  /**
   * Registers the app with its own push service and binds it, so the service connects to the push
   * server for it.
   */
  @Override
  public void registerFinalService()
  {

    if (context != null) {
      registerApp(context, new AppConfig(context));
      bindToNotifyService();
    }
  }

  @Override
  public void enablePush(Context context) {}

  @Override
  public void disablePush(Context context, int messageType) {}

  @Override
  public void onConfigUpdate(Context context, int appId, Object config) {}

  @Override
  public void setTags(Context context, int messageType, Map<String, Integer> keyValues) {}

  @Override
  public void setAlias(Context context, int messageType, boolean incremental) {}

  @Override
  public void setDeviceTokenListener(Context context, DeviceTokenListener deviceTokenListener) {}

  @Override
  public void handleAlarm(Context context, String alarmId) {}

  @Override
  public void onDeviceIdReady(Context context, String token, int messageType) {}

  @Override
  public void setSuicidal(ISuicidal suicidal) {}

  @Override
  public void enablePushType(Context context, int messageType) {}

  @Override
  public void registerPushApp(Context context, String messageFrom) {}

  @Override
  public void disablePushType(Context context, int messageType) {}
}
