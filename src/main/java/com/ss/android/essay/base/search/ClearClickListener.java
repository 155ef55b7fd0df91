/*
 * When the delete view is clicked, logs a clean event and then empties the search input.
 */
package com.ss.android.essay.base.search;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	
	final SearchActivity activity;
	
	ClearClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.trackEvent("clean");
		activity.searchInput.setText("");	
	}
}
