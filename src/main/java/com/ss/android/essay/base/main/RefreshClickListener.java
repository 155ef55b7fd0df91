/*
 * Click handler for the title bar's refresh view that asks MainTabFragment to refresh its current
 * tab, logging the entry as "refresh_button".
 */
package com.ss.android.essay.base.main;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	
	final MainTabFragment mainTabFragment;
	
	RefreshClickListener(MainTabFragment mainTabFragment) {
		this.mainTabFragment = mainTabFragment;
	}
	
	@Override
	public void onClick(View view) {
		mainTabFragment.refreshCurrentPage("refresh_button");
	}
}
