/*
 * Binds a list of NearbyUser rows to list items, reusing each row's views through a ViewHolder
 * stored in the view tag. Each row shows the avatar, the name with a gender-levelled drawable, a
 * distance and time-ago line, and an optional description. setUsers must be called before the list
 * asks for its count, because users starts as null.
 */
package com.ss.android.essay.base.nearby;

import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Gray filter applied to avatars in night mode.
     */
    private ColorFilter highlightFilter;
    private List<NearbyUser> users;

    public NearbyAdapter(Context context) {
        this.context = context;
        this.highlightFilter = AppData.getGrayColorFilter();
    }

    /**
     * Whole metres below 1000, otherwise whole kilometres with integer division, so 999 gives
     * "999m" and 1500 gives "1km".
     */
    private String formatDistance(int distance) {
        return distance < 1000 ?
                distance + "m"
                : distance / 1000 + "km";
    }

    /**
     * createTime is in seconds and is compared with the current time in seconds; the suffix is
     * chosen by range.
     */
    private String formatTimeAgo(long createTime) {
        String unit;
        long elapsedSeconds = (System.currentTimeMillis() / 1000) - createTime;
        // Anything up to a minute, including a future timestamp with a negative difference, shows
        // the fixed value 1.
        if (elapsedSeconds <= 60) {
            return "1\u5206\u949f\u524d";
        }
        if (elapsedSeconds < 3600) {
            // Integer division truncates before the ceil call, so 150 seconds gives 2.
            return ((int) Math.ceil((double) (elapsedSeconds / 60))) + "\u5206\u949f\u524d";
        }
        if (elapsedSeconds < 86400) {
            unit = "\u5c0f\u65f6\u524d";
            // For example, 7200 seconds becomes 2; 10000 seconds also becomes 2 because the
            // division truncates.
            elapsedSeconds /= 3600;
        } else {
            unit = "\u5929\u524d";
            // For example, 200000 seconds becomes 2.
            elapsedSeconds /= 86400;
        }
        return ((int) Math.ceil((double) elapsedSeconds)) + unit;
    }

    public void setUsers(List<NearbyUser> users) {
        // Null is replaced with an empty list, so getCount and getView never see a null list after
        // this call.
        if (users == null) {
            this.users = new ArrayList<>();
        } else {
            this.users = users;
        }
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the user id.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.nearby_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
            // The night-mode filter is set only when a row is inflated, so a recycled row keeps
            // whatever filter it got at inflation.
            if (AppData.initAdSdkIfNeeded().isNightMode()) {
                viewHolder.avatarView.setColorFilter(this.highlightFilter);
            }
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.locationView = (TextView) view.findViewById(R.id.location_info);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.description);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        NearbyUser nearbyUser = this.users.get(i);
        holder.avatarView.setImageURI(Uri.parse(nearbyUser.avatarUrl));
        holder.nameView.setText(nearbyUser.screenName);
        // Index 2 of the compound drawables is the right-hand drawable; its level is set to the
        // gender code, so the layout must supply a right drawable or this line throws.
        holder.nameView.getCompoundDrawables()[2].setLevel(nearbyUser.gender);
        String formatDistance = formatDistance(nearbyUser.distance);
        String formatTimeAgo = formatTimeAgo(nearbyUser.lastUpdate);
        holder.locationView.setText(this.context.getString(R.string.location_info, new Object[]{formatDistance, formatTimeAgo}));
        // A description that is null, empty or only whitespace hides the view, so a recycled row
        // never shows an earlier user's text.
        if (nearbyUser.description == null || StringUtils.isEmpty(nearbyUser.description.trim())) {
            holder.descriptionView.setVisibility(8);
        } else {
            holder.descriptionView.setVisibility(0);
            holder.descriptionView.setText(nearbyUser.description);
        }
        return view;
    }

    class ViewHolder {
        SimpleDraweeView avatarView;
        TextView descriptionView;
        TextView locationView;
        TextView nameView;
    }
}
