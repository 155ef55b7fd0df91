/*
 * Runs when the user confirms adding the chat partner to the blacklist. It logs the event and
 * shows the fragment's loading dialog, which the fragment shares with this listener and which is
 * created here on first use in night or day style. It then starts an EssayUserInfoTask for the
 * session's user id on a background ApiThread. The task reports back through the fragment's
 * messageHandler, whose handleMsg dismisses the dialog and then either closes the chat or shows a
 * failure toast.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ApiThread;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.followfans.request.EssayUserInfoTask;

class PMSessionBlacklistListener implements DialogInterface.OnClickListener {
    final PMSessionFragment fragment;

    PMSessionBlacklistListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentActivity activity = fragment.getActivity();
        final boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
        EventLogger.onEvent(activity, "chat", "put_blacklist");

        if (null == fragment.loadingDialog) {
            fragment.loadingDialog = DialogFactory.createProgressDialog(activity, isNightMode);
        }
        fragment.loadingDialog.setTitle(R.string.info_loading);
        fragment.loadingDialog.show();

        EssayUserInfoTask task = new EssayUserInfoTask();
        task.useAltUrl = true;
        task.context = activity;
        task.singleUserId = fragment.session.getUserId();
        task.handler = fragment.messageHandler;
        new ApiThread(task, "add_black_list_thread", false).start();
    }
}
