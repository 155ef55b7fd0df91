/*
 * Supplies the digg/bury/audit bar below a feed item, reporting view type 8. The inflated bar is
 * paired with a DiggBuryAuditHolder, which isViewFor fills from the feed item.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.DiggBuryAuditHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class AuditBarPart extends BaseEssayPart {
  AuditBarPart(FeedItem essayRef) {
    super(essayRef);
  }

  @Override
  public int getViewType() {
    return 8;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
    if(context == null || layoutInflater == null) {
      return null;
    }
    View v = layoutInflater.inflate(R.layout.item_part_essay_audit_bar, viewGroup, false);
    return Pair.create(v, (Object) new DiggBuryAuditHolder(context, v));
  }

  @Override
  public boolean isViewFor(Object tag) {
    // The holder is bound only when the feed item's viewType equals 7. For any other item this
    // returns false even when the tag is a DiggBuryAuditHolder.
    if(7 == essayRef.viewType && tag instanceof DiggBuryAuditHolder) {
      DiggBuryAuditHolder holder = (DiggBuryAuditHolder) tag;
      holder.bind(essayRef);
      return true;
    }
    return false;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return DiggBuryAuditHolder.class;
  }
}
