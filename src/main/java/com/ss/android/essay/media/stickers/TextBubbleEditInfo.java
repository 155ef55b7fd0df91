/*
 * Edit state for a text bubble sticker whose renderer is a BubbleRenderer built over this same
 * edit info.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.PointF;

public class TextBubbleEditInfo extends StickerEditInfo {

	public TextBubbleEditInfo(AbsSticker.StickersType type, StickerInfo stickerInfo,
			PointF position, float scale, float rotation, float scaleTouchSlop) {
		super(type, stickerInfo, position, scale, rotation, scaleTouchSlop);
		stickerItem = new BubbleRenderer(this);
	}

}
