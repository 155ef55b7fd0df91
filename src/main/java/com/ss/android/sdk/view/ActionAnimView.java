/*
 * Text view that shows itself, plays an exit animation loaded from resources, and hides itself
 * again when that animation ends.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ss.android.newmedia.R;

public class ActionAnimView extends TextView {
  private Animation exitAnimation;

  public ActionAnimView(Context context) {
    super(context);
    onAnimationEnd();
    exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
  }

  public ActionAnimView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
  }

  public ActionAnimView(Context context, AttributeSet attrs) {
    super(context, attrs);
    exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
  }

  /**
   * Clears any running animation and resets the loaded one, so each call restarts it from the
   * beginning. The view is made visible before starting because onAnimationEnd leaves it
   * invisible.
   */
  public void playExitAnimation() {
    clearAnimation();
    exitAnimation.reset();
    setVisibility(VISIBLE);
    startAnimation(exitAnimation);
  }

  @Override
  protected void onAnimationEnd() {
    super.onAnimationEnd();
    setVisibility(INVISIBLE);
  }

}
