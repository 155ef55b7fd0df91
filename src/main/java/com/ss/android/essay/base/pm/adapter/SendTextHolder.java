/*
 * Extends the received-text row with a status icon whose image level follows the message status.
 * Status 4 shows the icon animating, status 5 shows it still and tappable for resend through
 * ResendClickListener, and any other status hides it. The animation is loaded once per holder in
 * bindViews.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.pm.message.Message2;

/**
 * 发送消息ViewHolder
 * 
 */
public class SendTextHolder extends ReceiveTextHolder {

	ImageView statusView;
	Animation sendAnimation;

	@Override
	public void bindViews(View view) {
		super.bindViews(view);
		statusView = (ImageView) view.findViewById(R.id.pm_status);
		sendAnimation = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.pm_sending);
		statusView.setOnClickListener(new ResendClickListener(this));
	}

	@Override
	public void bind(Message2 t, boolean showTime, int pos) {
		super.bind(t, showTime, pos);
		// Each branch sets or clears the animation because holders are reused, and a recycled row
		// may still be animating from its previous message.
		if (4 == t.status || 5 == t.status) {
			statusView.setVisibility(View.VISIBLE);
			statusView.setImageLevel(t.status);
			if (t.status == 4) {
				statusView.startAnimation(sendAnimation);
			} else {
				statusView.clearAnimation();
			}
		} else {
			statusView.clearAnimation();
			statusView.setVisibility(View.GONE);
		}
	}

}
