/*
 * Click handler set on the header's report button; each click passes the essay captured at bind
 * time to the holder's showReport, which opens the report dialog for pinned essays.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.essay.base.feed.data.Essay;

class ReportClickListener implements View.OnClickListener {

    final HeaderInfoPart.HeaderInfoViewHolder holder;
    final Essay essay;

    ReportClickListener(HeaderInfoPart.HeaderInfoViewHolder holder, Essay essay) {
        this.holder = holder;
        this.essay = essay;
    }

    @Override
    public void onClick(View v) {
        holder.showReport(essay);
    }

}
