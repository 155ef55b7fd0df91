/*
 * Base for objects that draw a sticker onto a given canvas through draw2 using a StickerEditInfo.
 * The angle and scale are read from the edit info on every call, while position and bounds are
 * kept as owned copies.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

public abstract class StickerItem implements Cloneable {

	protected StickerEditInfo editInfo;
	public PointF position;
	public RectF bounds;

	public float getAngle() {
		return editInfo.getRotateDegree();
	}

	public StickerItem(StickerEditInfo editInfo) {
		this.editInfo = editInfo;
	}

	public abstract void draw2(Canvas canvas, float scale, float offsetx,
			float offsety);

	public void setPosition(PointF position) {
		// Copies the coordinates into an owned PointF and reuses it after the first call, so later
		// changes to the argument do not leak in.
		if (this.position == null) {
			this.position = new PointF(position.x, position.y);
		} else {
			this.position.x = position.x;
			this.position.y = position.y;
		}
	}

	public void setBounds(RectF rf) {
		if (bounds == null) {
			bounds = new RectF(rf);
		} else {
			bounds.set(rf);
		}
	}

	public void copyFrom(StickerItem sticker) {
		setBounds(sticker.getBounds());
		setPosition(sticker.getPosition());
	}

	public float getScale() {
		return editInfo.getScaleRate();
	}

	public RectF getBounds() {
		return bounds;
	}

	public PointF getPosition() {
		return position;
	}
}
