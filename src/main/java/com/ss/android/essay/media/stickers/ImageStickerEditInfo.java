package com.ss.android.essay.media.stickers;

import android.graphics.PointF;

public class ImageStickerEditInfo extends StickerEditInfo {

    public ImageStickerEditInfo(AbsSticker.StickersType type, StickerInfo stickerInfo,
            PointF position, float scale, float rotation, float baseDistance) {
        super(type, stickerInfo, position, scale, rotation, baseDistance);
        stickerItem = new ImageStickerRenderer(this);
    }
}
