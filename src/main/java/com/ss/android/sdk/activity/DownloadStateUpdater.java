/*
 * Runnable that applies one download progress report to the BrowserFragment's download button. It
 * is built with the BrowserFragment.DownloadProgressListener that got the report, the task, a
 * state code and byte counts. When run, it ignores tasks whose id differs from the listener's
 * downloadId. For a matching task it stores the task as the fragment's downloadInfo, which
 * BrowserDownloadClickListener reads to choose its resume path. It then resets the button to its
 * default look and changes the label, background, text color and progress bar according to the
 * state.
 */
package com.ss.android.sdk.activity;

import android.view.View;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.DownloadManager;
import com.ss.android.newmedia.R;

class DownloadStateUpdater implements Runnable {
    final BrowserFragment.DownloadProgressListener holder;
    final DownloadManager.DownloadTask info;
    final int state;
    final long total;
    final long done;

    DownloadStateUpdater(BrowserFragment.DownloadProgressListener holder, DownloadManager.DownloadTask info, int state, long total, long done) {
        this.holder = holder;
        this.info = info;
        this.state = state;
        this.total = total;
        this.done = done;
    }

    public void run() {
        // A null task is dropped before any field is read.
        if (info == null) {
            return;
        }
        // Only reports for the id this progress listener tracks change the UI.
        if (info.id == holder.downloadId) {
            try {
                // Stored first because the state-3 branch reads the status back through
                // downloadInfo.
                holder.owner.downloadInfo = info;
                // Defaults are the download label, hidden progress bar, normal background and
                // white text. Any state other than 1, 2 or 3 keeps them.
                String status = holder.owner.getResources().getString(R.string.detail_download);
                holder.owner.downloadProgress.setVisibility(View.GONE);
                holder.owner.downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
                holder.owner.downloadStatusText
                        .setTextColor(holder.owner.getResources().getColor(R.color.detail_download_white));

                // States 1 and 2 both show the progress bar with no background, and differ only in
                // the pause or resume label.
                if (state == 1) {
                    status = holder.owner.getResources().getString(R.string.detail_download_pause);
                    holder.owner.downloadProgress.setVisibility(View.VISIBLE);
                    holder.owner.downloadStatusText.setBackgroundResource(0);
                } else if (state == 2) {
                    status = holder.owner.getResources().getString(R.string.detail_download_resume);
                    holder.owner.downloadProgress.setVisibility(View.VISIBLE);
                    holder.owner.downloadStatusText.setBackgroundResource(0);
                } else if (state == 3) {
                    // In state 3, status 16 offers restart and status 8 offers open or install.
                    // Any other status keeps the defaults.
                    if (holder.owner.downloadInfo.status == 16) {
                        status = holder.owner.getResources().getString(R.string.detail_download_restart);
                        holder.owner.downloadProgress.setVisibility(View.GONE);
                        holder.owner.downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
                    } else if (holder.owner.downloadInfo.status == 8) {
                        // An installed package gets the open label. Otherwise the install label
                        // appears with the success background and blue text.
                        if (PackageUtils.isAppInstalled(holder.owner.activityContext, holder.owner.downloadInfo.packageName)) {
                            status = holder.owner.getResources().getString(R.string.detail_download_open);
                            holder.owner.downloadProgress.setVisibility(View.GONE);
                            holder.owner.downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
                        } else {
                            status = holder.owner.getResources().getString(R.string.detail_download_install);
                            holder.owner.downloadProgress.setVisibility(View.GONE);
                            holder.owner.downloadStatusText.setBackgroundResource(R.drawable.detail_download_success_bg);
                            holder.owner.downloadStatusText.setTextColor(holder.owner.getResources().getColor(R.color.detail_download_blue));
                        }
                    }
                }

                if (total > 0) {
                    // A truncated percentage: 512 of 2048 bytes gives 25. done * 100 is computed
                    // as a long before the int cast.
                    int ratio = (int) (done * 100 / total);
                    holder.owner.downloadProgress.setProgress(ratio);
                } else {
                    // A total of zero or less sets the bar to 0 instead of dividing by zero.
                    holder.owner.downloadProgress.setProgress(0);
                }

                holder.owner.downloadStatusText.setText(status);
            } catch (Exception e) {
                // An exception is printed and ends this update. downloadInfo stays set because it
                // was assigned first.
                e.printStackTrace();
            }
        }
    }
}
