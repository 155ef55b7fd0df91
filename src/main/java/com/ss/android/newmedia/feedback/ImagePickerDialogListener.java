/*
 * Handles the choice in an image-source dialog once the activity has prepared: item 0 opens the
 * picker with request code 1003, and item 1 starts a camera capture into the activity's image
 * directory and file name with code 1002.
 */
package com.ss.android.newmedia.feedback;

import android.content.DialogInterface;

import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;

class ImagePickerDialogListener implements DialogInterface.OnClickListener {

    final SubmitFeedbackActivity activity;

    ImagePickerDialogListener(SubmitFeedbackActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.beforePickImage();
        // Any other index does nothing beyond the beforePickImage call.
        switch (which) {
            case 0:
                AppConfig.getInstance().pickImage(activity, null, 1003);
                break;
            case 1:
                UrlUtils.captureImage(activity, null, 1002, activity.imageDir, activity.cameraImageName);
                break;
            default:
        }
    }
}
