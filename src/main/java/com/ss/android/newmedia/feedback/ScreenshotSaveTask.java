/*
 * Background task that prepares a feedback submission. It reloads the chosen image and re-encodes
 * it as a full-quality JPEG into a separate file. It then builds a FeedbackPayload and posts it to
 * the activity's handler as message 10007, where the submission continues.
 */
package com.ss.android.newmedia.feedback;

import android.graphics.Bitmap;
import android.os.Message;

import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.ApiThread;

import java.io.ByteArrayOutputStream;

class ScreenshotSaveTask extends ApiThread {

    final String content;
    final String contact;
    final SubmitFeedbackActivity activity;

    ScreenshotSaveTask(SubmitFeedbackActivity activity, String content, String contact) {

        this.activity = activity;
        this.content = content;
        this.contact = contact;
    }

    @Override
    public void run() {

        // If no bitmap loads, the compression is skipped and the existing imagePath goes into the
        // payload unchanged.
        Bitmap bm = BitmapUtils.loadBitmap(activity.imagePath, 2000);
        if (bm != null) {
            // Compress the bitmap and save it as a file:
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            BitmapUtils.saveBytes(baos.toByteArray(), activity.imageDir, activity.compressedImageName);
            // imagePath is reassigned on the activity itself, so the payload and any later reads
            // point at the compressed file.
            activity.imagePath = activity.imageDir + "/" + activity.compressedImageName;
        }
        //convert to Message
        FeedbackPayload feedback = new FeedbackPayload();
        // The payload's contact is the activity's own contact field, while the constructor's
        // contact argument is stored as email.
        feedback.contact = activity.contact;
        feedback.content = content;
        feedback.email = contact;
        feedback.imagePath = activity.imagePath;

        Message notifyMsg = activity.handler.obtainMessage(10007);
        notifyMsg.obj = feedback;
        activity.handler.sendMessage(notifyMsg);
    }
}
