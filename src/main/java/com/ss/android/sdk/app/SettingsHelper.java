/*
 * The clearing path runs requestClear or onPrimaryAction into showClearingProgress, which shows a
 * dialog, keeps it in dialogRef and starts a StartupDelayThread; message 4 on the handler then
 * closes the dialog and tells the listener. The update check starts an UpdateCheckThread whose
 * outcome reaches handleMsg as message 1, 2 or 3. dialogRef is shared by the clearing dialog and
 * the "no new version" dialog, so only one is tracked at a time. Screens open through the host
 * when there is one, else straight from the context.
 */
package com.ss.android.sdk.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.settings.ui.FriendRecommendActivity;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.UpdateActivity;

import java.lang.ref.WeakReference;

/**
 * Runs the settings screen's cache clearing and update check off the main thread, and opens its
 * recommend-to-friends screen. Message 4 ends a clear; 1, 2 and 3 end an update check with no
 * network, nothing new, or a new version.
 */
public class SettingsHelper implements WeakHandler.HandlerCallback {

    public interface Listener {
        void onCacheCleared();
    }

    public final Context context;
    protected final ActivityHost host;
    protected final Listener listener;
    public final WeakHandler handler;
    /**
     * The dialog shown while clearing, closed when message 4 arrives.
     */
    protected WeakReference<AlertDialog> dialogRef;

    public SettingsHelper(Context context, ActivityHost host, Listener listener) {
        this.context = context;
        this.host = host;
        this.listener = listener;
        this.handler = new WeakHandler(this);
    }

    public void requestClear() {
        showClearingProgress();
    }

    /**
     * Shows the clearing dialog and starts the clear. Subclasses may clear more than avatars.
     */
    public void showClearingProgress() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.clearing_cache));
        // Not cancellable, so the dialog stays up until message 4 closes it.
        dialog.setCancelable(false);
        dialog.show();
        // A weak reference, so the helper does not keep the dialog alive; handleMsg copes with it
        // being gone.
        dialogRef = new WeakReference<AlertDialog>(dialog);
        // The dialog is stored before the thread starts, so even a fast message 4 finds it.
        new StartupDelayThread(this).start();
    }

    public void onPrimaryAction() {
        requestClear();
    }

    /**
     * Opens the recommend-to-friends screen.
     */
    public void onSecondaryAction() {
        Intent intent = new Intent(context, FriendRecommendActivity.class);
        if (host != null) {
            host.startActivity(intent);
        } else {
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Checks for a newer version.
     */
    public void onTertiaryAction() {
        // Runs on its own named thread, so the check stays off the caller's thread.
        new UpdateCheckThread(this, "UpdateCheckThread", UpdateHelper.getInstance()).start();
    }

    /**
     * The update result dialog was closed.
     */
    void onDismiss() {
        // Forgets the closed dialog; a later message 4 then finds nothing to close.
        dialogRef = null;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 1:
                ViewUtils.showToast(context, R.string.ss_error_no_connections);
                break;
            case 2:
                AlertDialog.Builder builder = DialogFactory.createBuilder(context);
                builder.setTitle(R.string.tip);
                builder.setMessage(R.string.ss_update_no_new_version);
                builder.setPositiveButton(R.string.ss_confirm, new DialogDismissListener(this));
                dialogRef = new WeakReference<AlertDialog>(builder.show());
                break;
            case 3:
                Intent intent = new Intent(context, UpdateActivity.class);
                if (host != null) {
                    host.startActivity(intent);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            case 4:
                // The dialog may already be collected or closed, so both are checked before
                // dismissing.
                AlertDialog dialog = dialogRef != null ? dialogRef.get() : null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Cleared whether or not a dialog was found, and the listener is told in every
                // case.
                dialogRef = null;
                if (listener != null) {
                    listener.onCacheCleared();
                }
                break;
            default:
                break;
        }
    }
}
