/*
 * Turns the platform's horizontal seek bar into a vertical one. The superclass is given swapped
 * width and height when measuring and resizing, and the canvas is rotated when drawing, so the
 * horizontal layout fills the tall view. Touches are mapped from the vertical coordinate to
 * progress, with the top meaning the maximum. Below API 14 the thumb bounds are also placed by
 * hand after each resize.
 */
package android.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	/**
	 * Set by setThumb so that adjustThumbBounds can place the thumb on old API levels.
	 */
	private Drawable thumb;
	private Matrix matrix = new Matrix();

	protected VerticalSeekBar() {
		super(null);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void adjustThumbBounds(Drawable thumb) {
		if (thumb != null) {
			final RectF trackRect = new RectF(thumb.getBounds());
			matrix.reset();
			matrix.postRotate(-90);
			matrix.mapRect(trackRect);

			trackRect.offset(0, thumb.getIntrinsicHeight());

			final int left = (int) (trackRect.centerX() - thumb.getIntrinsicWidth() / 2);
			final int right = left + thumb.getIntrinsicWidth();
			final int top = (int) (trackRect.centerY() - thumb.getIntrinsicHeight() / 2);
			final int bottom = top + thumb.getIntrinsicHeight();

			thumb.setBounds(left, top, right, bottom);
		}
	}

	public Drawable getThumb() {
		return thumb;
	}

	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// With the rotation, a point (x, y) drawn by the superclass lands at (y, height - x), so
		// progress 0 sits at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);

		if (Build.VERSION.SDK_INT < 14) {
			// for API<14

			adjustThumbBounds(thumb);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnabled())
			return false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// the bar is drawn rotated, so the top edge is the maximum
			final int i = (int) (getMax() * event.getY() / getHeight());
			setProgress(getMax() - i);
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;

		default:
		}
		return true;
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}

}
