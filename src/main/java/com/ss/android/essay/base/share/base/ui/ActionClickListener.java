/*
 * Handles taps on the dialog's fixed buttons. It reads the ActionTag stored on the tapped view and
 * reports the tag's action id to the dialog's ActionListener. When a listener is set, it also logs
 * an event for some ids, and it then dismisses the dialog.
 */
package com.ss.android.essay.base.share.base.ui;

import android.content.DialogInterface;
import android.view.View;

import com.ss.android.common.event.EventLogger;

class ActionClickListener
        implements View.OnClickListener
{
    final MoreActionDialog dialog;

    ActionClickListener(MoreActionDialog dialog)
    {
        this.dialog = dialog;
    }

    // 通知监听器并记录事件，然后关闭对话框
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Views without an ActionTag are ignored entirely, so the dialog stays open.
        if ((tag instanceof MoreActionDialog.ActionTag)) {
            MoreActionDialog.ActionTag actionTag = (MoreActionDialog.ActionTag)tag;
            if (dialog.actionListener != null) {
                MoreActionDialog.ActionListener listener = dialog.actionListener;
                DialogInterface arg0 = dialog;
                listener.onActionSelected(arg0, actionTag.actionId);
                // Ids -3 (unfavorite) and -4 (delete) have no case here, so they reach the
                // listener without an event; for example, -7 logs the save label.
                switch (actionTag.actionId) {
                case -6:
                    EventLogger.onEvent(dialog.activity,"more_operations","cancel");
                    break;
                case -7:
                    EventLogger.onEvent(dialog.activity,"more_operations","save");
                    break;
                case -5:
                    EventLogger.onEvent(dialog.activity,"more_operations","report");
                    break;
                case -2:
                    EventLogger.onEvent(dialog.activity,"more_operations","fav");
                    break;
                case -1:
                    EventLogger.onEvent(dialog.activity,"more_operations","copy");
                    break;
                }
            }
            // Dismissal happens for every tagged view, even when no listener is set.
            dialog.dismiss();
        }
    }
}
