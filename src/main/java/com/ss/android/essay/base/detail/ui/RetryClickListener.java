/*
 * Retries a failed by-id load from the error button. It hides the button, then either shows the
 * progress bar and calls loadDetailById when online, or toasts and shows the button again when
 * offline.
 */
package com.ss.android.essay.base.detail.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class RetryClickListener implements View.OnClickListener
{
    final DetailActivity activity;

    RetryClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The button stays hidden until onLoadFailed or the offline branch below shows it again.
        activity.errorButton.setVisibility(View.GONE);
        activity.progressBar = (ProgressBar) activity.findViewById(R.id.progress);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.dataSource.loadDetailById();
        } else {
            ViewUtils.showToast(activity, R.string.network_unavailable);
            activity.errorButton.setVisibility(View.VISIBLE);
        }
    }
}
