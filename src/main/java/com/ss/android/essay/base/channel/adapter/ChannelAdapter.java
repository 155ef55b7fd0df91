/*
 * Feeds a ListView with channel rows. Each row is built and bound by the ChannelItem stored at
 * that position. The adapter itself only sets the divider and reports stay time when a row is
 * recycled. Items live in one list that replaceItems swaps out as a whole.
 */
package com.ss.android.essay.base.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ss.android.essay.base.channel.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    private Context context;

    private List<Object> items = new ArrayList();

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    /**
     * The new references are added to the adapter's own list, so later changes to the caller's
     * list do not reach the rows. No change notification is sent here, and a null argument fails
     * in addAll.
     */
    public void replaceItems(List<Object> list) {
        this.items.clear();
        this.items.addAll(list);
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int i) {
        return 1;
    }

    /**
     * Every item must be a ChannelItem, and the returned view's tag must be a ChannelViewHolder,
     * which ChannelItem.createView sets. The last row (i + 1 == count) gets visibility 4
     * (INVISIBLE); every other row gets 0 (VISIBLE).
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = ((ChannelItem) this.items.get(i)).createView(this.context, i, view, viewGroup);
        // the last row hides its divider
        int dividerVisibility = ((i + 1) == getCount() ? 1 : 0) != 0 ? 4 : 0;
        ((ChannelViewHolder) itemView.getTag()).divider.setVisibility(dividerVisibility);
        return itemView;
    }

    /**
     * Runs when a row is moved aside for reuse, so the holder logs how long the channel it last
     * bound was shown before it is rebound.
     */
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag != null && (tag instanceof ChannelViewHolder)) {
            ((ChannelViewHolder) tag).reportStayTime();
        }
    }
}
