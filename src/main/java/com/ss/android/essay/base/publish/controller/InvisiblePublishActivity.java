/*
 * Invisible activity that drives the shared publish flow for the channel id named in its intent.
 * onCreate looks up the channel and starts the flow with itself as host, and each OK activity
 * result is handed to the flow's handleResult. It finishes without a transition on a missing
 * intent or channel, a failed start, any non-OK result, or an ERROR or FINISH step.
 */
package com.ss.android.essay.base.publish.controller;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;

public class InvisiblePublishActivity extends ActivityInterface{

	private ChannelInfo channelItem;
	private PublishFlow publishFlow = PublishFlowHolder.getFlow();

	void finishSilently() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finishSilently();
			return;
		}
		PublishFlow.PublishFlowOneStepResult result = publishFlow.handleResult(requestCode, data);
		// NEXT leaves the activity open so the next step's result can arrive here.
		if (result == PublishFlow.PublishFlowOneStepResult.ERROR
				|| result == PublishFlow.PublishFlowOneStepResult.FINISH) {
			finishSilently();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.transparent_full_screen_activity);
		setContentView(R.layout.activity_invisible_publish);

		Intent intent = getIntent();
		if (intent == null) {
			finishSilently();
			return;
		}
		int channelId = intent.getIntExtra("channel_id", -1);
		channelItem = DiscoveryListManager.getInstance(this).getChannel(channelId);
		if (channelItem == null) {
			finishSilently();
			return;
		}

		boolean success = publishFlow.start(this, null, channelItem, false);
		if (!success) {
			finishSilently();
		}
	}
}
