/*
 * Keeps a FansUser's animating flag in step with a row's follow-success animation. On start it
 * marks the user currently tagged on the row; on end it hides the animation view and clears the
 * flag.
 */
package com.ss.android.essay.base.followfans.ui;

import android.view.View;
import android.view.animation.Animation;

import com.ss.android.essay.base.followfans.user.FansUser;

class FollowAnimListener implements Animation.AnimationListener {
    final FollowFansFragment2.FollowFansAdapter.ViewHolder holder;
    /**
     * User marked at the last start. A recycled row may carry a different user by the next start,
     * so the previous user is cleared before the new one is marked.
     */
    private FansUser user;

    FollowAnimListener(FollowFansFragment2.FollowFansAdapter.ViewHolder holder)
    {
        this.holder = holder;
        this.user = null;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        Object tag = holder.getTag();
        if (tag instanceof FansUser)
        {
            if (this.user != null)
            {
                this.user.animating = false;
            }
            this.user = (FansUser) tag;
            this.user.animating = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        holder.actionAnimView.setVisibility(View.GONE);
        if (this.user != null)
        {
            this.user.animating = false;
        }
    }
}
