/*
 * Holds the views of one channel row and fills them from a ChannelInfo. bindViews runs once on a
 * freshly inflated row, and bind runs on every reuse after that. bind also starts a stay-time
 * clock, which reportStayTime reads and clears when the row is recycled. The two click listeners
 * read the holder's info and views when clicked, so they always act on the channel most recently
 * bound.
 */
package com.ss.android.essay.base.channel.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.model.ChannelInfo;

public class ChannelViewHolder {
    public TextView actionButton;
    public Context context;
    public SimpleDraweeView icon;
    public ChannelInfo info;
    public TextView title;
    public TextView topic;
    public TextView updateInfo;
    public View rootView;
    public View divider;
    /**
     * Start time in milliseconds of the current display; 0 means nothing is pending, so at most
     * one report is sent per bind or markEnterTime.
     */
    private long enterTime;
    private View.OnClickListener enterBarListener = new EnterBarClickListener(this);
    public ProgressBar progressBar;
    public ImageView recommendLabel;
    private View.OnClickListener subscribeListener = new SubscribeClickListener(this);
    public View textLayout;

    public ChannelViewHolder(Context context) {
        this.context = context;
    }

    /**
     * Formats the resource text and colours its last N characters, where N is the digit count of
     * totalUpdates. For example, totalUpdates 123 colours the final 3 characters, so the colouring
     * is only right when the formatted text ends with that total. Flag 18 is
     * SPAN_INCLUSIVE_INCLUSIVE.
     */
    private void showUpdateInfo(int subscribeCount, int totalUpdates) {
        String string = this.context.getString(R.string.channel_update_info, new Object[]{Integer.valueOf(subscribeCount), Integer.valueOf(totalUpdates)});
        int length = String.valueOf(totalUpdates).length();
        SpannableString spannableString = new SpannableString(string);
        // highlight the trailing total count
        spannableString.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(AppData.initAdSdkIfNeeded().isNightMode() ? R.color.s4_night : R.color.s4)), string.length() - length, string.length(), 18);
        this.updateInfo.setText(spannableString);
    }

    /**
     * Logs only when a display is pending and lasted at least 1000 ms; for example, shown at t and
     * recycled at t+2500 logs 2500. enterTime is zeroed before the check, so a repeated call does
     * nothing. info must already be set by bind.
     */
    public void reportStayTime() {
        if (this.enterTime != 0) {
            long stayTime = System.currentTimeMillis() - this.enterTime;
            this.enterTime = 0;
            if (stayTime >= 1000) {
                EventLogger.onEvent(this.context, "stay_time", "bar_list", (long) this.info.id, stayTime);
            }
        }
    }

    /**
     * Caches the child views and attaches both listeners, which stay on the row for its whole life
     * while info changes. The night-mode gray filter is applied only here, at inflate time, not on
     * each bind.
     */
    public void bindViews(View view) {
        this.rootView = view;
        this.icon = (SimpleDraweeView) view.findViewById(R.id.channel_icon);
        this.textLayout = view.findViewById(R.id.channel_text_layout);
        this.title = (TextView) view.findViewById(R.id.channel_text);
        this.topic = (TextView) view.findViewById(R.id.channel_topic);
        this.updateInfo = (TextView) view.findViewById(R.id.channel_update_info);
        this.divider = view.findViewById(R.id.divider);
        this.actionButton = (TextView) view.findViewById(R.id.action_btn);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.recommendLabel = (ImageView) view.findViewById(R.id.recommend_label);
        this.actionButton.setOnClickListener(this.subscribeListener);
        this.rootView.setOnClickListener(this.enterBarListener);
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            this.icon.setColorFilter(AppData.getGrayColorFilter());
        }
    }

    /**
     * While a subscribe request is in flight, the progress bar replaces the button; 4 (INVISIBLE)
     * keeps its space. Otherwise the button shows cancel or subscribe. The topic falls back to
     * intro when hotTopic is empty. The label is shown (0) only for a recommended channel not yet
     * dismissed, and is otherwise GONE (8).
     */
    public void bind(ChannelInfo channelInfo) {
        boolean showLabel = false;
        this.info = channelInfo;
        if (!StringUtils.isEmpty(channelInfo.smallIcon)) {
            this.icon.setImageURI(Uri.parse(channelInfo.smallIcon));
        }
        this.title.setText(channelInfo.name);
        if (!StringUtils.isEmpty(channelInfo.hotTopic)) {
            this.topic.setText(channelInfo.hotTopic);
        } else {
            this.topic.setText(channelInfo.intro);
        }
        showUpdateInfo(channelInfo.subscribeCount, channelInfo.totalUpdates);
        if (this.info.subscribing) {
            this.progressBar.setVisibility(0);
            this.actionButton.setVisibility(4);
        } else {
            if (this.info.subscribed) {
                this.actionButton.setText(R.string.cancel);
            } else {
                this.actionButton.setText(R.string.subscribe);
            }
            this.progressBar.setVisibility(4);
            this.actionButton.setVisibility(0);
        }
        this.enterTime = System.currentTimeMillis();
        if (channelInfo.recommended && !channelInfo.labelDismissed) {
            showLabel = true;
        }
        this.recommendLabel.setVisibility(showLabel ? 0 : 8);
    }

    /**
     * Restarts the stay-time clock without rebinding the row.
     */
    public void markEnterTime() {
        this.enterTime = System.currentTimeMillis();
    }
}
