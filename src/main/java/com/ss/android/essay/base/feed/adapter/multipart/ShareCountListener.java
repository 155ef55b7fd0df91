/*
 * On a successful share it raises the essay's share count by one and shows the new value in the
 * more-action view, so 4 becomes 5; a failed share changes nothing.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import com.ss.android.essay.base.share.essay.ShareResultCallback;

class ShareCountListener implements ShareResultCallback {
    final EssayViewHolder holder;

    ShareCountListener(EssayViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onShareResult(boolean isSuccess) {
        if (isSuccess) {
            holder.essay.setShareCount(holder.essay.getShareCount() + 1);
            holder.moreActionView.setText(String.valueOf(holder.essay.getShareCount()));
        }
    }
}
