/*
 * startUpdate starts a DownloadTask thread that asks UpdateHelper to download and then polls it
 * about once a second. The thread never touches views; it posts MSG_DOWNLOADED or MSG_FAILED, and
 * handleMsg runs them on the main thread to open the installer or show the failure row.
 * downloadTask is shared between the two threads: a restart cancels the old task before making a
 * new one, and onDestroy cancels whatever task is still running.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.R;

import java.io.File;

/**
 * Downloads the new version and opens the installer. The screen shows one of three button rows:
 * before the download (start, cancel), during it (close) and after a failure (retry, stop).
 */
public class UpdateActivity extends StatefulBaseActivity implements WeakHandler.HandlerCallback {
    /**
     * obj carries the downloaded file, as a File or as anything whose string form is its path.
     */
    private static final int MSG_DOWNLOADED = 1;
    private static final int MSG_FAILED = 2;

    UpdateHelper updateHelper;
    DownloadTask downloadTask;

    private final WeakHandler handler = new WeakHandler(this);
    private View startRow;
    private View progressRow;
    private View failedRow;

    /**
     * Waits for the update helper's download to finish, giving up when the network goes.
     */
    class DownloadTask extends Thread {
        /**
         * Volatile because the main thread writes it while the task thread reads it.
         */
        private volatile boolean canceled;

        void cancel() {
            canceled = true;
            // Interrupting breaks the one-second sleep, so the thread ends at once and posts
            // nothing.
            interrupt();
        }

        @Override
        public void run() {
            // The download is requested once; the loop below only polls for its result.
            updateHelper.startPreDownload();
            while (!canceled) {
                // Polled once a second; a file that is ready after about 5 s is seen on roughly
                // the sixth check.
                Object file = updateHelper.getPreDownloadedFile();
                if (file != null) {
                    handler.obtainMessage(MSG_DOWNLOADED, file).sendToTarget();
                    return;
                }
                // If the network is lost before the file appears, the thread gives up and the
                // failure row is shown.
                if (!NetworkUtils.isNetworkAvailable(UpdateActivity.this)) {
                    handler.sendEmptyMessage(MSG_FAILED);
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_update_activity);
        updateHelper = UpdateHelper.getInstance();
        ((TextView) findViewById(R.id.update_version_name)).setText(updateHelper.getVersionName());
        ((TextView) findViewById(R.id.update_whats_new)).setText(updateHelper.getWhatsNew());
        startRow = findViewById(R.id.update_start_layout);
        progressRow = findViewById(R.id.update_progress_layout);
        failedRow = findViewById(R.id.update_failed_layout);
        findViewById(R.id.update_start).setOnClickListener(new UpdateLaterListener(this));
        findViewById(R.id.update_cancel).setOnClickListener(new UpdateCancelListener(this));
        findViewById(R.id.update_close).setOnClickListener(new UpdateCloseListener(this));
        findViewById(R.id.update_retry).setOnClickListener(new UpdateRetryListener(this));
        findViewById(R.id.update_stop).setOnClickListener(new UpdateDismissListener(this));
        // The screen always starts on the start row, with no download running.
        showRow(startRow);
    }

    /**
     * Exactly one of the three rows is visible after each call.
     */
    private void showRow(View row) {
        startRow.setVisibility(row == startRow ? View.VISIBLE : View.GONE);
        progressRow.setVisibility(row == progressRow ? View.VISIBLE : View.GONE);
        failedRow.setVisibility(row == failedRow ? View.VISIBLE : View.GONE);
    }

    void startUpdate() {
        // Cancels any earlier task so that two threads never poll and post at the same time.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        showRow(progressRow);
        downloadTask = new DownloadTask();
        downloadTask.start();
    }

    @Override
    public void handleMsg(Message msg) {
        if (isFinishing()) {
            return;
        }
        // The task that posted this message has already returned, so the reference is dropped.
        downloadTask = null;
        if (msg.what == MSG_DOWNLOADED) {
            File apk = msg.obj instanceof File ? (File) msg.obj : new File(String.valueOf(msg.obj));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // The installer is started in its own task because this screen finishes right after
            // launching it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (msg.what == MSG_FAILED) {
            showRow(failedRow);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread so it does not outlive the screen; an interrupted thread posts
        // nothing.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        super.onDestroy();
    }
}
