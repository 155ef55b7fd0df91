/*
 * Feed part for the operation bar, using view type 9; EssayListAdapter adds it only to staff
 * essays on the local test channel. createView pairs the inflated bar with a TagViewHolder, and
 * isViewFor binds this part's essay into a recycled holder of that type.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.TagViewHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class OperationBarPart extends BaseEssayPart
{
  OperationBarPart(FeedItem item)
  {
    super(item);
  }

  @Override
  public int getViewType()
  {
    return 9;
  }

  @Override
  public Pair<View, ?> createView(Context context, LayoutInflater inflater, ViewGroup parent)
  {
    Pair pair;
    // Returns null when either the context or the inflater is missing.
    if ((context != null) && (inflater != null))
    {
      View view = inflater.inflate(R.layout.item_part_essay_operation_bar, parent, false);
      pair = Pair.create(view, new TagViewHolder(context, view));
    }
    else
      pair = null;
    return pair;
  }

  @Override
  public boolean isViewFor(Object tag)
  {
    // Binding happens inside the type test, so true means the view already shows this essay.
    boolean bound = false;
    if ((tag instanceof TagViewHolder))
    {
      ((TagViewHolder)tag).bind(this.essay);
      bound = true;
    }
    return bound;
  }

  @Override
  public Class<? extends Object> getTagClass()
  {
    return TagViewHolder.class;
  }
}
