/*
 * Supplies one page of the more-actions grid. It holds its own copy of the given ActionItem list
 * and inflates each cell with the item's icon as background and its label as text. Recycled cells
 * are reused through a ViewHolder kept in the view tag.
 */
package com.ss.android.essay.base.share.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.share.interfaces.channel.ShareChannelType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 适配器，数据实体都是ActionItem
 */
public class ActionGridAdapter
        extends BaseAdapter
{
    private List<ActionItem> items = new ArrayList<ActionItem>();
    private LayoutInflater inflater;

    public ActionGridAdapter(Context context, List<ActionItem> data) {
        inflater = LayoutInflater.from(context);
        // A null or empty list leaves the adapter with zero items; the entries are copied into a
        // new list, so later changes to the caller's list do not reach the grid.
        if ((data != null) && (!data.isEmpty()))
            items.addAll(data);
    }

    /**
     * Returns null for any position outside 0..size-1, for example -1 or size, instead of
     * throwing.
     */
    public ActionItem getItemAt(int position) {
            return (position < 0) || (position >= items.size()) ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions; the list is never modified after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
            if (convertView == null) {
                    convertView = inflater.inflate(R.layout.detail_more_item, null, false);
                    holder = new ViewHolder();
                    holder.iconView = ((ImageView)convertView.findViewById(R.id.icon));
                    holder.labelView = ((TextView)convertView.findViewById(R.id.text));
                    convertView.setTag(holder);
            } else {
                    // A recycled view already carries its holder from the branch above, so no new
                    // view lookups are needed.
                    holder = (ViewHolder)convertView.getTag();
            }
            ActionItem item = items.get(position);
            holder.iconView.setBackgroundResource(item.iconRes);
            holder.labelView.setText(item.labelRes);
            return convertView;
    }

    // 内容持有者，代表每一个背景图片和文字
    private static class ViewHolder
    {
        public ImageView iconView;
        public TextView labelView;
    }

    // 菜单项：图标、文字、平台类型和分享类型
    public static class ActionItem {
        public int labelRes;
        public int iconRes;
        public ShareChannelType shareType;
        /**
         * Checked by ActionItemClickListener: 0 or 1 require isWeixinInstalled, and 2 or 4 require
         * isQqInstalled.
         */
        public int platformType;
    }
}
