/*
 * Handles the search button: it always logs confirm_search. It then either shows a refresh hint
 * while the error layout is visible, or passes the trimmed input to performSearch.
 */
package com.ss.android.essay.base.search;

import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

class SearchClickListener implements View.OnClickListener {

	final SearchActivity activity;
	
	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.trackEvent("confirm_search");
		if (activity.errorLayout.getVisibility() == View.VISIBLE) {
			ViewUtils.showToast(activity, R.string.please_refresh);
		} else {
			String keyword = activity.searchInput.getText().toString().trim();
			activity.performSearch(keyword);
		}
	}	
	
}
