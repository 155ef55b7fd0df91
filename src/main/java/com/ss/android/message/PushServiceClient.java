/*
 * Process-wide client that hands this app's push callback to the push service. init must run first
 * to store the application context and app info. bind then starts and binds the service, and
 * PushServiceConnection registers the callback and unbinds straight away. The service field
 * doubles as the marker of a live connection: it is set on connect and cleared on unbind or
 * disconnect.
 */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.app.PushAppInfo;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.WeakHandler;

public class PushServiceClient implements WeakHandler.HandlerCallback {
    /**
     * Static so PushAppInfoStub can read it; null until init runs.
     */
    static PushAppInfo appInfo = null;
    private static PushServiceClient instance = null;
    private Context context;
    private ServiceConnection connection = new PushServiceConnection(this);
    final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    protected PushCallbackInterface.PushCallbackStub callback = new PushAppInfoStub(this);
    NotifyServiceInterface service = null;

    private PushServiceClient() {
    }

    public static synchronized PushServiceClient getInstance() {
        PushServiceClient pushServiceClient;
        synchronized (PushServiceClient.class) {
            if (instance == null) {
                instance = new PushServiceClient();
            }
            pushServiceClient = instance;
        }
        return pushServiceClient;
    }

    final void unbind() {
        try {
            if (Logger.debug()) {
                Logger.d("PushService", "unbindService");
            }
            if (this.service != null) {
                this.context.unbindService(this.connection);
                this.service = null;
            }
        } catch (Exception e) {
        }
    }

    public void init(Context context, PushAppInfo info) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        appInfo = info;
    }

    boolean bindPushService(Context context) {
        context = context.getApplicationContext();
        return bindWithIntent(context, PushIntents.createServiceIntent(context));
    }

    boolean bindWithIntent(Context context, Intent intent) {
        boolean bindOk = true;
        if (!(context == null || intent == null)) {
            try {
                // A connection already in place counts as success, so repeated binds return true
                // without binding twice.
                if (this.service == null) {
                    context = context.getApplicationContext();
                    // Starting the service before binding keeps it running after the immediate
                    // unbind done on connect. Flag 1 is BIND_AUTO_CREATE.
                    context.startService(intent);
                    bindOk = context.bindService(intent, this.connection, 1);
                }
            } catch (Throwable th) {
                bindOk = false;
            }
        } else {
            bindOk = false;
        }
        return bindOk;
    }

    public void bind() {
        Context context = this.context;
        if (context != null) {
            bindPushService(context);
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
