/*
 * Base list adapter that expands each data item into one or more display rows. addItems stores the
 * items and, for each one, appends the rows that the subclass's getViewItems returns, so row
 * positions and item positions differ. getCount and the view-type and view methods work on rows,
 * while getItemCount and getItemAt work on items. getView reuses a recycled view when its tag
 * class matches the row's; otherwise it asks the row to create a view and its tag.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MultipartAdapter<T> extends BaseAdapter {

  private final Context context;
  private final LayoutInflater inflater;
  private final List<T> items = new ArrayList<T>();
  private final List<ViewItem> viewItems = new ArrayList<ViewItem>();

  public MultipartAdapter(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context is null!");
    }
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
  }

  /**
   * Describes one row: its view type, how to build its view together with a tag, the tag class
   * used to match recycled views, and whether a given tag belongs to it.
   */
  public static interface ViewItem {
    public int getViewType();

    public boolean isViewFor(Object holder);

    public Pair<View, ?> createView(Context context, LayoutInflater inflater, ViewGroup parent);

    public Class<? extends Object> getTagClass();
  }

  /**
   * Returns null for an out-of-range position instead of throwing.
   */
  public final T getItemAt(int position) {
    if (position >= 0 && position < this.items.size()) {
      return this.items.get(position);
    }
    return null;
  }

  protected abstract List<ViewItem> getViewItems(T item);

  /**
   * A null collection adds nothing; the rows for each item are appended in item order.
   */
  public void addItems(Collection<T> newItems) {
    if (null != newItems) {
      items.addAll(newItems);
      for(T item : newItems) {
        this.viewItems.addAll(getViewItems(item));
      }
    }
  }

  protected final ViewItem getViewItem(int position) {
    if (position >= 0 && position < this.viewItems.size()) {
      return this.viewItems.get(position);
    }
    return null;
  }

  /**
   * Both lists are emptied together so that rows and items stay in step.
   */
  public void clear() {
    items.clear();
    viewItems.clear();
  }

  public final int getItemCount() {
    return items.size();
  }

  @Override
  @Deprecated
  public final int getCount() {
    return viewItems.size();
  }

  @Override
  @Deprecated
  public final Object getItem(int position) {
    // Do nothing.
    return null;
  }

  @Override
  @Deprecated
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final int getItemViewType(int position) {

    ViewItem viewItem;
    if (position >= 0 && position < this.viewItems.size()) {
      viewItem = viewItems.get(position);
    }else{
      viewItem = null;
    }

    // Out-of-range rows report IGNORE_ITEM_VIEW_TYPE, which getView turns into a null view.
    if (null == viewItem) {
      return IGNORE_ITEM_VIEW_TYPE;
    }

    return viewItem.getViewType();
  }

  @Override
  public final View getView(int position, View recycleView, ViewGroup parent) {
    if (IGNORE_ITEM_VIEW_TYPE == getItemViewType(position)) {
      return null;
    }

    ViewItem viewItem = this.viewItems.get(position);
    if (null == viewItem) {
      return null;
    }

    View retView = null;
    // Reuse is decided only by the exact tag class, not by view type.
    if (null != recycleView && viewItem.getTagClass() == recycleView.getTag().getClass()) {
      retView = recycleView;
    } else {
      Pair<View, ?> itemPair = viewItem.createView(this.context, this.inflater, parent);
      if (null == itemPair || null == itemPair.first) {
        return null;
      }
      retView = itemPair.first;
      if (itemPair.second != null) {
        retView.setTag(itemPair.second);
      }
    }

    // A view whose tag the row rejects is discarded, so the result is null.
    if (! viewItem.isViewFor(retView.getTag())) {
      retView = null;
    }

    return retView;
  }

  @Override
  public final int getViewTypeCount() {
    return getLayoutTypeCount();
  }

  protected abstract int getLayoutTypeCount();
}
