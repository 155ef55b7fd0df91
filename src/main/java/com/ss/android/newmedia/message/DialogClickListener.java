/*
 * Handles the two buttons of a notification alert dialog. The dialog is dismissed first. A
 * negative press logs a news_alert_close event tagged with the request code, and a positive press
 * launches the stored intent.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class DialogClickListener implements DialogInterface.OnClickListener {
    
    final int requestCode;
    final Intent intent;
    final Context context;
    
    DialogClickListener(final Context context, final Intent intent, final int requestCode) {
        this.context = context;
        this.intent = intent;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Any other button value only dismisses the dialog.
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE:
            MessageShowHandler.sendEvent(context, "news_alert_close", requestCode, -1L);
            break;
        case DialogInterface.BUTTON_POSITIVE:
            try {
                // Launch exceptions are caught and printed, so they do not propagate out of the
                // click handler.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

}
