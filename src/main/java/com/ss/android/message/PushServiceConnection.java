/*
 * Binder connection callbacks for PushServiceClient. On connect it stores the service proxy,
 * registers the client's callback stub and unbinds at once, leaving the started service running.
 * On disconnect it clears the stored proxy.
 */
package com.ss.android.message;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ss.android.common.util.Logger;

class PushServiceConnection implements ServiceConnection {
    final PushServiceClient owner;

    PushServiceConnection(PushServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (Logger.debug()) {
            Logger.d("PushService", "onServiceConnected");
        }
        this.owner.service = NotifyServiceInterface.PushServiceStub.asInterface(service);
        try {
            this.owner.service.registerPushApp(this.owner.callback);
            // Skipped if registration throws, so a failed registration leaves the binding open.
            this.owner.unbind();
        } catch (RemoteException e) {
            PushUtils.logException(e);
        } catch (Exception e2) {
            PushUtils.logException(e2);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (Logger.debug()) {
            Logger.d("PushService", "onServiceDisconnected");
        }
        this.owner.service = null;
    }
}
