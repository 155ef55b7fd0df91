/*
 * Starts a scale-and-rotate gesture on the given sticker when its corner handle is touched,
 * passing the motion event straight through.
 */
package com.ss.android.essay.media.stickers;

import android.view.MotionEvent;

class CornerTouchListener implements AbsSticker.OnCornerTouchListener {
	final AbsSticker sticker;

	CornerTouchListener(AbsSticker textBubbleSticker) {
		sticker = textBubbleSticker;
	}

	@Override
	public void onCornerTouch(MotionEvent motionevent) {
		sticker.startScaleRotate(motionevent);
	}
}
