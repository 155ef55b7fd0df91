/*
 * Runs as a started service that takes push intents, dispatches each one and then stops itself.
 * When notifications are enabled, the package's own message action is parsed through
 * MessageAppManager and shown as source 2. Two other actions carry their type, text, source and
 * extra as intent extras and are forwarded to dispatchMessage. Binding is refused, so the service
 * is only started.
 */
package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.common.push.PushHandlerProvider;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;

public class MessageHandler extends Service
{
    private void dispatchIntent(Context context, Intent intent)
    {
        if ((context != null) && (intent != null)) {
            AppConfig appConfig = AppConfig.getInstance();
            // With notifications disabled every intent is only logged and dropped.
            if (!appConfig.isNotifyEnabled()) {
                Logger.i("MessageHandler", "notify enable = " + appConfig.isNotifyEnabled());
            }
            else {
                try {
                    String action = intent.getAction();
                    if ("com.ss.android.message".equals(action)) {
                        String msg = MessageAppManager.getInstance().parseMessage(intent);
                        if (!StringUtils.isEmpty(msg)) {
                            Logger.d("MessageHandler", "message received, msg is: " + msg);
                            // Source 2 marks messages that arrive on this service's own action.
                            MessageShowHandler.showMessage(context, msg, appConfig, 2, null);
                        }
                    } else if (("com.ss.android.xiaomi.message".equals(action))
                            || ("com.ss.android.umeng.message".equals(action))) {
                        // Missing extras default to -1, and dispatchMessage ignores that type
                        // value.
                        int messageType = intent.getIntExtra("message_type", -1);
                        String messageObj = intent.getStringExtra("message_obj");
                        int messageFrom = intent.getIntExtra("message_from", -1);
                        String messageExtra = intent.getStringExtra("message_extra");
                        // The application context is passed on rather than the service itself.
                        MessageAppManager.getInstance().dispatchMessage(getApplicationContext(), messageType, messageObj, messageFrom, messageExtra);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        try {
            PushHandlerProvider.PushHandler pushHandler = PushHandlerProvider.getPushHandler();
            if (pushHandler != null) {
                // The push handler is initialised once when the service is created; any failure is
                // ignored.
                pushHandler.init(this);
            }
        } catch (Exception e) {

        }
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (Logger.debug()) {
		    Logger.d("MessageHandler", "onStartCommand");
		}

		try {
			dispatchIntent(this, intent);
			// stopSelf runs only if dispatching returns normally.
			stopSelf();
		}
		catch (Throwable ex) {
		}

		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return Service.START_NOT_STICKY;
	}

	
}
