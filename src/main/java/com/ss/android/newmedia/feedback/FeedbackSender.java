/*
 * Single-method callback that passes feedback content, a contact and an image bitmap on for
 * submission.
 */
package com.ss.android.newmedia.feedback;

import android.graphics.Bitmap;

public interface FeedbackSender {
    public void submitFeedback(String content, String contact, Bitmap image);
}
