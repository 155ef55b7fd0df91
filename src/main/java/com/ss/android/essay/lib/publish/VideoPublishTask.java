/*
 * Uploads one video file, then publishes it by id with content type 2. execute either reuses an id
 * from an earlier upload or starts a VideoUploadThread, whose result reaches handleMsg; handleMsg
 * stores the id and calls the sender. The sender's own result goes through PublishTask.onResult,
 * and a finish clears the stored id so the next execute uploads again. uploadStarted is shared by
 * startUpload, cancel and handleMsg, and tells cancel which of the two stages to stop.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.lib.upload.UploadThread;
import com.ss.android.essay.lib.upload.VideoUploadThread;
import com.ss.android.essaybase.lib.R;

import java.lang.ref.WeakReference;

public class VideoPublishTask extends PublishTask implements WeakHandler.HandlerCallback {


    private final String videoPath;
    private final String text;
    private final int uploadMode;
    private WeakReference<VideoUploadThread> uploaderRef;
    /**
     * Id of the uploaded video, -1 until an upload succeeds. It survives a publish error, so a
     * retry skips the upload.
     */
    private long uploadedId = -1;
    private WeakHandler handler;
    private boolean uploadStarted;

    public VideoPublishTask(final Context context, final PublishSender sender, final String text, final String path,
                            final int mode, final String tag, final String webUri, final int categoryId, final long
                                    activityId, final String apiUrl) {
        super(context, sender, tag, webUri, categoryId, activityId, apiUrl, 2);
        this.handler = new WeakHandler(this);
        if (StringUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
        if (StringUtils.isEmpty(path)) {
            throw new RuntimeException("publish video file path is empty!");
        }
        this.videoPath = path;
        this.uploadMode = mode;
    }

    @Override
    public void execute() {
        // an already uploaded video is published without uploading it again
        if (uploadedId > 0) {
            sendPublish(uploadedId);
        } else {
            startUpload();
        }
    }

    private void sendPublish(final long id) {
        sender.sendWithActivity(tag, text, webUri, categoryId, apiUrl, activityId, 2, id, anonymous);
    }

    private void startUpload() {
        // Allows one upload thread at a time; the flag is cleared by handleMsg or by a successful
        // cancelUpload.
        if (!uploadStarted) {
            uploadStarted = true;
            VideoUploadThread uploader = new VideoUploadThread(handler, videoPath, context, categoryId, uploadMode);
            uploader.start();
            reportNetwork();
            if (uploaderRef != null) {
                uploaderRef.clear();
                uploaderRef = null;
            }
            uploaderRef = new WeakReference<VideoUploadThread>(uploader);
        }
    }

    /**
     * Logs an event labelled by network type for mobile and wifi connections; any other type logs
     * nothing.
     */
    private void reportNetwork() {
        final NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        if (NetworkUtils.NetworkType.MOBILE_2G == type) {
            EventLogger.onEvent(context, "publish", "video_upload_2G");
        } else if (NetworkUtils.NetworkType.MOBILE_3G == type) {
            EventLogger.onEvent(context, "publish", "video_upload_2G");
        } else if (NetworkUtils.NetworkType.MOBILE_4G == type) {
            EventLogger.onEvent(context, "publish", "video_upload_2G");
        } else if (NetworkUtils.NetworkType.WIFI == type) {
            EventLogger.onEvent(context, "publish", "video_upload_wifi");
        }
    }

    @Override
    public void cancel() {
        // While the upload runs, its thread is cancelled; otherwise the publish request held by
        // the sender is aborted.
        if (uploadStarted) {
            cancelUpload();
        } else {
            sender.cancel();
        }
    }

    /**
     * UploadThread here is the imported upload package type. If the thread is gone or cancel
     * throws, uploadStarted stays set and startUpload will not start another thread.
     */
    private void cancelUpload() {
        if (uploaderRef != null) {
            final UploadThread thread = uploaderRef.get();
            if (thread != null) {
                try {
                    thread.cancel();
                    uploadStarted = false;
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void notifyFinished() {
        super.notifyFinished();
        // Clearing the id after a successful publish makes a rerun upload the file again.
        uploadedId = -1;
    }

    @Override
    public void handleMsg(final Message msg) {
        uploadStarted = false;
        // Message 10 carries the id in obj. An id of 0 or less becomes a server error with arg2 1,
        // and a positive id is stored and published at once. No other flag gates this, so every
        // upload message is acted on.
        if (msg.what == 10) {
            final long imageId = (Long) msg.obj;
            if (imageId <= 0) {
                msg.arg2 = 1;
                notifyError(context.getString(R.string.ugc_dialog_publish_server_error), msg);
            } else {
                uploadedId = imageId;
                sendPublish(uploadedId);
            }
        } else if (msg.what == 11) {
            String errorMsg = "";
            // arg1 13, 14 or 15 gives the timeout text and arg2 2; anything else gives the server
            // error text and arg2 1.
            if (msg.arg1 == 13 || msg.arg1 == 14 || msg.arg1 == 15) {
                msg.arg2 = 2;
                errorMsg = context.getString(R.string.ugc_dialog_publish_timeout);
            } else {
                msg.arg2 = 1;
                errorMsg = context.getString(R.string.ugc_dialog_publish_server_error);
            }
            notifyError(errorMsg, msg);
        }
    }

    /**
     * The stored id is left as is, so after an upload error uploadedId is still -1 and the next
     * execute uploads again.
     */
    private void notifyError(final String errorMsg, final Message msg) {
        if (listener != null) {
            listener.onError(errorMsg, msg);
        }
    }


}
