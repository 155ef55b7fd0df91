/*
 * Sends clicks from a MyEssayInfoHolder row to the help page, to the detail view or to the
 * selection toggle, chosen by the clicked view's id; the holder's bind makes a new listener for
 * each item.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.data.FeedItem;

class HeaderClickListener
  implements View.OnClickListener
{
  final MyEssayInfoPart.MyEssayInfoHolder holder;
  final FeedItem essay;

  HeaderClickListener(MyEssayInfoPart.MyEssayInfoHolder holder, FeedItem essay)
  {
    this.holder = holder;
    this.essay = essay;
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    // Clicks from views other than these three ids are ignored.
    if (id == R.id.post_layout)
      this.holder.openHelp();
    else if (id == R.id.list_item_top_bar)
      this.holder.openDetail(this.essay);
    else if (id == R.id.btn_selector)
      this.holder.toggleSelected(this.essay);
  }
}
