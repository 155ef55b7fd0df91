/*
 * Routes popup menu taps by the PanelItem action id assigned in initActions: 1 digg, 2 bury, 3
 * reply through initViews, 4 delete confirmation, 5 report. Digg only votes, while bury and reply
 * log an event first. Id 6, the close item, matches no branch and does nothing.
 */
package com.ss.android.essay.base.message;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.panel.ItemPanel;

class PopupItemClickListener implements ItemPanel.OnItemClickListener {

    final MessageListFragment fragment;

    PopupItemClickListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(ItemPanel popup, int position, int actionId) {
        if (actionId == 1) {
            fragment.onRefreshState(true);
        } else if (actionId == 2) {
            EventLogger.onEvent(fragment.getActivity(), "xiangping", "my_message_bury");
            fragment.onRefreshState(false);
        } else if (actionId == 3) {
            EventLogger.onEvent(fragment.getActivity(), "reply", "my_message");
            fragment.initViews();
        } else if (actionId == 4) {
            fragment.onPrepare();
        } else if (actionId == 5) {
            fragment.reportItem();
        } else if (actionId == 4) {
            fragment.onPrepare();
        }
    }
}
