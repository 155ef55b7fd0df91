/*
 * Treats the keyboard's search action as a submit: it logs the event, passes the trimmed input to
 * performSearch and returns true to consume the action. Any other action returns false and is left
 * to default handling.
 */
package com.ss.android.essay.base.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	
	final SearchActivity activity;
	
	EditorActionListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			activity.trackEvent("confirm_search");
			String keyword = v.getText().toString().trim();
			activity.performSearch(keyword);
			return true;
		}
		return false;
	}
	
}
