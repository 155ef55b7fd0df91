/*
 * Carries one alert's details into a dialog button, so that clicking it runs
 * UrlUtils.handleAlertAction with them. The constructor captures every value, and onClick forwards
 * them unchanged.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONObject;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    
    final Context context;
    final String appName;
    final String title;
    final String message;
    final String buttonText;
    /**
     * Passed through as the notification id argument of handleAlertAction.
     */
    final long id;
    final JSONObject extras;
    
    public ActionClickListener(Context context, String appName, String title, String message, String btn,
            long id, JSONObject extras) {
        this.context = context;
        this.appName = appName;
        this.title = title;
        this.message = message;
        this.buttonText = btn;
        this.id = id;
        this.extras = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Context ctx = context;
        final String name = appName;
        final String strTitle = title;
        final String strMessage = message;
        final String btnMessage = buttonText;
        final long notiId = id;
        final JSONObject strExtra = extras;
        // The dialog and which arguments are ignored, so every button given this listener triggers
        // the same action with the same captured values.
        UrlUtils.handleAlertAction(ctx, name, strTitle, strMessage, btnMessage,
                notiId, strExtra);
    }
    
}
