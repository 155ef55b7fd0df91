/*
 * Popup handler for the base fragment that maps action ids 1 and 2 to digg and bury via
 * onRefreshState, 3 to initViews and 4 to onPrepare; any other id is ignored and nothing is
 * logged.
 */
package com.ss.android.essay.base.message;

import com.ss.android.common.panel.ItemPanel;

class PopupMenuItemListener implements ItemPanel.OnItemClickListener {

    final BaseMessageListFragment fragment;

    PopupMenuItemListener(BaseMessageListFragment baseMessageListFragment) {
        fragment = baseMessageListFragment;
    }

    @Override
    public void onItemClick(ItemPanel actionPopup, int position, int actionId) {
        if (actionId == 1) {
            fragment.onRefreshState(true);
        } else if (actionId == 2) {
            fragment.onRefreshState(false);
        } else if (actionId == 3) {
            fragment.initViews();
        } else if (actionId == 4) {
            fragment.onPrepare();
        }
    }

}
