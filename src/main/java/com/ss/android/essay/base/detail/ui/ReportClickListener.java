/*
 * Opens the report screen for the essay of the current detail item. It builds the report reason
 * list, stores it in app settings, and passes the essay's remote id with a bundle type of 3.
 */
package com.ss.android.essay.base.detail.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.sdk.activity.report.BaseReportActivity;

import java.util.List;

class ReportClickListener implements View.OnClickListener
{
    final DetailActivity activity;

    ReportClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FeedItem item = activity.dataSource.getCurrentItem();
        // With no current item or no essay there is nothing to report, so the click does nothing.
        if (item == null || item.essay == null)
            return;
        Essay essay = item.essay;
        final List<BaseReportActivity.ReasonItem> items =
                BaseReportActivity.buildReasonItems(activity, BaseReportActivity.reasonTitleIds,
                        BaseReportActivity.reasonValues);
        // The reason list is handed over through app settings, not the intent, and is stored
        // before the report activity is started.
        activity.appSettings.setReportOptionList(items);
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("bundle_id", essay.remoteId);
        intent.putExtra("bundle_type", 3);
        activity.startActivity(intent);
    }
}
