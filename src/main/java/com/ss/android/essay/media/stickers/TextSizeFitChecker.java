/*
 * Answers TextBubbleSticker's size search by laying out the sticker's text at the suggested size
 * and the available width. It returns 1 if the layout height or widest line leaves the available
 * rect, else -1. Each trial is logged.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;

import com.ss.android.common.util.Logger;

class TextSizeFitChecker implements TextBubbleSticker.SizeFitter {
	final TextBubbleSticker sticker;

	TextSizeFitChecker(TextBubbleSticker textbuBbleSticker) {
		sticker = textbuBbleSticker;
	}

	@Override
	public int compareSize(int suggestedSize, RectF availableSpace) {
		if (sticker.text != null) {
			// This works on the sticker's own measurePaint and measureRect, so each call
			// overwrites them, and any other settings on measurePaint carry into the measurement.
			sticker.measurePaint.setTextSize(suggestedSize);
			DynamicLayout ds = new DynamicLayout(sticker.text, sticker.measurePaint,
					Math.max(0, (int) availableSpace.width()), Layout.Alignment.ALIGN_NORMAL,
					sticker.lineSpacingMultiplier, sticker.lineSpacingExtra, false);

			sticker.measureRect.setEmpty();
			sticker.measureRect.bottom = ds.getHeight();

			int lineWidth = -1;
			for (int i = 0; i < ds.getLineCount(); ++i) {
				if (lineWidth < ds.getLineWidth(i)) {
					lineWidth = (int) ds.getLineWidth(i);
				}
			}
			sticker.measureRect.right = lineWidth;
			sticker.measureRect.offsetTo(availableSpace.left,
					availableSpace.top);
			Logger.d("TextBubbleSticker", "text size is " + suggestedSize);
			Logger.d("TextBubbleSticker", "Tester rect " + sticker.measureRect.left + " "
					+ sticker.measureRect.top + " " + sticker.measureRect.right + " "
					+ sticker.measureRect.bottom);
			Logger.d("TextBubbleSticker", "avail rect " + availableSpace.left + " "
					+ availableSpace.top + " " + availableSpace.right + " "
					+ availableSpace.bottom);

			// RectF.contains is false whenever the available rect itself is empty, so in that case
			// every size is reported as not fitting.
			if (!availableSpace.contains(sticker.measureRect))
				return 1;
		}
		return -1;
	}
}
