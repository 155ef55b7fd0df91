/*
 * Background half of saving an edited image. A GIF is copied unchanged from originPath into
 * destinDir under destinName; any other image is scaled to the upload size limit for the current
 * connection, encoded as PNG and written to the same place. Both branches end by sending message 0
 * to the activity's handler.
 */
package com.ss.android.essay.base.publish.ui;

import android.graphics.Bitmap;

import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import java.io.ByteArrayOutputStream;

class SaveImageTask implements Runnable {


    final SaveImageClickListener owner;
    final Bitmap bitmap;
    final Bitmap rotatedBitmap;


    SaveImageTask(final SaveImageClickListener owner, final Bitmap bitmap, final Bitmap rotatedBitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
        this.rotatedBitmap = rotatedBitmap;
    }


    @Override
    public void run() {
        // gif
        if (owner.activity.isGif) {
            FileUtils.copyFile(owner.activity.originPath, owner.activity.destinDir, owner.activity.destinName);
            owner.activity.handler.sendEmptyMessage(0);
        } else {
            long w;
            // Wi-Fi and mobile connections take different upload size limits from appInstance, and
            // the chosen value is what scaleBitmap receives as its limit.
            if (NetworkUtils.isWifi(owner.activity)) {
                w = owner.activity.appInstance.getWifiMaxUploadSize();
            } else {
                w = owner.activity.appInstance.getMobileMaxUploadSize();
            }
            final Bitmap imageBitmap = BitmapUtils.scaleBitmap(this.bitmap, w);
            Logger.d("upload", "bitmap size is " + (imageBitmap.getRowBytes() * imageBitmap.getHeight()));
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            // PNG is lossless, so compress ignores the quality value 100.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteOut);
            final byte[] imageByte = byteOut.toByteArray();
            Logger.d("upload", "byte array size is " + imageByte.length);
            BitmapUtils.saveBytes(imageByte, owner.activity.destinDir, owner.activity.destinName);
            // All three bitmaps are recycled once the bytes are saved; the null and isRecycled
            // checks mean that if two references point to one bitmap, the second is skipped.
            if (null != rotatedBitmap && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }
            if (null != this.bitmap && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                imageBitmap.recycle();
            }
            // A failure on close is swallowed; closing a ByteArrayOutputStream has no effect in
            // any case.
            try {
                byteOut.close();
            } catch (Exception ex) {
            }

            // Sent only after the file has been written and the bitmaps freed.
            owner.activity.handler.sendEmptyMessage(0);


        }
    }


}
