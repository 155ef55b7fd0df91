/*
 * Opens ActivityDetailActivity for the tapped row of ActivityListFragment.
 */
package com.ss.android.essay.base.activity.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ss.android.essay.base.activity.model.ActivityItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
    ItemClickListener(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.fragment.getActivity(), ActivityDetailActivity.class);
        // The position counts header rows, so they are subtracted to index items; with one header,
        // position 3 opens items[2]. The item's remoteId goes in the activity_id extra.
        ActivityItem item = (ActivityItem)this.fragment.items.get(position - this.fragment.listView.getHeaderViewsCount());
        intent.putExtra("activity_id", item.remoteId);
        this.fragment.startActivity(intent);
    }

    final ActivityListFragment fragment;
}
