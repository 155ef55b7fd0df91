/*
 * Handles the browser's overflow menu. Each item acts on the URL currently shown in the activity's
 * WebView: it opens the URL outside the app, copies it, or reloads the page.
 */
package com.ss.android.sdk.activity;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ss.android.newmedia.R;

class BrowserMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final BrowserActivity activity;

    BrowserMenuItemListener(BrowserActivity this$0) {
        activity = this$0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        WebView webView = activity.getWebView();
        // Without a WebView no item does anything, yet the click is still reported as handled by
        // returning true.
        if (webView != null) {
            int resId = item.getItemId();
            String webviewurl = webView.getUrl();
            if (resId == R.id.openwithbrowser) {
                activity.openUrl(webviewurl);
            } else if (resId == R.id.copylink) {
                activity.copyLink(webviewurl);
            } else if (resId == R.id.refresh) {
                activity.refreshWebView();
            }
        }
        return true;
    }
}
