/*
 * Save control of the image editor. On the UI thread it shows a non-cancelable saving dialog and,
 * for non-GIF images, merges the stickers into the rotated bitmap, records which sticker kinds
 * were present and clears them. Both bitmaps then go to SaveImageTask on a background ApiThread,
 * which writes the file and messages the activity's handler.
 */
package com.ss.android.essay.base.publish.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.ss.android.common.ApiThread;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;

class SaveImageClickListener implements View.OnClickListener {

    final UgcEditImageActivity activity;

    SaveImageClickListener(final UgcEditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (activity.isFinishing()) {
            return;
        }
        Bitmap tempImage = null;
        // The dialog is built on the first save and reused by later ones.
        if (null == activity.dialog) {
            final AlertDialog.Builder b = DialogFactory.createBuilder(activity);
            activity.dialog = b.setTitle(R.string.tip).setMessage(R.string.ugc_toast_save_image).setCancelable(false)
                    .show();
        } else {
            activity.dialog.show();
        }

        // Both bitmaps stay null for a GIF; SaveImageTask's GIF branch doesn't read them.
        Bitmap rotateImage = null;

        // 不是gif才可能需要叠加贴纸直接保存
        if (!activity.isGif) {
            rotateImage = activity.imageView.getCurrentRotateBitmap();
            float mScaleFactor = activity.imageView.getScale();
            // The rect's left and top become the merge offset and the reciprocal of the view scale
            // the size factor, e.g. a scale of 2 gives 0.5.
            RectF mImageRect = activity.imageView.getRotateImageRect();

            // 叠加贴纸
            tempImage = activity.stickersLayout.mergeStickers(rotateImage, (int) mImageRect.left,
                    (int) mImageRect.top, 1 / mScaleFactor);
            // The two flags are read before clearStickers empties the layout, so they describe the
            // stickers that were just merged.
            activity.hasImageStickers = activity.stickersLayout.hasImageStickers();
            activity.hasTextStickers = activity.stickersLayout.hasTextStickers();
            activity.stickersLayout.clearStickers();

        } else {
            activity.hasImageStickers = false;
            activity.hasTextStickers = false;
        }

        // The merged bitmap is passed first and the rotated one second, matching SaveImageTask's
        // constructor, which frees both after writing.
        new ApiThread(new SaveImageTask(this, tempImage, rotateImage), "save image edit threa", false)
                .start();


    }

}
