/*
 * Dispatches the browser's toolbar clicks by view id. The right text opens a popup menu, back acts
 * like the system back key, and close goes through onBackClick.
 */
package com.ss.android.sdk.activity;

import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import com.ss.android.newmedia.R;

class BrowserToolbarClickListener implements View.OnClickListener {

	final BrowserActivity activity;

    BrowserToolbarClickListener(BrowserActivity this$0) {
        activity = this$0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.right_text) {
            // Any error while building or showing the menu is swallowed, so the click then does
            // nothing.
            try {
                PopupMenu popupMenu = new PopupMenu(activity, activity.rightText);
                popupMenu.inflate(R.menu.browser_more);
                popupMenu.setOnMenuItemClickListener(activity.menuItemClickListener);
                Menu menu = popupMenu.getMenu();
                // Each OperationButton item is passed to hideMenuItem, and the menu appears only
                // if at least one item is still visible.
                activity.hideMenuItem(menu, BrowserActivity.OperationButton.refresh.resId);
                activity.hideMenuItem(menu, BrowserActivity.OperationButton.copylink.resId);
                activity.hideMenuItem(menu, BrowserActivity.OperationButton.openwithbrowser.resId);
                if (menu.hasVisibleItems()) {
                    popupMenu.show();
                }
            } catch (Throwable throwable) {
            }
        } else if (id == R.id.back) {
            activity.onBackPressed();
        } else if (id == R.id.close_all_webpage) {
            activity.onBackClick();
        }
    }
}
