/*
 * When run, copies the bundled text sticker assets and then the image sticker assets into the
 * manager's folders.
 */
package com.ss.android.essay.media.stickers;

class CopyStickerTask implements Runnable {
	final StickerManager manager;

	CopyStickerTask(StickerManager stickermanager) {
		manager = stickermanager;
	}

	public void run() {
		this.manager.copyAssets("text_sticker", this.manager.textStickerDir);
		this.manager.copyAssets("image_sticker", this.manager.imageStickerDir);
	}
}
