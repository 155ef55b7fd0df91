/*
 * Handles the copy button of MoreActionDialog: on click it logs a long_press_copy event, puts the
 * dialog's copyText on the clipboard, shows a copy toast and dismisses the dialog.
 */
package com.ss.android.essay.base.detail;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class CopyClickListener implements View.OnClickListener {
    final MoreActionDialog dialog;

    CopyClickListener(MoreActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(this.dialog.getContext(), "xiangping", "long_press_copy");
        // copyText is read at click time, so whatever setActions stored last is copied; the same
        // string is passed twice.
        ClipboardUtils.copyText(this.dialog.getContext(), this.dialog.copyText, this.dialog.copyText);
        ViewUtils.showToast(this.dialog.getContext(), R.string.toast_copy);
        this.dialog.dismiss();
    }
}
