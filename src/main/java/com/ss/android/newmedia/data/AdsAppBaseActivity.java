/*
 * Handles an incoming app link. onCreate reads the intent's data uri and host, records whether it
 * came from a notification and whether other activities lie below it in its task, then either
 * starts the subclass's login intent or has the subclass start the target, and finishes.
 * Subclasses supply buildLoginIntent and startTargetActivity and can read the protected fields,
 * which are all set before either is called. startAdsApp is the sending side, putting a url and an
 * optional launch source into a given intent.
 */
package com.ss.android.newmedia.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.app.SpipeDataManager;

/**
 * Base of the trampoline that opens the app's own links: it reads the link's uri and host, starts
 * what they name and finishes. The "login" host opens the login intent instead.
 */
public abstract class AdsAppBaseActivity extends Activity {
    protected Uri uri;
    protected String host;
    protected boolean fromNotification;
    // started from a task of this app, so no new task is needed
    protected boolean inAppTask;
    protected SpipeDataManager app;

    /**
     * Opens url in the given trampoline intent; false when there is no url or nothing started.
     */
    public static boolean startAdsApp(Context context, Intent intent, String url, String launchFrom) {
        // context and url are checked here; a null intent throws inside the try below and gives
        // false as well.
        if (context == null || StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            intent.setData(Uri.parse(url));
            if (!StringUtils.isEmpty(launchFrom)) {
                intent.putExtra("launch_from", launchFrom);
            }
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no activity matching the intent, is logged and gives false.
            Logger.w("AdsAppBaseActivity", "start " + url + " failed: " + e);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = SpipeDataManager.getInstance();
        Intent intent = getIntent();
        uri = intent != null ? intent.getData() : null;
        host = uri != null ? uri.getHost() : null;
        fromNotification = intent != null && intent.getBooleanExtra("from_notification", false);
        // isTaskRoot is false when another activity lies below this one in its task.
        inAppTask = !isTaskRoot();
        if ("login".equals(host)) {
            Intent login = buildLoginIntent(intent);
            // A null login intent starts nothing, but the activity still finishes.
            if (login != null) {
                startActivity(login);
            }
        } else {
            startTargetActivity();
        }
        // Runs in every case, so this activity finishes right after dispatching.
        finish();
    }

    protected abstract Intent buildLoginIntent(Intent intent);

    protected abstract void startTargetActivity();
}
