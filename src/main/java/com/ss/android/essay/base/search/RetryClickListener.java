/*
 * When the network is available, hides the error layout and reloads the search page in the
 * fragment. While offline, a retry click does nothing and the error layout stays as it was.
 */
package com.ss.android.essay.base.search;

import android.view.View;

import com.ss.android.common.util.NetworkUtils;

class RetryClickListener implements View.OnClickListener {

	final SearchActivity activity;
	
	RetryClickListener(SearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (activity.errorLayout.getVisibility() == View.VISIBLE) {
				activity.errorLayout.setVisibility(View.INVISIBLE);
			}
			activity.searchFragment.loadUrl("http://api.example/search/essay/");
		}
	}
	
}
