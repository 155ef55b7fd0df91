/*
 * Builds the header row of a feed item: user info through UserInfoHolder, an optional timestamp, a
 * hot icon, a selection toggle, and one of a report button, an audit-pass icon or a dislike
 * button. createView builds a HeaderInfoViewHolder from the page-level settings held by this part.
 * isViewFor then binds that holder to the current item, and the adapter's expanded state decides
 * whether the selector shows. Each bind installs fresh click listeners that capture the item and
 * call back into the holder's showReport, toggleSelected, openDetail and dislike. Those methods
 * post EventBus actions, log events, or open the report dialog.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.impression.ImpressionTracker;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.RelativeTimeFormat;
import com.ss.android.essay.base.feed.adapter.multipart.UserInfoHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.PinnedEssay;
import com.ss.android.essay.base.popup.BlankAction;
import com.ss.android.essay.base.popup.FeedPopupAction;
import com.ss.android.essay.base.popup.IdleAction;
import com.ss.android.essay.base.report.ReportDialog;

import de.greenrobot.event.EventBus;

final class HeaderInfoPart extends BaseEssayPart {

    private final EssayListAdapter adapter;
    private final FeedItemCallback itemCallback;
    private final boolean showTimestamp;
    /**
     * Row position handed to the holder, which sends it with each FeedPopupAction from dislike.
     */
    private final int position;
    /**
     * Passed to bindItem on every bind, unlike position, which is fixed when the holder is
     * created.
     */
    private final int index;
    private final boolean showDislike;
    private final boolean showHot;
    private final String pageName;
    private final ColorFilter colorFilter;

    HeaderInfoPart(FeedItem essayRef, String pageName, ColorFilter colorFilter, boolean showTimestamp, int index, FeedItemCallback itemCallback, boolean showDislike, int position, boolean showHot, EssayListAdapter adapter) {
        super(essayRef);
        this.pageName = pageName;
        this.colorFilter = colorFilter;
        this.showTimestamp = showTimestamp;
        this.index = index;
        this.itemCallback = itemCallback;
        this.showDislike = showDislike;
        this.position = position;
        this.showHot = showHot;
        this.adapter = adapter;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public Pair<View, ? extends Object> createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null)
            return null;
        View view = inflater.inflate(R.layout.item_part_essay_header_info, parent, false);
        HeaderInfoViewHolder viewHolder = new HeaderInfoViewHolder(context, view, colorFilter, pageName, showTimestamp, itemCallback, position, showDislike, showHot);
        return Pair.create(view, viewHolder);
    }

    @Override
    public boolean isViewFor(Object object) {
        if(object instanceof HeaderInfoViewHolder){
            HeaderInfoViewHolder holder = (HeaderInfoViewHolder) object;
            // The selector button is visible only while the adapter reports that it is expanded.
            holder.bindItem(essayRef, index, adapter.isExpanded());
            return true;
        }
        return false;
    }

    @Override
    public Class<? extends Object> getTagClass() {
        return HeaderInfoViewHolder.class;
    }

    static class HeaderInfoViewHolder extends UserInfoHolder implements EssayListAdapter.VisibilityListener {

        private final boolean showHot;
        private final View topBar;
        private final TextView timestampView;
        private final View reportButton;
        private final View dislikeButton;
        private final ImageView selectButton;
        private final ImageView auditPassIcon;
        private final View hotIcon;
        private final FeedItemCallback callback;
        private final int position;
        private final boolean showDislike;
        private final String pageName;
        final Context context;
        private final boolean showTimestamp;
        /**
         * Replaced on every bindItem; onShow reads it to record the impression for the current
         * item.
         */
        private Essay essay;

        public HeaderInfoViewHolder(Context context, View view, ColorFilter colorFilter, String pageName, boolean showTimestamp, FeedItemCallback callback, int position, boolean showDislike, boolean showHot){
            super(context, view, colorFilter, pageName);
            this.context = context;
            this.pageName = pageName;
            this.showTimestamp = showTimestamp;
            this.callback = callback;
            this.position = position;
            this.showDislike = showDislike;
            this.showHot = showHot;
            topBar = view.findViewById(R.id.list_item_top_bar);
            timestampView = (TextView) view.findViewById(R.id.pub_timestamp);
            reportButton = view.findViewById(R.id.item_report);
            dislikeButton = view.findViewById(R.id.dislike_btn);
            selectButton = (ImageView) view.findViewById(R.id.btn_selector);
            auditPassIcon = (ImageView) view.findViewById(R.id.audit_pass_notify);
            hotIcon = view.findViewById(R.id.neihan_hot_iv);
        }

        void showReport(Essay essay) {
            // Only PinnedEssay instances can be reported. Once isRecommended is true, which
            // ReportResultCallback sets after a report, a repeat tap shows a toast instead of the
            // dialog.
            if (essay != null && (essay instanceof PinnedEssay)) {
                PinnedEssay pinnedEssay = (PinnedEssay) essay;
                if (pinnedEssay.isRecommended) {
                    ViewUtils.showToast(context, R.string.item_has_report_notice, Gravity.CENTER);
                    return;
                }
                EventLogger.onEvent(context, "check_report", "feed");
                ReportDialog reportDialog = new ReportDialog(context);
                // The callback keeps the dialog so it can dismiss the dialog once a reason is
                // chosen.
                reportDialog.setReportListener(new ReportResultCallback(this, pinnedEssay, reportDialog));
                reportDialog.show();
            }
        }

        void toggleSelected(FeedItem item) {
            if (item != null && item.essay != null) {
                // Flips the selector, then mirrors its new state into sortOrder2 as 1 or 0, which
                // bindItem reads back to restore the selection when the row is rebound.
                selectButton.setSelected(!selectButton.isSelected());
                item.essay.sortOrder2 = selectButton.isSelected() ? 1 : 0;
                EventBus.getDefault().post(new IdleAction());
            }
        }

        void openDetail(FeedItem item) {
            // Does nothing without a callback; the pageName/detail event is logged before the
            // callback is told.
            if (item != null && item.essay != null && callback != null) {
                EventLogger.onEvent(context, pageName, "detail");
                callback.setItemSelected(item, false);
            }
        }

        void dislike(FeedItem item) {
            if (item != null && item.essay != null) {
                // Sends the position fixed at construction. Video essays also get a BlankAction
                // posted right after the popup action.
                EventBus.getDefault().post(new FeedPopupAction(item, position));
                if (item.essay.isVideo) {
                    EventBus.getDefault().post(new BlankAction());
                }
                EventLogger.onEvent(context, "dislike", "click");
            }
        }

        public void bindItem(FeedItem item, int index, boolean showSelect){

            // The user-info part is bound first; the lines below read item.essay and can assume
            // the same item.
            super.bind(item, index);

            essay = item.essay;
            // The hot icon needs both the item's own flag and the page's showHot setting.
            hotIcon.setVisibility(item.isNeihanHot() && showHot ? View.VISIBLE : View.GONE);

            if(showTimestamp){
                timestampView.setVisibility(View.VISIBLE);
                // The group id is multiplied by 1000 before formatting, for example 1500000000
                // becomes 1500000000000. The L suffix makes the product a long, so it cannot
                // overflow an int.
                timestampView.setText(RelativeTimeFormat.format(context, item.getGroupId() * 1000L));
            }

            // New listeners are made on each bind so that clicks act on the item bound now, not on
            // an earlier item of a recycled row.
            reportButton.setOnClickListener(new ReportClickListener(this, essay));
            dislikeButton.setOnClickListener(new DislikeClickListener(this, item));
            topBar.setOnClickListener(new DetailClickListener(this, item));
            selectButton.setOnClickListener(new SelectClickListener(this, item));

            selectButton.setVisibility(showSelect ? View.VISIBLE : View.GONE);

            // Restores the selection that toggleSelected stored in sortOrder2.
            selectButton.setSelected(essay.sortOrder2 == 1);

            // Three exclusive states. viewType 7 shows only the report button. Otherwise, label
            // 128 shows only the audit-pass icon. In every other case only the dislike button can
            // show, and only when both showDislike and the item allow it.
            if(7 == item.viewType){
                reportButton.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.GONE);
                auditPassIcon.setVisibility(View.GONE);
            }else if(essay.label == 128){
                auditPassIcon.setVisibility(View.VISIBLE);
                dislikeButton.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
            }else{
                auditPassIcon.setVisibility(View.GONE);
                reportButton.setVisibility(View.GONE);
                dislikeButton.setVisibility(showDislike && item.isAllowDislike() ? View.VISIBLE : View.GONE);
            }
            // Every bind records an impression stamped with the current time.
            onShow();
        }

        @Override
        public void onShow() {
            ImpressionTracker.getInstance().trackGroupImpression(context, essay, System.currentTimeMillis(), true);
        }

        @Override
        public void onHide() {

        }
    }

}
