/*
 * Shows or hides a channel bar for one feed item and wires its two click targets. The constructor
 * rejects a null context or root view, caches the name and wrapper views, and builds a controller.
 * ChannelBarClickListener later reads that controller, the page name, the event label and the
 * channel tag at click time. bind can be called again whenever the view is reused: it first hides
 * the wrapper, then shows the bar only when the item is expanded and has a non-empty category
 * name.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.sdk.app.DiggBuryController;

public final class ChannelBarHolder {

    final Context context;
    final FeedItemCallback feedListener;
    final String pageName;
    final String eventLabel;
    final String channelTag;
    /**
     * Shared with ChannelBarClickListener, which calls performActionForText on it.
     */
    final DiggBuryController channelController;
    private final View rootView;
    private final TextView channelNameView;
    private final View channelWrapper;

    public ChannelBarHolder(Context c,
                            View rootView,
                            FeedItemCallback feedListener,
                            String pageName,
                            String eventLabel,
                            String channelTag) {
        if (c == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (rootView == null) {
            throw new IllegalArgumentException("root view is null!");
        }
        this.context = c;
        this.feedListener = feedListener;
        this.pageName = pageName;
        this.eventLabel = eventLabel;
        this.channelTag = channelTag;
        channelController = new DiggBuryController(this.context, AppData.initAdSdkIfNeeded());
        this.rootView = rootView;
        channelNameView = (TextView) this.rootView.findViewById(R.id.channel_name);
        channelWrapper = this.rootView.findViewById(R.id.channel_name_wrapper);
    }

    public void bind(FeedItem item) {
        // Reset first so a reused view that showed a bar for an earlier item does not keep it
        // visible when this item has none.
        channelWrapper.setVisibility(View.GONE);
        if (item == null || item.essay == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        final Essay essay = item.essay;
        // Example: an expanded item whose category name is empty, or a collapsed item with any
        // name, hides the whole root view.
        boolean needBind = item.isExpanded() && !StringUtils.isEmpty(item.essay.categoryName);
        if (!needBind) {
            rootView.setVisibility(View.GONE);
        } else {
            channelWrapper.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            channelNameView.setText(essay.categoryName);
            // New listeners are made on each visible bind, so a click refers to the item bound now
            // and not to one from an earlier reuse of the view.
            channelNameView.setOnClickListener(new ChannelBarClickListener(this, essay, item));
            if (channelWrapper != null) {
                channelWrapper.setOnClickListener(new ChannelNameClickListener(this, item));
            }
        }

    }

}
