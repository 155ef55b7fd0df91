/*
 * Holds one video frame's stickers along with its source index, frame id, position and count.
 * Frame adapters list only frames that are not locked, and ask hasStickers to decide whether to
 * draw stickers over a thumbnail.
 */
package com.ss.android.essay.media;

import com.ss.android.essay.media.stickers.StickerEditInfo;

import java.util.ArrayList;
import java.util.List;

public class StickerFrame {

	private int sourceIndex;
	private int frameId;
	private int position;

	private List<StickerEditInfo> stickers = new ArrayList<StickerEditInfo>();
	private boolean locked = false;
	private int count;
	
	public StickerFrame(int id, int index, int position, int count) {
		this.sourceIndex = index;
		this.frameId = id;
		this.position  = position;
		this.count = count;
	}
	
	public int getSourceIndex() {
		return sourceIndex;
	}
	
	public void setLocked(boolean lock) {
		locked = lock;
	}
	
	public void addSticker(StickerEditInfo sticker) {
		stickers.add(sticker);
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getFrameId() {
		return frameId;
	}

	public void removeSticker(StickerEditInfo sticker) {
		// Matches by identity and breaks right after the removal, so the loop never steps on after
		// the list has changed.
		for (StickerEditInfo s : stickers) {
			if (s == sticker) {
				stickers.remove(sticker);
				break;
			}
		}
	}
	
	public void reset() {
		clearStickers();
	}
	
	public void clearStickers() {
		stickers.clear();
	}
	
	public List<StickerEditInfo> getStickers() {
		return stickers;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	/**
	 * Returns the source index; the frame id comes from getFrameId.
	 */
	public int getSourceId() {
		return sourceIndex;
	}
	
	public int getPosition() {
		return position;
	}

	public boolean hasStickers() {
		return !stickers.isEmpty();
	}
}
