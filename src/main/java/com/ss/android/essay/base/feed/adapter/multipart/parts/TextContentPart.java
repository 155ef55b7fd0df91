/*
 * Supplies the text body of a feed item, reporting view type 1. Settings fixed at construction,
 * such as the full-text flag, callback and tag, go into the holder when it is built. The text size
 * is read from the adapter on every bind. The holder subclass shortens long content and appends a
 * read-more string.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;

final class TextContentPart extends BaseEssayPart {

  /**
   * Fixed in the holder when the view is created; a holder keeps the value of the part that built
   * it.
   */
  private final boolean showFullText;
  private final FeedItemCallback adapterConfig;
  private final String tag;
  private final EssayListAdapter adapter;

  TextContentPart(FeedItem essayRef,
                  boolean showFullText,
                  FeedItemCallback adapterConfig,
                  String tag,
                  EssayListAdapter adapter) {
    super(essayRef);
    this.showFullText = showFullText;
    this.adapterConfig = adapterConfig;
    this.tag = tag;
    if(adapter == null) {
      throw new IllegalArgumentException("adapter is null!");
    }
    this.adapter = adapter;
  }

  @Override
  public int getViewType() {
    return 1;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
                                                 LayoutInflater layoutInflater,
                                                 ViewGroup parent) {
    if(context == null || layoutInflater == null) {
      return null;
    }

    View v = layoutInflater.inflate(R.layout.item_part_essay_text_context, parent, false);
    return Pair.create(v, (Object) new TextPartHolder(context, v, showFullText, adapterConfig, tag));
  }

  @Override
  public boolean isViewFor(Object tag) {
    if(tag instanceof TextPartHolder) {
      TextPartHolder holder = (TextPartHolder) tag;
      // The size is read from the adapter on each bind, so a changed text-size setting takes
      // effect on the next bind.
      holder.bind(essayRef, adapter.getTextSizeModeValue());
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return TextPartHolder.class;
  }

  private static class TextPartHolder extends com.ss.android.essay.base.feed.adapter.multipart.TextContentHolder {

    public TextPartHolder(Context context,
                          View view,
                          boolean showFullText,
                          FeedItemCallback adapterConfig,
                          String tag) {
      super(context, view, showFullText, adapterConfig, tag);
    }

    // Long content is cut and followed by a read-more hint
    @Override
    protected String getTitle(Context context, Essay essay) {
      // A null or empty content gives an empty string. For content longer than 300 characters,
      // only the first 299 are kept before the read-more string. For example, 450 characters
      // become 299 characters plus the read-more text. Content of exactly 300 characters is
      // returned whole.
      String text = essay.content;
      if(!StringUtils.isEmpty(text)) {
        if(text.length() > 300) {
          text = text.substring(0, 299) + context.getString(R.string.read_more);
        }
      } else {
        text = "";
      }
      return text;
    }
  }
}
