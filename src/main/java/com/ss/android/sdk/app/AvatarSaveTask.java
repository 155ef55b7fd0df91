/*
 * Runs on its own thread. It reads the image's size first, decodes it at a power-of-two reduction,
 * and overwrites the same file with the JPEG. On success it posts helper.uploadAvatar to the main
 * looper; otherwise it sends 1024 with arg1 18 to the helper's upload handler, if one exists.
 */
package com.ss.android.sdk.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;

/**
 * Shrinks the chosen image to at most 720 pixels a side and rewrites it as JPEG, then starts the
 * upload on the main thread. A file that cannot be read is reported as a failed upload (1024).
 */
class AvatarSaveTask extends Thread {
    final AvatarHelper helper;
    final String imageFile;

    AvatarSaveTask(AvatarHelper helper, String imageFile) {
        super("AvatarSaveTask");
        this.helper = helper;
        this.imageFile = imageFile;
    }

    @Override
    public void run() {
        boolean saved = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without loading any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile, options);
            int sample = 1;
            // For example, a 3000×2000 image tries sample sizes 1, 2 and 4 (750 is still over 720)
            // and stops at 8, giving 375×250.
            while (options.outWidth / sample > 720 || options.outHeight / sample > 720) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile, options);
            if (bitmap != null) {
                // The source path itself is overwritten, so the upload reads the shrunken JPEG.
                FileOutputStream out = new FileOutputStream(imageFile);
                try {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    // Runs even if compress throws, so the stream is closed and the bitmap freed
                    // on either outcome.
                    out.close();
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            saved = false;
        }
        if (saved) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The upload is always started on the main thread, never on this worker.
                    helper.uploadAvatar(imageFile);
                }
            });
        } else if (helper.uploadHandler != null) {
            helper.uploadHandler.obtainMessage(1024, 18, 0).sendToTarget();
        }
    }
}
