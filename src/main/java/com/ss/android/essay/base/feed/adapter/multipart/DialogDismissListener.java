/*
 * Clears the video holder's mobileDataDialog reference when that dialog is dismissed, so the next
 * showMobileDataDialog call builds a fresh dialog.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final VideoContentViewHolder holder;

    DialogDismissListener(VideoContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        holder.mobileDataDialog = null;
    }

}
