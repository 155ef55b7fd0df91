/*
 * Base for publish tasks: it holds and checks the post fields that every kind shares, and turns
 * the sender's result into a finish or error event for the listener that PublishManager sets.
 * Subclasses decide in execute and cancel how the content is uploaded and which sender method is
 * called. The constructor registers the task as the sender's single callback, so a sender reports
 * to the last task built on it.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essaybase.lib.R;

public abstract class PublishTask implements PublishSender.SenderCallback {

    protected final Context context;

    protected final PublishSender sender;

    protected int anonymous;

    /**
     * Content type chosen by the subclass: -1 for text, 2 for video, and 1 or 5 for images.
     */
    protected final int type;
    protected final String tag;
    protected final String webUri;
    protected final String apiUrl;
    protected final int categoryId;
    protected final long activityId;

    protected PublishManager.ManagerListener listener;

    public PublishTask(final Context context, final PublishSender sender, final String tag, final String webUri,
                       final int categoryId, final long activityId, final String apiUrl, final int type) {
        // A null context, a null sender or an empty apiUrl fails at construction with a
        // RuntimeException.
        if (context == null) {
            throw new RuntimeException("context is null!");
        }
        this.context = context;
        if (sender == null) {
            throw new RuntimeException("publish manager is null!");
        }
        this.sender = sender;
        this.sender.setCallback(this);
        if (StringUtils.isEmpty(apiUrl)) {
            throw new RuntimeException("publish api url is null!");
        }
        this.apiUrl = apiUrl;
        this.tag = tag;
        this.webUri = webUri;
        this.categoryId = categoryId;
        this.activityId = activityId;
        this.type = type;
    }


    public abstract void execute();

    public abstract void cancel();

    public void setAnonymous(final int anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public final void onResult(final Message msg) {
        if (msg.what == 0) {
            // success
            notifyFinished();
        } else {
            // failed
            handleError(msg);
        }
    }

    /**
     * Maps the result code to text. Codes 110, 112, 113, 115 and 117 take their text from an
     * UploadResult in obj and leave it empty if obj is anything else. Code 105 gives the session
     * expired text, and every other code gives the server error text. The original message travels
     * on with the text.
     */
    protected void handleError(final Message msg) {
        String errorMsg = "";
        switch (msg.what) {
            case 13:
            case 14:
            case 15:
                errorMsg = context.getString(R.string.ugc_dialog_publish_server_error);
                break;
            case 110:
            case 112:
            case 113:
            case 115:
            case 117:
                // the server's description is shown as is
                if (msg.obj instanceof UploadThread.UploadResult) {
                    UploadThread.UploadResult result = (UploadThread.UploadResult) msg.obj;
                    errorMsg = result.message;
                }
                break;
            case 16:
            case 17:
            case 18:
                errorMsg = context.getString(R.string.ugc_dialog_publish_server_error);
                break;
            case 105:
                errorMsg = context.getString(R.string.ugc_toast_session_expired);
                break;
            default:
                errorMsg = context.getString(R.string.ugc_dialog_publish_server_error);
                break;
        }
        if (listener != null) {
            listener.onError(errorMsg, msg);
        }
    }


    protected void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Set by PublishManager.start before execute; without a listener, finish and error events are
     * dropped.
     */
    public final void setListener(final PublishManager.ManagerListener l) {
        this.listener = l;
    }
}
