/*
 * Header row for the user's own posts, showing status, relative post time, read count and a
 * selection button in select mode. The part, with view type 12, creates a MyEssayInfoHolder, and
 * isViewFor binds it using the adapter's isExpanded flag as select mode. Each bind attaches a
 * HeaderClickListener that routes taps to openHelp, openDetail or toggleSelected. toggleSelected
 * writes sortOrder2, which EssayListAdapter.getItems reads. Every bind and every onShow records a
 * group impression.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.RelativeTimeFormat;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.impression.ImpressionTracker;
import com.ss.android.essay.base.popup.IdleAction;
import com.ss.android.sdk.activity.BrowserActivity;

final class MyEssayInfoPart extends BaseEssayPart
{
  private final FeedItemCallback callback;
  private final String pageName;
  private final EssayListAdapter adapter;

  MyEssayInfoPart(FeedItem item, String pageName, EssayListAdapter adapter, FeedItemCallback callback)
  {
    super(item);
    this.pageName = pageName;
    // The adapter is required because isViewFor reads its select mode.
    if (adapter == null)
      throw new IllegalArgumentException("adapter is null!");
    this.adapter = adapter;
    this.callback = callback;
  }

  @Override
  public int getViewType()
  {
    return 12;
  }

  @Override
  public Pair<View, ?> createView(Context context, LayoutInflater inflater, ViewGroup parent)
  {
    Pair pair;
    // Only the inflater is checked; a null context is rejected by the holder constructor with
    // IllegalArgumentException.
    if (inflater == null)
    {
      pair = null;
    }
    else
    {
      View view = inflater.inflate(R.layout.item_part_essay_header_my_essay_info, parent, false);
      pair = Pair.create(view, new MyEssayInfoHolder(context, view, this.pageName, this.callback));
    }
    return pair;
  }

  @Override
  public boolean isViewFor(Object tag)
  {
    // A matching holder is bound before true is returned, with the adapter's current select mode.
    boolean bound = false;
    if ((tag instanceof MyEssayInfoHolder))
    {
      ((MyEssayInfoHolder)tag).bind(this.essayRef, this.adapter.isExpanded());
      bound = true;
    }
    return bound;
  }

  @Override
  public Class<? extends Object> getTagClass()
  {
    return MyEssayInfoHolder.class;
  }

  static final class MyEssayInfoHolder
    implements EssayListAdapter.VisibilityListener
  {
    private final FeedItemCallback callback;
    private final String logPage;
    private final Context context;
    private final View topBar;
    private final View postLayout;
    private final ImageView selectorButton;
    private final TextView readCountText;
    private final View readCountWrapper;
    private final TextView timeText;
    private final TextView statusText;
    /**
     * Last bound essay, used by onShow for impression tracking; it stays null until bind runs.
     */
    private Essay essay;

    public MyEssayInfoHolder(Context context, View view, String logPage, FeedItemCallback callback)
    {
      if (context == null)
        throw new IllegalArgumentException("context is null!");
      if (view == null)
        throw new IllegalArgumentException("view is null!");
      this.context = context;
      this.logPage = logPage;
      this.callback = callback;
      this.topBar = view.findViewById(R.id.list_item_top_bar);
      this.postLayout = view.findViewById(R.id.post_layout);
      this.statusText = ((TextView)view.findViewById(R.id.post_status));
      this.timeText = ((TextView)view.findViewById(R.id.post_time_right));
      this.selectorButton = ((ImageView)view.findViewById(R.id.btn_selector));
      this.readCountText = ((TextView)view.findViewById(R.id.read_count));
      this.readCountWrapper = view.findViewById(R.id.read_count_wrapper);
    }

    final void openHelp()
    {
      // Any exception from logging, resource lookup or starting the browser is swallowed, so the
      // tap then does nothing.
      try
      {
        // Unlike openDetail, the event is logged only when a page name is present.
        if (!StringUtils.isEmpty(this.logPage))
          EventLogger.onEvent(this.context, this.logPage, "click_stutas");
        String url = this.context.getString(R.string.url_for_ugc_help);
        Intent intent = new Intent(this.context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", this.context.getString(R.string.ugc_help_title));
        this.context.startActivity(intent);
      }
      catch (Exception exception)
      {
      }
    }

    final void toggleSelected(FeedItem item)
    {
      if ((item == null) || (item.essay == null))
        return;
      // The button is flipped first and sortOrder2 follows its new state: an unselected row
      // becomes selected and writes 1.
      this.selectorButton.setSelected(!this.selectorButton.isSelected());
      item.essay.sortOrder2 = this.selectorButton.isSelected() ? 1 : 0;
      de.greenrobot.event.EventBus.getDefault().post(new IdleAction());
    }

    final void openDetail(FeedItem item)
    {
      // Nothing happens without a callback to receive the selection.
      if ((item == null) || (item.essay == null) || (this.callback == null))
        return;
      EventLogger.onEvent(this.context, this.logPage, "detail");
      this.callback.setItemSelected(item, false);
    }

    public void bind(FeedItem item, boolean selectMode)
    {
      if ((item == null) || (item.essay == null))
        return;
      Essay itemEssay = item.essay;
      this.essay = itemEssay;
      // A new listener is made on each bind so that a recycled row sends clicks to the item it now
      // shows.
      HeaderClickListener clickListener = new HeaderClickListener(this, item);
      this.postLayout.setOnClickListener(clickListener);
      this.topBar.setOnClickListener(clickListener);
      this.selectorButton.setOnClickListener(clickListener);
      // The selector is VISIBLE (0) only in select mode, otherwise GONE (8), and its checked state
      // is restored from sortOrder2 so recycled rows show the right selection.
      this.selectorButton.setVisibility(selectMode ? 0 : 8);
      this.selectorButton.setSelected(itemEssay.sortOrder2 == 1);
      // The read count appears only outside select mode and when it is not -1: a value of 250
      // shows "250", while -1 hides the whole wrapper.
      if ((this.essay.imprCountFallback != -1) && (!selectMode))
      {
        this.readCountWrapper.setVisibility(0);
        this.readCountText.setText(String.valueOf(this.essay.imprCountFallback));
      }
      else
        this.readCountWrapper.setVisibility(8);
      this.postLayout.setVisibility(0);
      this.statusText.setText(item.getActionTag());
      // createTime is in seconds, so 60 becomes 60000 ms before formatting.
      this.timeText.setText(RelativeTimeFormat.format(this.context, itemEssay.createTime * 1000L));
      // Each bind counts as the row being shown.
      onShow();
    }

    @Override
    public void onShow()
    {
      ImpressionTracker.getInstance().trackGroupImpression(this.context, this.essay, System.currentTimeMillis(), true);
    }

    /**
     * Hiding needs no action for this row.
     */
    @Override
    public void onHide()
    {
    }
  }
}
