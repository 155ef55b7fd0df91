/*
 * Feed part for the login card row with view type 7. It carries no item data, so isViewFor only
 * checks the tag's type and binds nothing, while createView pairs the inflated row with a
 * LoginCardViewHolder.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.LoginCardViewHolder;
import com.ss.android.essay.base.feed.adapter.multipart.MultipartAdapter;

final class LoginItemPart
  implements MultipartAdapter.ViewItem
{
  @Override
  public int getViewType()
  {
    return 7;
  }

  @Override
  public Pair<View, ?> createView(Context context, LayoutInflater inflater, ViewGroup parent)
  {
    Pair pair;
    // Without a context or inflater no view is produced and null is returned.
    if ((context != null) && (inflater != null))
    {
      View view = inflater.inflate(R.layout.list_login_item, parent, false);
      pair = Pair.create(view, new LoginCardViewHolder(context, view));
    }
    else
      pair = null;
    return pair;
  }

  @Override
  public boolean isViewFor(Object tag)
  {
    // A matching recycled view needs no rebinding because the card shows no item data.
    return (tag instanceof LoginCardViewHolder);
  }

  @Override
  public Class<? extends Object> getTagClass()
  {
    return LoginCardViewHolder.class;
  }
}
