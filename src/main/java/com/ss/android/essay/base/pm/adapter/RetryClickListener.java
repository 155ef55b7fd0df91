/*
 * Retries a failed image message when its status icon is tapped. Only status 5 is handled: the
 * status moves to 4 and the message is either re-uploaded as an image, with progress reset to
 * zero, or re-sent through PrivateMessageManager when it has extra text.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;

class RetryClickListener implements View.OnClickListener {
    final PmProgressViewHolder holder;

    RetryClickListener(PmProgressViewHolder pmProgressViewHolder) {
        this.holder = pmProgressViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (5 == this.holder.message.status) {
            // The status is changed before the send starts, so a second tap during the retry does
            // nothing.
            this.holder.message.status = 4;
            // Empty extra text re-uploads the image; otherwise the message is sent again as is.
            if (StringUtils.isEmpty(this.holder.message.extraText)) {
                this.holder.trackEvent("send_image_retry_pic");
                PrivateMessageManager.getInstance().uploadImage(this.holder.message);
                this.holder.progressText.setText("0%");
                this.holder.progressText.setVisibility(0);
            } else {
                this.holder.trackEvent("send_image_retry_message");
                PrivateMessageManager.getInstance().sendMessage(this.holder.message);
            }
            // The retry icon is hidden in both cases until a later bind shows it again for status
            // 5.
            this.holder.statusIcon.setVisibility(8);
        }
    }
}
