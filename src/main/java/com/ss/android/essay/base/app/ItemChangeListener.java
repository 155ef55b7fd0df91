/*
 * Lets an object register and remove other ItemChangeListeners and announce that its own data
 * changed.
 */
package com.ss.android.essay.base.app;

public interface ItemChangeListener {

	/**
	 * 添加一个监听器
	 */
	void addListener(ItemChangeListener listener);
	
	/**
	 * 移除一个监听器
	 */
	void removeListener(ItemChangeListener listener);
	
	/**
	 * 通知自己已经更新了数据
	 */
	void notifyChanged();
}
