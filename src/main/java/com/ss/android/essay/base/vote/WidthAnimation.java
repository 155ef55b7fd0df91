/*
 * Animates a view's layout width from its current layout-params width to a target width, writing
 * an interpolated width on each frame and requesting a new layout.
 */
package com.ss.android.essay.base.vote;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WidthAnimation extends Animation {

    private int fromWidth;
    private int toWidth;
    private View view;

    public WidthAnimation(View v, int toWidth) {
        this.view = v;
        this.toWidth = toWidth;
        // The start width is read here, so a caller that resets the width must do so before
        // constructing the animation.
        this.fromWidth = v.getLayoutParams().width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 0 to 300 at interpolated time 0.5 gives a width of 150.
        int newWidth = fromWidth + (int) ((toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().width = newWidth;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
