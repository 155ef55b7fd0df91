/*
 * Produces the thumbnail bytes and the image path for a shared item. getThumbnailBytes loads once
 * and caches the result, taking the path from getImagePath. getImagePath tries the cached download
 * for the image URL first, then an existing share icon. loadThumbnail decodes that image or falls
 * back to the app icon, stamps a play or GIF overlay when asked, limits the size and encodes the
 * result as JPEG. Any failure yields an empty array, which getThumbnailBytes treats as not cached,
 * so the next call tries again.
 */
package com.ss.android.essay.base.share.base.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ImageFileUtils;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.data.Essay;

import java.io.ByteArrayOutputStream;

public class ShareThumbHelper {

    public static enum AdditionIconType {
        NONE, GIF, VIDEO;
        public static AdditionIconType get(Essay essay) {
            // A null essay gives null; when isVideo and isGif are both set, VIDEO wins.
            return essay == null ? null : essay.isVideo ? VIDEO : essay.isGif ? GIF : NONE;
        }
    }

    private final Context context;
    private byte[] thumbnailBytes;

    private String imageUrl;
    private String imagePath;
    private AdditionIconType iconType;

    public ShareThumbHelper(Context context, String imageUrl, AdditionIconType iconType) {
        // The application context is kept so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.imageUrl = imageUrl;
        this.iconType = iconType;
    }

    // Draws the icon, at most a third of the thumbnail's shorter side, in the thumbnail's center.
    private void drawIconOverlay(Bitmap thumbnail, int iconResId) {
        // A null thumbnail or a negative resource id skips drawing.
        if (thumbnail != null && iconResId >= 0) {
            final int width = thumbnail.getWidth();
            final int height = thumbnail.getHeight();
            final Canvas canvas = new Canvas(thumbnail);
            Bitmap iconThumb = BitmapFactory.decodeResource(context.getResources(), iconResId);
            if (iconThumb != null) {
                // Example: a 200x150 thumbnail with an 80-pixel-wide icon gives min(50, 80) = 50.
                // The icon is scaled to 50x50 and drawn at left 75, top 50.
                int iconSize = Math.min(Math.min(width, height) / 3, iconThumb.getWidth());
                // Icons only shrink; an icon already within a third of the shorter side is drawn
                // at its own size. Scaling always yields a square.
                if (iconThumb.getWidth() > iconSize) {
                    Bitmap scaledThumb = Bitmap.createScaledBitmap(iconThumb, iconSize, iconSize, true);
                    // The unscaled icon is recycled once the scaled copy replaces it.
                    iconThumb.recycle();
                    iconThumb = scaledThumb;
                }
                final int left = (width - iconSize) / 2;
                final int top = (height - iconSize) / 2;
                canvas.drawBitmap(iconThumb, left, top, null);
            }

        }
    }

    private String getFallbackImagePath() {
        return new ShareIconManager(context).getExistingShareIconPath();
    }

    public byte[] getThumbnailBytes() {
        // An empty array counts as missing, so a failed load is retried on the next call.
        if (thumbnailBytes == null || thumbnailBytes.length <= 0) {
            thumbnailBytes = loadThumbnail(getImagePath(), iconType);
        }
        return thumbnailBytes;
    }

    public byte[] loadThumbnail(String imagePath, AdditionIconType iconType) {
        // BitmapUtils.decodeBitmap is asked for a 200 by 200 ARGB_8888 bitmap of the file; null
        // means the app icon is used instead.
        Bitmap thumbnail = BitmapUtils.decodeBitmap(imagePath, 200, 200, Bitmap.Config.ARGB_8888);
        if (thumbnail == null) {
            Drawable d = this.context.getResources().getDrawable(R.drawable.ic_app_icon_share);
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                // The app icon fallback is scaled to 100x100. A drawable that is not a
                // BitmapDrawable leads to an empty result.
                thumbnail = Bitmap.createScaledBitmap(b, 100, 100, false);
                if (thumbnail == null) {
                    return new byte[0];
                }
            }
            else {
                return new byte[0];
            }
        }

        if (iconType != null && iconType != AdditionIconType.NONE) {
            // A Canvas can only draw into a mutable bitmap, so an immutable thumbnail is copied
            // first.
            if (!thumbnail.isMutable()) {
                thumbnail = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (iconType == AdditionIconType.VIDEO) {
                drawIconOverlay(thumbnail, R.drawable.bg_video_play_normal);
            }
            else if (iconType == AdditionIconType.GIF) {
                drawIconOverlay(thumbnail, R.drawable.gifbutton_textpage_normal);
            }
        }
        // The limit passed is 32 * 1024; a null result from BitmapUtils gives an empty array.
        thumbnail = BitmapUtils.limitBitmapSize(thumbnail, 32 * 1024);
        if (thumbnail == null) {
            return new byte[0];
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, os);
        byte[] result = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            // ignore
        }
        // The bitmap is recycled after encoding; callers only get the JPEG bytes.
        thumbnail.recycle();
        return result;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        // The path is cached. The share-icon fallback is used only when no cached image exists for
        // the URL, and the lookup repeats while both stay empty.
        if (StringUtils.isEmpty(imagePath)) {
            imagePath = ImageFileUtils.getCachedImagePath(context, getImageUrl());
        }
        if (StringUtils.isEmpty(imagePath)) {
            imagePath = getFallbackImagePath();
        }
        return imagePath;
    }
}
