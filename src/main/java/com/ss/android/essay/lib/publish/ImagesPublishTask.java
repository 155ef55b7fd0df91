/*
 * Uploads a list of images one at a time, then publishes them through PublishSender as one post.
 * execute starts uploading, or resumes it, at the first image that has no id yet. Each upload
 * result arrives in handleMsg, which stores the id and starts the next upload until every path has
 * an id, then calls sendPublish. The uploading and uploadStarted flags are shared by cancel,
 * handleMsg and the upload methods: uploading covers the whole image sequence, while uploadStarted
 * covers only the thread that is currently running. The sender's result then reaches
 * PublishTask.onResult.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.lib.upload.UploadThread;
import com.ss.android.essay.lib.upload.ImageUploadThread;
import com.ss.android.essaybase.lib.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagesPublishTask extends PublishTask implements WeakHandler.HandlerCallback {

    /**
     * Copied from the constructor argument; its size decides both the content type and when
     * uploading is done.
     */
    private final List<String> imagePaths = new ArrayList<String>();

    /**
     * Ids returned by the uploader, in the same order as imagePaths. The list is kept after a
     * failure so execute can resume, and after a publish so a rerun publishes without uploading
     * again.
     */
    private final List<Long> uploadedIds = new ArrayList<Long>();

    private final String text;

    /**
     * Position in imagePaths of the image being uploaded.
     */
    private int imageIndex;
    private WeakReference<ImageUploadThread> uploaderRef;
    private boolean uploading;

    private boolean uploadStarted;

    private WeakHandler handler;

    public ImagesPublishTask(final Context context, final PublishSender sender, final String text, final List<String>
            imagePaths, final String tag, final String webUri, final int categoryId, final long activityId, final
    String apiUrl) {
        // content type 1 for a single image, 5 for several
        super(context, sender, tag, webUri, categoryId, activityId, apiUrl, isSingleImage(imagePaths) ? 1 : 5);
        this.uploading = false;
        this.uploadStarted = false;
        this.handler = new WeakHandler(this);
        if (StringUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
        this.imagePaths.clear();
        this.imagePaths.addAll(imagePaths);
        uploadedIds.clear();
    }

    /**
     * Throws on a null or empty list, so a task can never be built without images. For example,
     * one path gives true and content type 1, and two paths give false and type 5.
     */
    private static boolean isSingleImage(final List<String> imagePaths) {
        if (imagePaths == null || imagePaths.isEmpty()) {
            throw new RuntimeException("publish images are empty or null");
        }
        return imagePaths.size() == 1;
    }


    @Override
    public void execute() {
        // With 3 paths and 2 ids, imageIndex becomes 2 and only the third image is uploaded; with
        // 3 ids the task publishes straight away.
        if (imagePaths.size() == uploadedIds.size()) {
            sendPublish();
        } else {
            imageIndex = uploadedIds.size();
            if (imageIndex < imagePaths.size()) {
                uploadNextImage();
            }
        }
    }

    @Override
    public void cancel() {
        // uploading is set in uploadNextImage and cleared here, on an upload error, or once every
        // image has uploaded.
        if (uploading) {
            if (uploadStarted) {
                cancelUpload();
            }
            uploading = false;
        } else {
            sender.cancel();
        }
    }


    /**
     * UploadThread here is the imported upload package class, not the one in this package. If the
     * thread is gone or cancel throws, uploadStarted stays set.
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

    /**
     * Does nothing while a sequence is already running, so a repeated execute cannot start a
     * second chain.
     */
    private void uploadNextImage() {
        if (!uploading) {
            if (imageIndex < imagePaths.size()) {
                uploading = true;
                uploadImage(imagePaths.get(imageIndex));
            }
        }
    }

    /**
     * Returns true once every path has an id. Otherwise it advances imageIndex and starts the next
     * upload, which works only because handleMsg has already cleared uploadStarted.
     */
    private boolean onImageUploaded(final long id) {
        uploadedIds.add(id);
        if (uploadedIds.size() == imagePaths.size()) {
            return true;
        } else {
            imageIndex++;
            uploadImage(imagePaths.get(imageIndex));
            return false;
        }
    }

    /**
     * A single image goes through startUpload with its id as the material id and origin id 0,
     * which UploadThread leaves out. Several images go through startUploadWithMaterials, which
     * also sends the selected platforms.
     */
    private void sendPublish() {
        if (isSingleImage(imagePaths)) {
            sender.startUpload(tag, text, webUri, categoryId, apiUrl, activityId, 1, uploadedIds.get(0), 0L, "",
                    anonymous);
        } else {
            sender.startUploadWithMaterials(tag, text, webUri, categoryId, apiUrl, activityId, 5, uploadedIds,
                    anonymous);
        }
    }

    private void uploadImage(final String uri) {
        // The guard keeps one upload thread alive at a time; the weak reference lets cancelUpload
        // reach it without holding it.
        if (!uploadStarted) {
            uploadStarted = true;
            ImageUploadThread uploader = new ImageUploadThread(handler, uri, context, categoryId);
            uploader.start();
            if (uploaderRef != null) {
                uploaderRef.clear();
                uploaderRef = null;
            }
            uploaderRef = new WeakReference<ImageUploadThread>(uploader);
        }
    }

    @Override
    public void handleMsg(final Message msg) {
        // Cleared first so that onImageUploaded can start the next thread. Messages that arrive
        // after cancel or an error are dropped, because uploading is then false.
        uploadStarted = false;
        if (uploading) {
            if (msg.what == 10) {
                // Message 10 carries the new image id in obj; an id of 0 or less is treated as a
                // server error with arg2 1.
                final long imageId = (Long) msg.obj;
                if (imageId <= 0) {
                    msg.arg2 = 1;
                    notifyError(context.getString(R.string.ugc_dialog_publish_server_error), msg);
                } else {
                    if (onImageUploaded(imageId)) {
                        // all upload finished
                        uploading = false;
                        sendPublish();
                    }
                }
            } else if (msg.what == 11) {
                String errorMsg = "";
                // For message 11, arg1 13, 14 or 15 picks the timeout text and arg2 2; any other
                // arg1 picks the server error text and arg2 1.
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
    }

    /**
     * Ends the sequence, so a later execute resumes from the ids already stored.
     */
    private void notifyError(final String errorMsg, final Message msg) {
        uploading = false;
        if (listener != null) {
            listener.onError(errorMsg, msg);
        }
    }
}
