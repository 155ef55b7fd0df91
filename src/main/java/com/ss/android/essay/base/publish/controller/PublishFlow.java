/*
 * Contract for a multi-step publish flow: start begins it from an activity or fragment, then each
 * activity result is fed to handleResult, which answers ERROR, NEXT to await another result, or
 * FINISH.
 */
package com.ss.android.essay.base.publish.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ss.android.essay.base.channel.model.ChannelInfo;

public interface PublishFlow {

	public enum PublishFlowOneStepResult {
		ERROR, NEXT, FINISH
	}

	/**
	 * 启动流程
	 */
	public boolean start(Activity activity, Fragment fragment,
			ChannelInfo channelItem, boolean shouldClearSession);

	/**
	 * 执行流程中的某一步
	 */
	public PublishFlowOneStepResult handleResult(int requestCode, Intent data);
}
