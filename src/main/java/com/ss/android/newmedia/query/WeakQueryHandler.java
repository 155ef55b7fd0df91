/*
 * Delivers query results to a weakly held ResultCallback. Code 10 becomes success and 11 failure,
 * with obj passed through; other codes, or a collected callback, are ignored.
 */
package com.ss.android.newmedia.query;

import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.Logger;

import java.lang.ref.WeakReference;

public class WeakQueryHandler<T> extends Handler {
	private final WeakReference<ResultCallback<T>> ref;
	
	public WeakQueryHandler(ResultCallback<T> resultCallback) {
		super();
		this.ref = new WeakReference<ResultCallback<T>>(resultCallback);
		
		return;
	}
	
	@Override
	public void handleMessage(Message paramMessage) {
		ResultCallback<T> result = ref.get();
		
		if(result != null) {
			if((paramMessage.what == 10) || (paramMessage.what == 11)) {
				try {
					// The cast is unchecked, and exceptions thrown from the callback are logged
					// rather than rethrown.
					result.onQueryResult(paramMessage.what == 10, (T)paramMessage.obj);
				} catch (Exception ex) {
					Logger.w("WeakQueryHandler", "handleQuery exception: " + ex);
				}
			}
		}
		
		return;
	}
}
