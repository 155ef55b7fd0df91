package com.ss.android.essay.base.mobile.countdown;

import android.os.Message;

import com.ss.android.common.util.WeakHandler;

/**
 * Tool to count down time, updating a listener every second
 */
public final class CountdownTimer implements WeakHandler.HandlerCallback {
	private static final int MSG_TICK = 101;
	private WeakHandler handler;
	private long startTime;
	private long duration;
	private long remaining;
	private CountdownListener listener;

	/**
	 * 创建倒数计时器
	 * 
	 * @param startTime 倒数计时的起始时刻，单位毫秒
	 * @param duration 倒数计时的时长，单位秒
	 * @param listener 倒数计时更新监听器
	 */
	public CountdownTimer(long startTime, int duration, CountdownListener listener) {
		this.startTime = startTime;
		this.duration = duration;
		this.listener = listener;
		this.handler = new WeakHandler(this);
	}

	/**
	 * 主动触发一次倒数计时的更新
	 */
	public void update() {
		// startTime is in ms and duration in s. Elapsed time is truncated to whole seconds:
		// duration 60 with 2500 ms elapsed gives 58. The result is clamped at 0, and a tick is
		// scheduled only while time remains.
		handler.removeMessages(MSG_TICK);
		remaining = this.duration - (System.currentTimeMillis() - startTime) / 1000;
		if (remaining <= 0) {
			remaining = 0;
		} else {
			handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
		}

		if (listener != null) {
			listener.onTick(remaining);
		}
	}

	/**
	 * 重新启动计时器
	 * 
	 * @param startTime 倒数计时的起始时刻，单位毫秒
	 * @param duration 倒数计时的时长，单位秒
	 */
	public void restart(long startTime, int duration) {
		// Cancel first so ticks still pending from the old run do not keep decrementing the new
		// value.
		cancel();

		this.startTime = startTime;
		this.duration = duration;
		update();
	}

	/**
	 * 关闭计时器
	 */
	public void cancel() {
		handler.removeMessages(MSG_TICK);
	}

	@Override
	public void handleMsg(Message msg) {
		// Each tick subtracts one second without reading the clock; update() resynchronises with
		// real time.
		remaining -= 1;
		if (remaining <= 0) {
			remaining = 0;
		} else {
			handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
		}
		if (listener != null) {
			listener.onTick(remaining);
		}
	}

	/**
	 *	倒数计时更新监听器
	 */
	public interface CountdownListener {
		/**
		 * 每次更新时回调
		 * 
		 * @param remaining 剩余时间，单位秒
		 */
		public void onTick(long remaining);
	}
}
