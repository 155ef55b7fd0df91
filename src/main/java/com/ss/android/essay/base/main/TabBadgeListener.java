/*
 * Forwards unread-count changes from the tab activity's two feed caches to setUnreadCount, only
 * while its views are valid, and reports whether the activity is active.
 */
package com.ss.android.essay.base.main;

import com.ss.android.essay.base.message.UpdateCounterHelper;

/**
 * 消息的数量监听器
 */
class TabBadgeListener implements UpdateCounterHelper.CounterListener {
		final EssayTabActivity activity;

		TabBadgeListener(EssayTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCountChanged(int count) {
			if (activity.isViewValid()) {
				activity.setUnreadCount(count);
			}
		}

		@Override
		public boolean isActive() {
			return activity.isActive();
		}
	}
