/*
 * Shared state and cancellation for upload worker threads; subclasses supply run and pass the
 * one-slot requests array to NetworkUtils.uploadFile.
 */
package com.ss.android.essay.lib.upload;

import android.content.Context;

import com.ss.android.common.util.WeakHandler;

import org.apache.http.client.methods.HttpRequestBase;

public class UploadThread extends Thread {
    protected String filePath;
    protected HttpRequestBase[] requests = new HttpRequestBase[1];
    protected WeakHandler handler;
    protected boolean canceled = false;
    protected Context context;
    protected String flag;
    protected int categoryId;
    protected int uploadType;

    public UploadThread(WeakHandler handler, String filePath, Context context, int categoryId, String flag) {
        this.handler = handler;
        this.filePath = filePath;
        this.context = context.getApplicationContext();
        this.categoryId = categoryId;
        this.flag = flag;
    }

    /**
     * Sets the flag that run checks before reporting, interrupts the thread and aborts any request
     * stored in requests, so a blocked upload ends and the subclasses shown send no result
     * message.
     */
    public void cancel() {
        canceled = true;
        super.interrupt();
        if (this.requests != null) {
            for (int i = 0; i < requests.length; i++) {
                if (requests[i] != null) {
                    requests[i].abort();
                }
            }
        }
    }
}
