/*
 * A sticker view that draws a bubble bitmap scaled by its total scale rate, with text wrapped and
 * centered inside the padded bubble. After setText changes the text, the next onDrawSticker
 * binary-searches a text size with TextSizeFitChecker. That checker reads this object's text,
 * spacing, measurePaint and measureRect. drawContent renders the same picture into another canvas,
 * and syncEditInfo copies padding, spacing and text size into the edit info's BubbleRenderer.
 */
package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.R;

public class TextBubbleSticker extends AbsSticker {

	private Bitmap bubbleBitmap;

	private Matrix matrix2 = new Matrix();

	private final TextPaint textPaint = new TextPaint();

	private RectF textRect = new RectF();
	/**
	 * Set by setText and cleared by the next draw after the size search; while it is false, the
	 * stored size is reused.
	 */
	private boolean textDirty = false;

	/**
	 * Scratch objects shared with TextSizeFitChecker, which overwrites them on every size check.
	 */
	TextPaint measurePaint = new TextPaint();
	RectF measureRect = new RectF();

	/**
	 * Holds the font size divided by the total scale rate at search time, so drawing at rate ×
	 * textSize scales the text with the sticker.
	 */
	private int textSize;
	String text;

	private int maxTextSize = 100;
	private int minTextSize = 12;
	private float paddingLeft = 0.0f;
	private float paddingTop = 0.0f;
	private float paddingRight = 0.0f;
	private float paddingBottom = 0.0f;
	float lineSpacingMultiplier = 1.0F;
	float lineSpacingExtra = 0.0F;

	// ####构造函数
	public TextBubbleSticker(Context context) {
		this(context, null, 0);
	}

	public TextBubbleSticker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	// 文字放不下返回正数，放得下返回负数
	interface SizeFitter {
		int compareSize(int textSize, RectF contentRect);
	}

	// 判断字号是否合适
	private final SizeFitter sizeFitter = new TextSizeFitChecker(this);

	private int findBestTextSize(int minTextSize, int maxTextSize) {
		updateTextRect();
		return findBestTextSize(minTextSize, maxTextSize, sizeFitter, textRect);
	}

	// ####搜寻最合理的字体大小--二分法
	private static int findBestTextSize(int minTextSize, int maxTextSize,
			SizeFitter sizeFitter, RectF availableRect) {
		// This is the same search as BubbleRenderer's. For 12..100 where sizes up to 40 fit, the
		// tries are 55, 33, 44, 38, 41, 39 and 40, and 40 is returned. If nothing fits, the result
		// is minTextSize - 1.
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

		Logger.d("TextBubbleSticker", "last best text size is " + best);
		return best;
	}

	/**
	 * 初始化
	 */
	private void init() {
		stickersType = AbsSticker.StickersType.TEXT_BUBBLE;
		this.setMaxScaleRate(10000.0F);
		this.setMinScaleRate(0.5F);
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStrokeWidth(3.0F);
		setCornerListener(AbsSticker.Corner.RIGHT_BOTTOM, new CornerTouchListener(this));
		setCornerSize(resources
				.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
	}

	private void updateTextRect() {
		float totalScaleRate = getTotalScaleRate();
		// Insets middleRect by padding times the total scale rate, so the padding keeps its
		// proportion as the sticker is resized. For example, paddingLeft 50 at rate 2 moves the
		// left edge 100 px in.
		textRect.set(middleRect.left + paddingLeft * totalScaleRate,
				middleRect.top + paddingTop * totalScaleRate, middleRect.right
						- paddingRight * totalScaleRate, middleRect.bottom
						- paddingBottom * totalScaleRate);
	}

	public void setPadding(float paddingLeft, float paddingTop,
			float paddingRight, float paddingBottom) {
		this.paddingLeft = paddingLeft;
		this.paddingTop = paddingTop;
		this.paddingRight = paddingRight;
		this.paddingBottom = paddingBottom;
	}

	@Override
	protected void onDrawSticker(Canvas canvas) {
		if (bubbleBitmap != null) {
			float totalScaleRate = getTotalScaleRate();
			RectF middle = getMiddleRect();
			// 图片添加到canvas
			matrix2.reset();
			matrix2.postScale(totalScaleRate, totalScaleRate);
			matrix2.postTranslate(middle.left, middle.top);
			canvas.drawBitmap(bubbleBitmap, matrix2, null);
			// 将文字加入
			if (text != null) {
				canvas.save();
				updateTextRect();
				if (textDirty) {
					textDirty = false;
					textSize = findBestTextSize(minTextSize, maxTextSize);
					// Int truncation applies here: size 40 at rate 1.5 is stored as 26 and drawn
					// at 39 px. At rate 2 it is stored as 20 and drawn at 40, and zooming later to
					// rate 3 draws it at 60 with no new search.
					textSize /= totalScaleRate;
				}
				textPaint.setTextSize(totalScaleRate * textSize);
				// The clip is set first and the translate second, so the clip uses textRect's own
				// coordinates and the layout draws from its top-left corner.
				canvas.clipRect(textRect);
				canvas.translate(textRect.left, textRect.top);
				if (!textRect.isEmpty()) {
					new DynamicLayout(text, textPaint, (int) textRect.width(),
							Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier,
							lineSpacingExtra, false).draw(canvas);
				}
				canvas.restore();
			}
		}
	}

	/**
	 * Draws into another canvas. The offset is in sticker coordinates, and the scale applies to
	 * the bitmap's and the text area's position and size and to the text size.
	 */
	@Override
	public void drawContent(Canvas canvas, float scale, float offsetx,
			float offsety) {
		if (bubbleBitmap != null) {
			canvas.save();
			float totalScaleRate = getTotalScaleRate();
			RectF middle = getMiddleRect();
			// 图片添加到canvas
			matrix2.reset();
			// The bitmap is scaled by both rates, and its position is offset first and then
			// scaled. For example, middle.left 10, offsetx 5 and scale 2 put it at x 30.
			matrix2.postScale(totalScaleRate * scale, totalScaleRate * scale);
			matrix2.postTranslate((middle.left + offsetx)*scale, (middle.top + offsety)*scale);
 			canvas.drawBitmap(bubbleBitmap, matrix2, null);
			// 将文字加入
			if (text != null) {
				updateTextRect();
				textPaint.setTextSize(totalScaleRate * textSize*scale);
				textRect.offset(offsetx, offsety);
				textRect.set(textRect.left * scale, textRect.top * scale,
						textRect.right * scale, textRect.bottom * scale);
				canvas.clipRect(textRect);
				canvas.translate(textRect.left, textRect.top);
				if (!textRect.isEmpty()) {
					new DynamicLayout(text, textPaint,
							(int) textRect.width(), Layout.Alignment.ALIGN_CENTER,
							lineSpacingMultiplier, lineSpacingExtra, false)
							.draw(canvas);
				}
				canvas.restore();
			}
		}
	}

	/**
	 * Both initial sizes come from the bubble bitmap, which must be set before either is asked
	 * for.
	 */
	@Override
	protected float getMiddleRectInitHeight() {
		return bubbleBitmap.getHeight();
	}

	@Override
	protected float getMiddleRectInitWidth() {
		return bubbleBitmap.getWidth();
	}

	public String getText() {
		return text;
	}

	@Override
	public void syncEditInfo() {
		super.syncEditInfo();
		// Only a BubbleRenderer receives these settings, so its draw2 lays out the text as this
		// view does.
		StickerItem item = getEditInfo().getStickerItem();
		if (item instanceof BubbleRenderer) {
			BubbleRenderer bubbleRenderer = (BubbleRenderer) item;
			bubbleRenderer.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			bubbleRenderer.setLineSpacing(lineSpacingMultiplier,
					lineSpacingExtra);
			bubbleRenderer.setTextSize(textSize);
		}
	}

	public void setBubbleBitmap(Bitmap bubbleBitmap) {
		this.bubbleBitmap = bubbleBitmap;
	}

	@Override
	public void setStickerInfo(StickerInfo stickerInfo) {
		// Unlike setText, this does not mark the text dirty, so the stored text size is kept.
		super.setStickerInfo(stickerInfo);
		text = stickerInfo.text;
	}

	public void setText(String text) {
		// A null argument always counts as a change, while an equal string does nothing.
		if (text == null || !text.equals(this.text)) {
			this.text = text;
			this.textDirty = true;
			invalidate();
			if (this.stickerInfo != null) {
				this.stickerInfo.text = text;
			}
		}
	}

	public void setTextColor(int color) {
		this.textPaint.setColor(color);
		invalidate();
	}
}
