/*
 * Forwards upload progress to the upload task's handler as what 6, with a Bundle holding progress
 * and id. The id is whatever the upload entity reports; ImageUploadTask builds that entity with
 * the message id.
 */
package com.ss.android.essay.base.pm.task;

import android.os.Bundle;
import android.os.Message;

import com.ss.android.essay.base.app.IndexedConsumer;

class UploadProgressListener implements IndexedConsumer<Long> {

	final ImageUploadTask uploadTask;

	UploadProgressListener(ImageUploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	@Override
	public void onItemUpdated(int progress, Long id) {
		Message msg = uploadTask.handler.obtainMessage(6);
		Bundle data = new Bundle(2);
		data.putInt("progress", progress);
		data.putLong("id", id);
		msg.setData(data);
		msg.sendToTarget();
	}
	
}
