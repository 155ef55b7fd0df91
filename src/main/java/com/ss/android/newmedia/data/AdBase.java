/*
 * Base for ad helpers: it keeps a Context and offers a static download prompt. The prompt is an
 * alert with an optional title and message, a confirm button, a cancel button and a handler for
 * cancelling without a button, each reported to the DownloadListener. The listener may be null,
 * and then the dialog only closes.
 */
package com.ss.android.newmedia.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.util.StringUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.R;

/**
 * Base of the ad helpers: asks before an ad's download.
 */
public class AdBase {

    /**
     * Told how the user answered the download prompt.
     */
    public interface DownloadListener {
        void onStart();

        void onCancel();

        // the prompt went away without an answer
        void onPause();
    }

    protected final Context context;

    protected AdBase(Context context) {
        this.context = context;
    }

    /**
     * Shows the prompt; empty button texts fall back to confirm and cancel.
     */
    public static void showDownloadConfirm(Context context, String confirmText, String title, String message,
            String cancelText, final DownloadListener listener) {
        // With a null context nothing shows and no listener method is called.
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        };
        DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        };
        // A null or empty confirmText uses the R.string.confirm resource; cancelText falls back to
        // R.string.cancel the same way.
        if (StringUtils.isEmpty(confirmText)) {
            builder.setPositiveButton(R.string.confirm, onConfirm);
        } else {
            builder.setPositiveButton(confirmText, onConfirm);
        }
        if (StringUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(R.string.cancel, onCancel);
        } else {
            builder.setNegativeButton(cancelText, onCancel);
        }
        // Runs when the dialog is cancelled without a button, such as by the back key, and gives
        // onPause; a button tap gives onStart or onCancel and never onPause.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        });
        // show creates and shows the dialog at once; it is not returned, so the caller holds no
        // handle to dismiss it.
        builder.show();
    }
}
