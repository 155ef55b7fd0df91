package com.ss.android.newmedia.query;

/**
 * Receives results from WeakQueryHandler; data is the message obj cast to T.
 */
public interface ResultCallback<T> {
	
	/**
	 * 
	 * @param success 是否成功
	 * @param data 消息携带的对象
	 */
	public void onQueryResult(boolean success, T data);
	
}
