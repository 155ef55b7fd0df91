/*
 * Rotates the edited image by another 90 degrees on each tap.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

class RotateClickListener implements View.OnClickListener {

    final UgcEditImageActivity activity;

    RotateClickListener(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.rotation += 90;
        // The angle cycles 0, 90, 180, 270 and back to 0: a tap at 270 gives 360, which is reset
        // here.
        if (activity.rotation >= 360) {
            activity.rotation = 0;
        }
        // 旋转图片
        activity.imageView.rotateImage((int) activity.rotation);
    }

}
