/*
 * Drawable that draws an inner image rotated about its center beneath a fixed outer image. The
 * angle advances by elapsed time, and the drawable invalidates itself after each frame, so drawing
 * repeats as an animation. onBoundsChange records the center and sizes both images, and draw
 * relies on those values.
 */
package com.ss.android.sdk.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class SpinnerDrawable extends Drawable {

  private Drawable innerDrawable = null;
  private Drawable outerDrawable = null;
  private float angle = 0; // 单位是角度
  private long lastTime = 0; // 上一次绘制的时间
  private int centerX = 0;
  private int centerY = 0;

  public SpinnerDrawable(Drawable inner, Drawable outer) {
    this.innerDrawable = inner;
    this.outerDrawable = outer;
  }

  @Override
  public void draw(Canvas canvas) {

    if (null != canvas) {
      // The first frame sets lastTime to now, so it draws at angle 0 and adds no rotation.
      if (0 == lastTime) {
        lastTime = AnimationUtils.currentAnimationTimeMillis();
      }

      // 在画内部的图片前，先进行恰当的旋转
      canvas.save();
      // Pulls the angle back into one turn once it passes 360; for example, 361.5 becomes 1.5.
      if (angle >= 360) {
        angle -= 360;
      }
      canvas.rotate(angle, centerX, centerY);
      innerDrawable.draw(canvas);
      canvas.restore();

      outerDrawable.draw(canvas);

      // 根据一定的频率画下一帧图片，并更新相应的角度(一圈是3秒钟)
      final long currentTime = AnimationUtils.currentAnimationTimeMillis();
      // One turn takes 3000 ms, so a 16 ms frame gives a phase of 16/3000, about 0.0053, which
      // adds about 1.92 degrees.
      float phase = 1.0f * (currentTime - lastTime) / (3 * 1000);
      angle += phase * 360;
      lastTime = currentTime;

      // 手动告诉OS，用以OS重新绘制本Drawable
      invalidateSelf();
    }

  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    centerX = (bounds.left + bounds.right) / 2;
    centerY = (bounds.top + bounds.bottom) / 2;
    setDrawableBounds(bounds, innerDrawable);
    setDrawableBounds(bounds, outerDrawable);
  }

  /**
   * Centers the drawable at its intrinsic size when the bounds are strictly larger in both
   * dimensions; for example, a 40x40 image in 0,0,100,100 gets 30,30,70,70. Otherwise, or when it
   * reports -1 for a size, it fills the bounds.
   */
  private void setDrawableBounds(Rect bounds, Drawable drawable) {
    if (null != drawable) {
      final int w = drawable.getIntrinsicWidth();
      final int h = drawable.getIntrinsicHeight();
      if (-1 != h && -1 != w) {
        final int boundWidth = bounds.width();
        final int boundHeight = bounds.height();

        if (boundWidth > w && boundHeight > h) {
          final int l = bounds.left + (boundWidth - w) / 2;
          final int t = bounds.top + (boundHeight - h) / 2;
          drawable.setBounds(l, t, l + w, t + h);
        } else {
          drawable.setBounds(bounds);
        }
      } else {
        drawable.setBounds(bounds);
      }
    }
  }


}
