/*
 * Sends every bottom-tab click to the activity's onTabClick, which reads the tab tag stored on the
 * clicked view.
 */
package com.ss.android.essay.base.main;

import android.view.View;

/**
 * 底部按钮的点击监听器
 */
class TabClickListener implements View.OnClickListener {
		final EssayTabActivity activity;

		TabClickListener(EssayTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onTabClick(v);
		}

	}
