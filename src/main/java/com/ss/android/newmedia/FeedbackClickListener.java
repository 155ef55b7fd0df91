/*
 * Opens FeedbackActivity from the feedback prompt's view button and passes the manager's app key
 * under "key_appkey". The context given at construction starts the activity, and the button
 * arguments are ignored.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.newmedia.feedback.FeedbackActivity;

class FeedbackClickListener implements DialogInterface.OnClickListener {
    
    final Context context;
    
    final AlertManager manager;
    
    FeedbackClickListener(AlertManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("key_appkey", manager.appKey);
        context.startActivity(intent);
    }

}
