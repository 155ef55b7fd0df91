/*
 * Dialog button that publishes only when a network is available; without one it shows a centered
 * no-network toast and submits nothing.
 */
package com.ss.android.essay.base.publish.ui;

import android.content.DialogInterface;
import android.view.Gravity;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class NetworkPublishListener implements DialogInterface.OnClickListener {

    final UgcPublishEssayActivity activity;

    NetworkPublishListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (!(NetworkUtils.isNetworkAvailable(activity))) {
            ViewUtils.showToast(activity, R.string.ugc_toast_publish_no_network, Gravity.CENTER);
        } else {
            // The connectivity check runs on every press, so a later press after the network
            // returns does reach submit.
            activity.submit();
        }

    }

}
