/*
 * Draws a channel feed's collapsible header: a blurred cover made from the channel icon, topic
 * text, participant and post counts, and a subscribe toggle. init must run first, to find the
 * child views and compute the base height and title bar height. bind then fills the views for one
 * channel and sets the height to the base plus the measured topic height. During scrolling,
 * alignBelow or hideHeader move the header, and applyOffsets fades its content under the title
 * bar. A subscribe tap hides the button behind a progress bar until onEvent receives the
 * SubscribeEvent.
 */
package com.ss.android.essay.base.channel.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.TextLayoutUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.download.BlurPostprocessor;
import com.ss.android.essay.base.feed.ui.ChannelFeedFragment;
import com.ss.android.essay.base.widget.LoadingView;

public class ChannelHeaderView extends LinearLayout {
    private ChannelFeedFragment feedFragment;
    private ImageView emptyImageView;
    /**
     * Height of the topic text as wrapped at the bound width; it is added to minHeight to get the
     * header height.
     */
    private int descriptionHeight;
    private LoadingView loadingView;
    private ProgressBar progressBar;
    private TextView dataView;
    /**
     * init clears this when the title bar height differs from the standard dimension, and then
     * alignBelow no longer subtracts the status bar.
     */
    private boolean useStatusBarOffset = true;
    private SimpleDraweeView logoView;
    private TextView subscribeView;
    private TextView topicView;
    private ChannelInfo channel;
    private int titleBarHeight;
    private String sourceName;
    private SimpleDraweeView iconView;
    private int statusBarHeight;
    private int minHeight;

    public ChannelHeaderView(Context context) {
        super(context);
    }

    public ChannelHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Fades the header content as it scrolls up under the title bar.
    private void applyOffsets(int[] offsets) {
        // Alpha is the share of the header still below the title bar. Example: height 600, title
        // bar 100, bottom 350 gives (350-100)/(600-100) = 0.5. A bottom at or above the title bar
        // gives 0.
        float maxOffset = (float) (getMeasuredHeight() - titleBarHeight);
        float offset = (float) (offsets[1] - titleBarHeight);
        float alpha = offset / maxOffset;
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        dataView.setAlpha(alpha);
        topicView.setAlpha(alpha);
        iconView.setAlpha(alpha);
        subscribeView.setAlpha(alpha);
        ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = offsets[0];
        // offsets hold top and bottom; layout moves the view at once, without waiting for a layout
        // pass.
        layout(0, offsets[0], getMeasuredWidth(), offsets[1]);
    }

    final void onSubscribeClicked() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ViewUtils.showToast(getContext(), R.string.network_unavailable);
        } else {
            // Requests the opposite of the current subscription state. channel is set here,
            // because bind attaches this listener only for a non-null channel.
            DiscoveryListManager.getInstance(getContext()).sendSubscribeApi(channel, !channel.subscribed);
            // The button stays hidden until onEvent receives the result.
            progressBar.setVisibility(View.VISIBLE);
            subscribeView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSubscribeText() {
        if (channel != null) {
            subscribeView.setText(channel.subscribed ? R.string.already_subscribed :
                            R.string.subscribe);
        }
    }

    public void hideHeader() {
        // Top at titleBarHeight minus height and bottom at titleBarHeight leave only a
        // title-bar-high strip, which applyOffsets makes fully transparent.
        int[] offsets = new int[]{0 - getMeasuredHeight() + titleBarHeight, titleBarHeight};
        // Skipped when the header is already at that margin, so repeated calls don't lay it out
        // again.
        if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin != offsets[0]) {
            applyOffsets(offsets);
        }
    }

    // Positions the header relative to the given view, keeping at least the title bar height visible.
    public void alignBelow(View view) {
        int[] offsets = new int[2];
        view.getLocationInWindow(offsets);
        // getLocationInWindow fills [x, y]. Index 0 is then reused for the header top (y minus the
        // status bar height when enabled) and index 1 for the bottom.
        offsets[0] = offsets[1] - (useStatusBarOffset ? statusBarHeight : 0);
        offsets[1] = offsets[0] + getMeasuredHeight();
        // Clamps so the bottom never rises above the title bar. Example: height 600, title bar
        // 100, top -550 gives bottom 50, so the top becomes -500 and the bottom 100.
        if (offsets[1] < titleBarHeight) {
            offsets[1] = offsets[1] - offsets[0];
            offsets[0] = 0 - getMeasuredHeight() + titleBarHeight;
            offsets[1] = offsets[1] + offsets[0];
        }
        applyOffsets(offsets);
    }

    public void bind(ChannelInfo channel, String source, int width) {
        // A null source becomes "other", so sourceName is never null after bind.
        sourceName = source == null ? "other" : source;
        this.channel = channel;
        if (channel != null) {
            String topic;
            // An empty hot topic falls back to the channel intro.
            if (StringUtils.isEmpty(channel.hotTopic)) {
                topic = channel.intro;
            } else {
                topic = channel.hotTopic;
            }
            topicView.setText(topic);
            // Measured with the topic view's own paint at the given width, so the header height
            // matches the text as it wraps on screen.
            descriptionHeight = TextLayoutUtils.getTextHeight(topic, width, topicView.getPaint(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, 0);
            Uri uri = Uri.parse(channel.icon);
            iconView.setImageURI(uri);
            // The same icon URI feeds the blurred cover, with width / minHeight passed as the
            // ratio argument. init must run before bind; while minHeight is still 0, that ratio is
            // infinite.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(new
                    BlurPostprocessor(getContext(), 20, (float) width / ((float) minHeight), null)).build();
            logoView.setController((PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(logoView.getController()).build());
            if (AppData.initAdSdkIfNeeded().isNightMode()) {
                logoView.setColorFilter(AppData.getGrayColorFilter());
            } else {
                // A null filter clears the gray filter left from an earlier night-mode bind.
                logoView.setColorFilter(null);
            }
            updateSubscribeText();
            subscribeView.setOnClickListener(new ChannelHeaderClickListener(this));
            SpannableStringBuilder data = new SpannableStringBuilder();
            // Example: subscribeCount 12 and totalUpdates 5 give "12人参与 | 5帖子". "12" spans 0-2,
            // and "5" starts at 2 plus the six-character label, so it spans 8-9.
            data.append(channel.subscribeCount + "");
            int numberEnd = data.length();
            data.setSpan(new ForegroundColorSpan(-36352), 0, numberEnd, 33);
            data.append("人参与 | ");
            data.append("" + channel.totalUpdates);
            int startEnd = data.length();
            data.setSpan(new ForegroundColorSpan(-36352), numberEnd +
                    "人参与 | ".length(), startEnd, 33);
            data.append("帖子");
            dataView.setText(data);
            // This is the same value getInitHeight reports.
            getLayoutParams().height = minHeight + descriptionHeight;
        }
    }

    public void init(ChannelFeedFragment feedFragment) {
        logoView = (SimpleDraweeView) findViewById(R.id.channel_logo);
        topicView = (TextView) findViewById(R.id.channel_topic);
        subscribeView = (TextView) findViewById(R.id.channel_subscribe);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        dataView = (TextView) findViewById(R.id.channel_data);
        emptyImageView = (ImageView) findViewById(R.id.empty_list);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        iconView = (SimpleDraweeView) findViewById(R.id.channel_icon);
        statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
        titleBarHeight = feedFragment.getTitleBarOffset();
        View emptyOffsetView = findViewById(R.id.channel_header_empty_view);
        minHeight = getResources().getDimensionPixelSize(R.dimen.channel_header_min_height);
        // A title bar offset that differs from the standard dimension makes the header and its
        // empty offset view taller by the status bar height, and alignBelow then stops subtracting
        // it.
        if (titleBarHeight != getResources().getDimensionPixelOffset(R.dimen
                .top_title_bar_height)) {
            minHeight += statusBarHeight;
            ((RelativeLayout.LayoutParams) emptyOffsetView.getLayoutParams()).height +=
                    statusBarHeight;
            useStatusBarOffset = false;
        }
        this.feedFragment = feedFragment;
    }

    public ImageView getEmptyImageView() {
        return emptyImageView;
    }

    public int getInitHeight() {
        return minHeight + descriptionHeight;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public void onEvent(DiscoveryListManager.SubscribeEvent event) {
        // Restores the button hidden by onSubscribeClicked and shows the new subscription state.
        progressBar.setVisibility(View.GONE);
        subscribeView.setVisibility(View.VISIBLE);
        updateSubscribeText();
        // Only subscribes that leave the channel subscribed are logged, not unsubscribes.
        // sourceName can only fail the check when it is empty, because bind never leaves it null.
        if (event.subscribe && channel.subscribed && !StringUtils.isEmpty(sourceName)) {
            EventLogger.onEvent(getContext(), "subscribe", sourceName, channel.id, 0L);
        }

    }
}
