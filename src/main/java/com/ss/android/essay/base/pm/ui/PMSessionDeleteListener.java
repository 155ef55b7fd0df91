/*
 * Runs when the user confirms deleting the chat. It has the fragment delete the session and logs
 * the event. It then sets RESULT_OK and finishes the activity, and the session list fragment
 * redraws when that OK result arrives.
 */
package com.ss.android.essay.base.pm.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.common.event.EventLogger;

class PMSessionDeleteListener implements DialogInterface.OnClickListener {
    final PMSessionFragment fragment;

    PMSessionDeleteListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        fragment.deleteSession();

        EventLogger.onEvent(activity, "chat", "delete_chat");
        Intent intent = new Intent();
        intent.putExtra("session_id", fragment.session.getUserId());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
