/*
 * Service-side binder stub through which a client app registers with NotifyService.
 * registerPushApp reads the caller's identity over the callback interface and creates or updates
 * the service's app record, keyed by app id. It then notifies the service in a fixed order: first
 * that the records changed, then that an app registered. unRegisterPushApp only logs and leaves
 * the records untouched.
 */
package com.ss.android.message;

import android.os.RemoteException;

import com.ss.android.common.util.Logger;

class NotifyServiceStub
  extends NotifyServiceInterface.PushServiceStub
{
  final NotifyService service;
  
  NotifyServiceStub(NotifyService paramNotifyService)
  {
    this.service = paramNotifyService;
  }
  
  @Override
  public void registerPushApp(PushCallbackInterface paramPushCallbackInterface)
  {
    if (paramPushCallbackInterface != null)
    {
      // Reading the package name for the log is itself a remote call. Its RemoteException is
      // caught here so that logging cannot abort the registration.
      if (Logger.debug()) {
        try
        {
          Logger.d("PushService", "INotifyService.Stub() registerPushApp " + paramPushCallbackInterface.getPackageName());
        }
        catch (RemoteException localRemoteException)
        {
          PushUtils.logException(localRemoteException);
        }
      }
      try
      {
        long l = paramPushCallbackInterface.getAppId();
        NotifyService.PushAppRecord localObject;
        // A record already stored under this app id is reused and overwritten field by field, so
        // registering again updates the entry instead of adding a second one.
        if ((this.service.appRecords != null) && (this.service.appRecords.containsKey(l))) {
          localObject = (NotifyService.PushAppRecord)this.service.appRecords.get(l);
        } else {
          localObject = this.service.new PushAppRecord();
        }
        localObject.appId = paramPushCallbackInterface.getAppId();
        localObject.versionCode = paramPushCallbackInterface.getVersionCode();
        localObject.versionName = paramPushCallbackInterface.getVersionName();
        localObject.channel = paramPushCallbackInterface.getChannel();
        localObject.packageName = paramPushCallbackInterface.getPackageName();
        localObject.appName = paramPushCallbackInterface.getAppName();
        localObject.deviceId = paramPushCallbackInterface.getDeviceId();
        this.service.appRecords.put(l, localObject);
        this.service.onAppRecordsChanged();
      }
      catch (NullPointerException localNullPointerException)
      {
        PushUtils.logException(localNullPointerException);
      }
      catch (Exception localException)
      {
        PushUtils.logException(localException);
      }
      // Runs even when reading the callback or storing the record failed, because the catches
      // above only log the exception.
      this.service.onPushAppRegistered();
    }
  }
  
  @Override
  public void unRegisterPushApp(PushCallbackInterface paramPushCallbackInterface)
  {
    if ((paramPushCallbackInterface != null) && (Logger.debug())) {
      Logger.d("PushService", "INotifyService.Stub() unRegisterPushApp");
    }
  }
}
