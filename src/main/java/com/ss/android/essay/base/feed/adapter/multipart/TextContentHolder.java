/*
 * Renders a feed item's text with optional inline links and binds its click. bind sets the text
 * size, installs a TextContentClickListener on the content layout, builds a spannable through
 * buildText and shows the text view only when the result is non-empty. buildText puts an activity
 * mark and a clickable activity title first when the essay has an activity, then the content from
 * getTitle, then an optional hot-link icon and link text. ClickSpanMovementMethod is what makes
 * those spans respond to taps.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.LinkSpan;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.EssayLinkSpan;
import com.ss.android.essay.base.widget.ClickSpanMovementMethod;

public class TextContentHolder {

  final Context context;
  /**
   * Package-visible; ActivityLinkListener reads it as its blocked state.
   */
  final boolean clickable;
  final String eventTag;
  final FeedItemCallback adapter;

  private final View rootView;
  private final TextView contentView;
  private final View contentLayout;
  private final ImageSpan leftImageSpan;
  private final ImageSpan rightImageSpan;

  public TextContentHolder(Context context, View parent, boolean clickable,
      FeedItemCallback adapter, String eventTag) {
    if (context == null) {
      throw new IllegalArgumentException("context is null!");
    }
    if (parent == null) {
      throw new IllegalArgumentException("view is null!");
    }
    this.context = context;
    this.rootView = parent;
    this.clickable = clickable;
    this.adapter = adapter;
    this.eventTag = eventTag;

    contentLayout = parent.findViewById(R.id.content_layout);
    contentView = (TextView) parent.findViewById(R.id.content);
    // Both image spans are built once per holder and reused for every bind; the right icon is
    // chosen by night mode at construction time.
    leftImageSpan = new ImageSpan(context, R.drawable.ic_activity_mark, ImageSpan.ALIGN_BASELINE);
    rightImageSpan =
        new ImageSpan(context, AppData.initAdSdkIfNeeded().isNightMode() ? R.drawable.ic_neihan_hot_link_night
            : R.drawable.ic_neihan_hot_link, ImageSpan.ALIGN_BASELINE);
  }

  private SpannableString buildText(Essay essay) {
    String style = "  ";
    String title = getTitle(context, essay);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    final ActivityItem activity = essay.activity;
    if (null != activity) {
      final String titleStr = activity.title;
      builder.append(style);
      // The mark image covers only index 0 of the two-space prefix, and the title link starts at
      // index 2: a title Run spans 2 to 5, then a space follows.
      builder.setSpan(leftImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder.append(titleStr);
      final LinkSpan actSpan =
          new LinkSpan(new ActivityLinkListener(this, essay));
      builder.setSpan(actSpan, style.length(), style.length() + titleStr.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder.append(" ");
    }

    builder.append(title);

    // The hot link is added only when both its URL and its text are non-empty.
    if (StringUtils.isEmpty(essay.hotLinkUrl) || StringUtils.isEmpty(essay.hotLinkText)) {
      return new SpannableString(builder);
    }
    // 处理热点文字链按钮
    builder.append(style);
    // The icon covers the second of the two appended spaces: with content abc the text is 5 long,
    // so the icon sits at index 4, a space follows and the link text starts at 6.
    int spanStart = builder.length() - 1;
    builder.setSpan(rightImageSpan, spanStart, spanStart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.append(" ");
    spanStart = builder.length();
    String linkTitle = essay.hotLinkText;
    builder.append(linkTitle);
    builder.setSpan(new EssayLinkSpan(context, essay), spanStart, spanStart + linkTitle.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return new SpannableString(builder);
  }

  /**
   * Subclass hook; null or empty content becomes an empty string.
   */
  protected String getTitle(Context context, Essay essay) {
    String content = essay.content;
    if (StringUtils.isEmpty(content)) {
      content = "";
    }
    return content;
  }

  public void bind(FeedItem feedItem, int textSize) {
    // Starts hidden, and a missing item or essay leaves it that way.
    rootView.setVisibility(View.GONE);
    if (null == feedItem || null == feedItem.essay) {
      return;
    }

    contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    if (null != contentLayout) {
      contentLayout.setOnClickListener(new TextContentClickListener(this, feedItem));
    }
    SpannableString string = buildText(feedItem.essay);
    String str = string .toString();
    // Empty text happens only when there is no activity, no content and no hot link; then both
    // views stay hidden.
    if (StringUtils.isEmpty(str)) {
      rootView.setVisibility(View.GONE);
      contentView.setVisibility(View.GONE);
    } else {
      rootView.setVisibility(View.VISIBLE);
      contentView.setVisibility(View.VISIBLE);
      contentView.setText(string);
      contentView.setMovementMethod(ClickSpanMovementMethod.getInstance());
      contentView.requestLayout();
    }
  }
}
