/*
 * Renders a text bubble sticker from its edit info: the bubble bitmap is scaled by the scale rate
 * and placed at its bounds, with the text wrapped and centered inside the padded bounds. bind must
 * run before draw2, since it supplies the matrix, paint and text. When no text size was set, bind
 * also finds one by binary search with BubbleFitChecker. The size is stored divided by the scale
 * rate and multiplied back when drawing.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

public class BubbleRenderer extends StickerItem {

	private RectF textRect;

	private TextPaint textPaint;

	private int textSize;
	String text;

	private Bitmap bitmap;
	private float paddingLeft = 0.0f;
	private float paddingTop = 0.0f;
	private float paddingRight = 0.0f;
	private float paddingBottom = 0.0f;
	float lineSpacingMultiplier = 1.0F;
	float lineSpacingExtra = 0.0F;

	public Matrix matrix;

	public BubbleRenderer(TextBubbleEditInfo editInfo) {
		super(editInfo);
	}

	// 文字放不下返回正数，放得下返回负数
	interface SizeFitter {
		int compareSize(int textSize, RectF contentRect);
	}

	// 判断字号是否合适
	private final SizeFitter sizeFitter = new BubbleFitChecker(this);

	private int findBestTextSize(int minTextSize, int maxTextSize) {
		updateTextRect(1.0f);
		return findBestTextSize(minTextSize, maxTextSize, sizeFitter,
				textRect);
	}

	// ####搜寻最合理的字体大小--二分法
	private static int findBestTextSize(int minTextSize, int maxTextSize,
			SizeFitter sizeFitter, RectF availableRect) {
		// Searches minTextSize up to maxTextSize - 1, and the checker only answers -1 (fits) or 1.
		// For 12..100 where sizes up to 40 fit, the tries are 55, 33, 44, 38, 41, 39 and 40, and
		// 40 is returned. If every size fits the result is 99, and if none fits it ends one below
		// the minimum, at 11.
		int best = minTextSize;
		int lower = minTextSize;
		int higher = maxTextSize - 1;
		int sizeToTry;
		while (lower <= higher) {
			sizeToTry = (lower + higher) >>> 1;
			final int tmp = sizeFitter.compareSize(sizeToTry, availableRect);
			if (tmp < 0) {
				best = lower;
				lower = sizeToTry + 1;
			} else if (tmp > 0) {
				higher = sizeToTry - 1;
				best = higher;
			} else {
				return sizeToTry;
			}
		}

		return best;
	}

	/**
	 * Insets bounds by the padding times the scale rate, then multiplies all four edges by scale.
	 * For example, left 100 with paddingLeft 50, rate 2 and scale 1 gives a left edge of 200.
	 */
	private void updateTextRect(float scale) {
		float totalScaleRate = getScale();
		if (textRect == null) {
			textRect = new RectF();
		}
		textRect.set((bounds.left + paddingLeft * totalScaleRate) * scale,
				(bounds.top + paddingTop * totalScaleRate) * scale,
				(bounds.right - paddingRight * totalScaleRate) * scale,
				(bounds.bottom - paddingBottom * totalScaleRate) * scale);
	}

	public void setLineSpacing(float startPadding, float endPadding) {
		lineSpacingMultiplier = startPadding;
		lineSpacingExtra = endPadding;
	}

	public void setPadding(float paddingLeft, float paddingTop,
			float paddingRight, float paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public final void bind(Bitmap bitmap, Matrix matrix, TextPaint textPaint) {
		this.matrix = matrix;
		this.bitmap = bitmap;
		this.textPaint = textPaint;
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		this.textPaint.setStrokeWidth(0.01f);
		this.text = editInfo.getStickerInfo().text;
		float totalScaleRate = getScale();
		// 未设置字号时，二分查找合适的字号
		if (text != null && textSize == 0) {
			// A size set earlier through setTextSize, as syncEditInfo does, skips this search;
			// bounds must already be set, because updateTextRect reads them.
			textSize = findBestTextSize(12, 100);
			// Compound assignment truncates to int: a found size of 40 at scale rate 1.5 is stored
			// as 26, which draw2 turns back into 39 px.
			textSize /= totalScaleRate;
		}
	}

	@Override
	public void draw2(Canvas canvas, float scale, float offsetx, float offsety) {
		// Without a bound bitmap nothing is drawn, the text included.
		if (bitmap != null) {
			float totalScaleRate = getScale();
			RectF middle = getBounds();
			float angle = getAngle();
			canvas.save();
			// 绕画布中心旋转
			canvas.rotate(angle, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			// 我们将缩放加入canvas中
			canvas.scale(scale, scale);
			// 图片添加到canvas
			matrix.reset();
			// The matrix handed to bind is reset and rebuilt here on every draw, so anything the
			// caller stored in it is lost.
			matrix.postScale(totalScaleRate, totalScaleRate);
			matrix.postTranslate(middle.left + offsetx, middle.top + offsety);
			canvas.drawBitmap(bitmap, matrix, null);
			// 将文字加入
			if (text != null) {
				updateTextRect(1.0f);
				// Multiplying back by the current scale rate makes the text grow and shrink with
				// the sticker without a new search.
				textPaint.setTextSize(totalScaleRate * textSize);
				textRect.offset(offsetx, offsety);
				// The clip is set before translating, so it uses textRect's own coordinates, and
				// the layout then draws from the rect's top-left corner.
				canvas.clipRect(textRect);
				canvas.translate(textRect.left, textRect.top);
				if (!textRect.isEmpty()) {
					new DynamicLayout(text, textPaint,
							(int) textRect.width(), Layout.Alignment.ALIGN_CENTER,
							lineSpacingMultiplier, lineSpacingExtra, false)
							.draw(canvas);
				}
			}
			canvas.restore();
		}
	}

	@Override
	public void copyFrom(StickerItem sticker) {
		super.copyFrom(sticker);
		// Only settings from another BubbleRenderer are copied; text, bitmap, paint and matrix
		// still come from bind.
		if (sticker instanceof BubbleRenderer) {
			BubbleRenderer bubbleRenderer = (BubbleRenderer) sticker;
			this.paddingLeft = bubbleRenderer.paddingLeft;
			this.paddingTop = bubbleRenderer.paddingTop;
			this.paddingRight = bubbleRenderer.paddingRight;
			this.paddingBottom = bubbleRenderer.paddingBottom;
			this.lineSpacingMultiplier = bubbleRenderer.lineSpacingMultiplier;
			this.lineSpacingExtra = bubbleRenderer.lineSpacingExtra;
			this.textSize = bubbleRenderer.textSize;
		}
	}
}
