/*
 * Watches SearchActivity's search field and, after every edit, shows or hides the activity's
 * inputDeleteView; a null view is skipped.
 */
package com.ss.android.essay.base.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button only while the search field holds text.
 */
class SearchTextWatcher implements TextWatcher {

	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.inputDeleteView != null) {
			// GONE rather than INVISIBLE also frees the button's space; any character, even a
			// space, counts as text.
			activity.inputDeleteView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
