/*
 * Routes toolbar clicks by view id to BrowserSettingsFragment: refresh, share, open or close the
 * font-size bar, choose one of three sizes, or retry a failed load. Other ids are ignored.
 */
package com.ss.android.essay.base.web;

import android.view.View;

import com.ss.android.essay.base.R;

class ToolbarClickListener implements View.OnClickListener {
	
	final BrowserSettingsFragment fragment;
	
	ToolbarClickListener(BrowserSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}
	
    @Override
	public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_refresh) {
            fragment.refresh();
        } else if (id == R.id.ibtn_share) {
            fragment.shareArticle();
        } else if (id == R.id.ibtn_font) {
            // The font button only opens the bar; the done button closes it.
            fragment.showFontSizeBar(true);
        } else if (id == R.id.btn_done) {
            fragment.showFontSizeBar(false);
        } else if (id == R.id.btn_small) {
            fragment.selectSmallFont();
        } else if (id == R.id.btn_middle) {
            fragment.selectStandardFont();
        } else if (id == R.id.btn_large) {
            fragment.selectLargeFont();
        } else if (id == R.id.ibtn_retry) {
            fragment.retryLoad();
        }
    }

}
