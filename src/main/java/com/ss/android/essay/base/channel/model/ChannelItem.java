/*
 * Wraps a ChannelInfo as a list row and builds its view, inflating and wiring a ChannelViewHolder
 * only when no recycled view is given.
 */
package com.ss.android.essay.base.channel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.adapter.ChannelViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChannelItem {
    public long id;
    public ChannelInfo info;

    public ChannelItem(ChannelInfo channelInfo) {
        this.info = channelInfo;
        this.id = (long) channelInfo.id;
    }

    /**
     * Null entries are skipped, so the result can be shorter than the collection. The list is
     * typed as Object to match ChannelAdapter.replaceItems.
     */
    public static List<Object> wrapAll(Collection<ChannelInfo> collection) {
        List<Object> arrayList = new ArrayList<>(collection.size());
        for (ChannelInfo channelInfo : collection) {
            if (channelInfo != null) {
                arrayList.add(new ChannelItem(channelInfo));
            }
        }
        return arrayList;
    }

    /**
     * A recycled view must carry a ChannelViewHolder tag. On every call it is rebound to this
     * item's info.
     */
    public View createView(Context context, int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.channel_list_item, viewGroup, false);
            ChannelViewHolder channelViewHolder = new ChannelViewHolder(context);
            channelViewHolder.bindViews(view);
            view.setTag(channelViewHolder);
        }
        ((ChannelViewHolder) view.getTag()).bind(this.info);
        return view;
    }
}
