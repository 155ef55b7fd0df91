/*
 * Supplies the essay app's two layouts to the shared report screen. After the base class submits a
 * report, it logs an analytics event for comment or user reports.
 */
package com.ss.android.essay.base.report;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;

public class ReportActivity extends com.ss.android.sdk.activity.ReportActivity2 {

	/*
	 * (non-Javadoc)
	 * @see com.ss.android.sdk.activity.ReportActivity2#getLayoutResId()
	 */
	@Override
	protected int getLayoutResId() {
		return R.layout.essay_report_activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ss.android.sdk.activity.ReportActivity2#getItemLayoutId()
	 */
	@Override
	protected int getItemLayoutId() {
		return R.layout.report_activity_item;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ss.android.sdk.activity.ReportActivity2#submitReport()
	 */
	@Override
	protected void submitReport() {
		// The base submission runs first. Only then is an event logged, with the selected option
		// as its label. Report types other than 1 and 2 log nothing.
		super.submitReport();
		// 上报举报信息
		if (2 == reportType) { // 评论
			EventLogger.onEvent(this, "report_comments", String.valueOf(selectedOption));
		} else if (1 == reportType) { // 用户
			EventLogger.onEvent(this, "profile_report_user", String.valueOf(selectedOption));
		}
	}

}
