/*
 * Edit state for a plain text sticker, which creates a TextStickerRenderer over itself as its
 * sticker item.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.PointF;

public class TextStickerEditInfo extends StickerEditInfo {
	public TextStickerEditInfo(AbsSticker.StickersType type, StickerInfo stickerInfo,
			PointF position, float scale, float rotation, float scaleTouchSlop) {
		super(type, stickerInfo, position, scale, rotation, scaleTouchSlop);
		stickerItem = new TextStickerRenderer(this);
	}


	private String text;

	public String getText() {
		return text;
	}
}
