/*
 * Sends analytics events under the fixed event name given at construction, with each report call
 * supplying the action label; a null context sends nothing.
 */
package com.ss.android.essay.base.mobile.navigation;

import android.content.Context;

import com.ss.android.common.event.EventLogger;

/**
 *
 *	事件分析发送器，基本的事件分析发送器，可以继承来改变事件发送机制。
 */
public class EventReporter {

	private String eventName;
	
	/**
	 * 是否打开了事件分析
	 */
	private boolean enabled;

	/**
	 * 创建事件分析器
	 * 
	 * @param eventName 事件名称
	 */
	public EventReporter(String eventName) {
		this.eventName = eventName;
		this.enabled = true;
	}

	/**
	 * 发送事件分析
	 */
	public void report(Context context, String action) {
		if (context != null) {
			EventLogger.onEvent(context, this.eventName, action);
		}
	}
}
