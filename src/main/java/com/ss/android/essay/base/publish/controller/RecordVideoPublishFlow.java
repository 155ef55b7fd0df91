/*
 * Publish step that opens MediaMakerActivity for a video, stores the returned path as the
 * channel's video draft, then starts the next flow. start must run first, because handleResult
 * reads the activity and channel it stores. If a draft already exists and clearing isn't
 * requested, start skips the recorder and goes straight to the next flow. handleResult consumes
 * only the recorder's request code and passes every other result to the next flow.
 */
package com.ss.android.essay.base.publish.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.publish.session.PublishSessionManager;
import com.ss.android.essay.lib.draft.MediaEntry;
import com.ss.android.essay.media.MediaMakerActivity;

import java.util.Collections;

public class RecordVideoPublishFlow implements PublishFlow{

	/**
	 * Request code that tells the recorder's result apart from results owned by the next flow.
	 */
	private static final int REQUEST_MEDIA_RECORDER = 2102;

	public enum VideoOpenType {
		OpenAll, OpenVideoRecorder, OpenMediaChooser
	}

	private Activity activity;
	private Fragment fragment;
	private ChannelInfo channel;
	private VideoOpenType openType;

	private String mediaPath;

	private PublishFlow nextFlow;

	/**
	 * Without mounted external storage it only shows a toast and starts nothing, yet start still
	 * reports success.
	 */
	private void launchRecorder() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			ViewUtils.showToast(activity, R.string.photo_error_no_sdcard_video);
			return;
		}

		Intent intent = new Intent(activity, MediaMakerActivity.class);
		if (openType == VideoOpenType.OpenAll) {
		} else if (openType == VideoOpenType.OpenVideoRecorder) {
		} else if (openType == VideoOpenType.OpenMediaChooser) {
		}

		// Launching through the fragment when one was given sends the result to that fragment
		// rather than to the activity.
		if (fragment != null) {
			fragment.startActivityForResult(intent,
					REQUEST_MEDIA_RECORDER);
		} else {
			activity.startActivityForResult(intent,
					REQUEST_MEDIA_RECORDER);
		}
	}

	@Override
	public PublishFlowOneStepResult handleResult(int requestCode, Intent data) {
		if (requestCode == REQUEST_MEDIA_RECORDER) {
			String tmpImagePath = Environment.getExternalStorageDirectory()
					.getPath();
			StringBuilder sb = new StringBuilder();
			sb.append(tmpImagePath).append("/Android/data/")
					.append(activity.getPackageName()).append("/cache/upload");
			mediaPath = data.getStringExtra("video_pub_path");
			String compressFile = mediaPath;

			PublishSessionManager publishSessionManager = PublishSessionManager
					.getInstance(channel);
			// Saves mediaPath as the text and the video of a video entry with cover time 0.
			publishSessionManager.addEntry(channel.id, compressFile,true,0,
					Collections.singletonList(new MediaEntry(compressFile, null)));

			// With the draft now saved, the next flow starts without clearing it; its start result
			// becomes NEXT or ERROR.
			boolean success = nextFlow.start(activity, fragment, channel, false);
			return success ? PublishFlowOneStepResult.NEXT
					: PublishFlowOneStepResult.ERROR;
		} else {
			return nextFlow.handleResult(requestCode, data);
		}
	}

	@Override
	public boolean start(Activity activity, Fragment fragment,
			ChannelInfo channel, boolean shouldClearSession) {
		if (activity == null || channel == null) {
			return false;
		}

		this.activity = activity;
		this.fragment = fragment;
		this.channel = channel;

		// Passing shouldClearSession as true forces a fresh recording even when a draft is stored.
		boolean hasSession = !shouldClearSession
				&& PublishSessionManager.getInstance(this.channel)
						.hasEntry(this.channel.id);

		boolean success;
		if (hasSession) {
			success = nextFlow.start(activity, fragment, channel, false);
		} else {
			launchRecorder();
			success = true;
		}
		return success;
	}

}
