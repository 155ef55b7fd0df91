/*
 * Reports only failed shares, with a short share_failed toast that uses the video holder's
 * context, reached through the parent VideoActionListener; successful shares show nothing.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.widget.Toast;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.share.essay.ShareResultCallback;

class ShareResultListener implements ShareResultCallback {
    final VideoActionListener parent;

    ShareResultListener(VideoActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onShareResult(boolean isShareSuccess) {
        if(!isShareSuccess)
        {
            Toast.makeText(this.parent.owner.context,R.string.share_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
