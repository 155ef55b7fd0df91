/*
 * Browser activity that uses BrowserSettingsFragment for its content and themes the close button
 * for day and night. Back logs a close event and finishes. Hiding or showing the title bar also
 * hides or shows the fragment's bottom bar.
 */
package com.ss.android.essay.base.web;

import android.content.res.Configuration;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.BrowserFragment;

public class SimpleBrowserActivity extends BrowserActivity {
    private BrowserSettingsFragment browserFragment = null;

    @Override
    protected void initViews() {
        super.initViews();

        // The base setup may already have finished the activity, and then the close button is left
        // alone.
        if (isFinishing()) {
            return;
        }
        closeButton.setImageResource(R.drawable.ic_closeweb);
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        int resId = nightMode ? R.drawable.ic_closeweb_night : R.drawable.ic_closeweb;
        closeButton.setImageResource(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onBackClick() {
        EventLogger.onEvent(this, "webview", "click_close");
        finish();
    }

    /**
     * A new fragment is returned on each call, but only the first one is kept for the title-bar
     * toggles.
     */
    @Override
    protected BrowserFragment createBrowserFragment() {
        BrowserSettingsFragment ret = new BrowserSettingsFragment();
        if (browserFragment == null) {
            browserFragment = ret;
        }
        return ret;
    }

    @Override
    protected void hideTitleBar() {
        super.hideTitleBar();
        if (browserFragment != null) {
            browserFragment.hideBottomBar();
        }
    }

    @Override
    protected void showTitleBar() {
        super.showTitleBar();
        if (browserFragment != null) {
            browserFragment.showBottomBar();
        }
    }
}
