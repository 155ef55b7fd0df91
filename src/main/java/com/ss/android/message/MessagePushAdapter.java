package com.ss.android.message;

import android.content.Context;
import android.os.Process;

import com.ss.android.common.IMyPushAdapter;
import com.ss.android.common.MessageConfig;
import com.ss.android.common.app.PushAppInfo;

public class MessagePushAdapter implements IMyPushAdapter
{
  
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
}
