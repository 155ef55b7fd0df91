/*
 * Switches the first tab's feed between time order (1) and hot order (2) when the matching header
 * button is tapped.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class OrderClickListener implements View.OnClickListener {
    OrderClickListener(NewActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.time_order == id) {
            // Tapping the order already in use does nothing. A switch during a load only shows a
            // busy notice. Otherwise orderType and the button states change, with refreshPending
            // set, before refreshFeed(true) reloads.
            if(this.fragment.orderType != 1) {
                if(!this.fragment.dataLoading) {
                    this.fragment.refreshPending = true;
                    this.fragment.orderType = 1;
                    this.fragment.timeOrderView.setSelected(true);
                    this.fragment.hotOrderView.setSelected(false);
                    this.fragment.refreshFeed(true);
                } else {
                    this.fragment.showNotify(this.fragment.getString(R.string.activity_swith_busy));
                }
            }
        } else if(R.id.hot_order == id && this.fragment.orderType != 2) {
            if(!this.fragment.dataLoading) {
                this.fragment.refreshPending = true;
                this.fragment.orderType = 2;
                this.fragment.timeOrderView.setSelected(false);
                this.fragment.hotOrderView.setSelected(true);
                this.fragment.refreshFeed(true);
            } else {
                this.fragment.showNotify(this.fragment.getString(R.string.activity_swith_busy));
            }
        }

    }

    final NewActivityFragment fragment;
}
