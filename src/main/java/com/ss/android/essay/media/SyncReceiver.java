/*
 * Posts callback-and-result pairs through one Handler, so each callback's onReceveTask runs later
 * on that handler's thread, optionally after a delay. Integer results can carry a type above bit
 * 20 and a value in the low 20 bits.
 */
package com.ss.android.essay.media;

import android.os.Handler;
import android.os.Message;

/*
 * 通过Handler回传数据和进度的更新。
 */
public class SyncReceiver {

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this receiver.
	 */
	private ReceiveHandler mHandler = new ReceiveHandler(); 
	/**
	 * Default what value for posted messages.
	 */
	private static final int MSG_IS_USER_RECEVIE = 0xffff;   
	
	public class ReceiveHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				TaskMessage message = (TaskMessage) msg.obj;
				if (message != null) {
					message.callback.onReceveTask(message.mResult);
				}
			}
			
		}
		
	}
	
	public static interface TaskCallback {
		public void onReceveTask(Object result);
	}
	
	private class TaskMessage {
		public TaskCallback callback;
		public Object mResult;
		
		public TaskMessage(TaskCallback callback, Object result) {
			this.callback = callback;
			this.mResult = result;
		}
	}
	

	//类型存放在高位，右移20位取出
	public static int getParamenterType(Object result) {
		if (result instanceof Integer) {
			// For example, getParameter(2, 5) gives 0x200005, which decodes to type 2 and value 5.
			// A value wider than 20 bits overlaps the type bits.
			return ((Integer) result).intValue() >> 20;
		}
		
		return -1;
	}
	
	//值存放在低20位
	public static int getParamenterValue(Object result) {
		if (result instanceof Integer) {
			return ((Integer) result).intValue() & 0x000fffff;
		}
		return -1;
	}
	
	public static Integer getParameter(int type) {
		return (type << 20);
	}
	
	public static Integer getParameter(int type, int value) {
		return ((type << 20) | value);
	}
	
	public void clearMessage() {
		// Clears every pending message, whatever its what.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public void clearMessage(int what) {
		mHandler.removeMessages(what);
	}
	
	//发送消息
	public void send(int what, TaskCallback callback, Object result, int delayMillis, boolean work) {
		// With work set, nothing is posted while a message with the given what is pending. Posted
		// messages carry the given what.
		if (!work || !mHandler.hasMessages(what)) {
			Message message = mHandler.obtainMessage();
			message.obj = new TaskMessage(callback, result);
			message.what = what;
			if (delayMillis == 0) {
				mHandler.sendMessage(message);
			} else {
				mHandler.sendMessageDelayed(message, delayMillis);
			}
		} 
	}
	
	public void send(TaskCallback callback, Object result) {
		send(callback, result, 0);
	}
	
	public void send(TaskCallback callback, Object result, int delayMillis) {
		// Every message from this overload uses one shared what value and is always posted.
		send(MSG_IS_USER_RECEVIE, callback, result, delayMillis, false);
	}
	
	

}
