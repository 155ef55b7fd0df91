/*
 * Tells BubbleRenderer's size search whether its text fits the padded area at a given size. It
 * lays the text out at the area's width and returns 1 when the layout's height or widest line
 * spills outside the area, else -1.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

class BubbleFitChecker implements BubbleRenderer.SizeFitter {
	final BubbleRenderer renderer;

	BubbleFitChecker(BubbleRenderer bubbleRenderer) {
		renderer = bubbleRenderer;
	}

	@Override
	public int compareSize(int suggestedSize, RectF availableSpace) {
		if (renderer.text != null) {
			// A fresh paint is used, so only the suggested size applies and typeface and other
			// paint settings are defaults.
			TextPaint textPaint = new TextPaint();
			RectF measureRect = new RectF();
			textPaint.setTextSize(suggestedSize);
			DynamicLayout ds = new DynamicLayout(renderer.text, textPaint,
					Math.max(0, (int) availableSpace.width()), Layout.Alignment.ALIGN_NORMAL,
					renderer.lineSpacingMultiplier, renderer.lineSpacingExtra,
					false);
			measureRect.setEmpty();
			measureRect.bottom = ds.getHeight();

			int lineWidth = -1;
			for (int i = 0; i < ds.getLineCount(); ++i) {
				if (lineWidth < ds.getLineWidth(i)) {
					lineWidth = (int) ds.getLineWidth(i);
				}
			}
			measureRect.right = lineWidth;
			measureRect.offsetTo(availableSpace.left, availableSpace.top);

			if (!availableSpace.contains(measureRect))
				return 1;
		}
		return -1;
	}
}
