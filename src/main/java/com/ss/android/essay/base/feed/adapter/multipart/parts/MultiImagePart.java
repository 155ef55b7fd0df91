/*
 * Feed part that shows the image grid of a multi-image essay, using view type 11. createView pairs
 * the inflated layout with a MultiImageViewHolder built from the colour filter, page name and
 * callback. isViewFor binds the part's item into a recycled view whose tag is that holder type.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.MultiImageViewHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class MultiImagePart extends BaseEssayPart
{
  /**
   * Comes from EssayListAdapter, where it is null unless night mode is on.
   */
  private final ColorFilter colorFilter;
  private final FeedItemCallback callback;
  private final String pageName;

  public MultiImagePart(FeedItem item, ColorFilter colorFilter, String pageName, FeedItemCallback callback)
  {
    super(item);
    this.colorFilter = colorFilter;
    this.pageName = pageName;
    this.callback = callback;
  }

  @Override
  public int getViewType()
  {
    return 11;
  }

  @Override
  public Pair<View, ?> createView(Context context, LayoutInflater inflater, ViewGroup parent)
  {
    Pair pair;
    // Returns null when either the context or the inflater is missing.
    if ((context != null) && (inflater != null))
    {
      View view = inflater.inflate(R.layout.item_part_essay_multi_image_content, parent, false);
      pair = Pair.create(view, new MultiImageViewHolder(context, view, this.colorFilter, this.pageName, this.callback));
    }
    else
      pair = null;
    return pair;
  }

  @Override
  public boolean isViewFor(Object tag)
  {
    // Testing and binding happen together: a matching holder is bound to this item before true is
    // returned.
    boolean bound = false;
    if ((tag instanceof MultiImageViewHolder))
    {
      ((MultiImageViewHolder)tag).bind(this.essayRef);
      bound = true;
    }
    return bound;
  }

  @Override
  public Class<? extends Object> getTagClass()
  {
    return MultiImageViewHolder.class;
  }
}
