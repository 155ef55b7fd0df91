/*
 * Handles a click on one tab: reports a reselect when that tab is already the pager's page,
 * otherwise marks a click-driven scroll and reports a selection.
 */
package com.ss.android.essay.base.main.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final CategoryTabStrip strip;
    final int position;

    TabClickListener(CategoryTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener even the current tab takes the else branch, setting
        // clickScrolling.
        if (strip.tabClickListener != null && strip.pager.getCurrentItem() == position) {
            strip.tabClickListener.onTabReselected(position);
        } else {
            strip.clickScrolling = true;
            if (strip.tabClickListener != null) {
                strip.tabClickListener.onTabSelected(position);
            }
        }
    }
}
