/*
 * Routes clicks on the back view to the activity's onBackPressed, so web page history is unwound
 * first.
 */
package com.ss.android.essay.base.search;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final SearchActivity activity;
	
	BackClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}	
}
