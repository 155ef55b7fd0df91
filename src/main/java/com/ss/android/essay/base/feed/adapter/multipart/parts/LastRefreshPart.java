/*
 * Supplies the "last refreshed here" marker row, reporting view type 15. Unlike the essay parts,
 * it holds no feed item. createView stores the context, and isViewFor logs a show event with it.
 * The holder wires the indicator to a click listener once, when it is built.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.MultipartAdapter;

final class LastRefreshPart implements MultipartAdapter.ViewItem {

  /**
   * Set only by createView. Until this part has created a view, it stays null and isViewFor logs
   * with a null context.
   */
  private Context context;

  @Override
  public int getViewType() {
    return 15;
  }

  @Override
  public Pair<View, ? extends Object> createView(Context context,
      LayoutInflater layoutInflater, ViewGroup parent) {
    if (context == null || layoutInflater == null) {
      return null;
    }
    this.context = context;
    View v = layoutInflater.inflate(R.layout.item_part_last_refresh_indicator, parent, false);
    return Pair.create(v, (Object) new LastRefreshHolder(v));
  }

  @Override
  public boolean isViewFor(Object tag) {
    // Logged on every call, even when the tag does not match, so each check counts as one show
    // event.
    EventLogger.onEvent(context, "ac_read_remind_show", "show");
    return tag instanceof LastRefreshHolder;
  }

  @Override
  public Class<? extends Object> getTagClass() {
    return LastRefreshHolder.class;
  }

  static class LastRefreshHolder {

    final TextView indicator;

    public LastRefreshHolder(View view) {
      this.indicator = (TextView) view.findViewById(R.id.refresh_indicator);
      // The listener is attached once here, not on bind, because the marker carries no per-item
      // data.
      this.indicator.setOnClickListener(new LastRefreshClickListener(this));
    }
  }
}
