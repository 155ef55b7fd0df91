/*
 * Hosts a web-based search page, with an input box and buttons above a SearchFragment that loads
 * the search URL and receives keywords through its JS bridge. The small listener classes each hold
 * this activity and reach its package-private fields, so initViews must wire them before any of
 * them fire. errorLayout acts as a shared offline state. It is shown when the network is missing
 * at start or a page load fails, and it is hidden by retry. While it is visible, the search button
 * shows a refresh hint instead of searching.
 */
package com.ss.android.essay.base.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView.OnEditorActionListener;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BrowserFragment;

public class SearchActivity extends ActivityInterface implements BrowserFragment.PageListener {
	
	/**
	 * Package-private so the listener classes in this package can read and change these views.
	 */
	EditText searchInput;
	View inputDeleteView;
	View searchButton;
	SearchFragment searchFragment;
	View errorLayout;
	
	private OnClickListener backClickListener = new BackClickListener(this);	
	private OnEditorActionListener editorActionListener = new EditorActionListener(this);
	private OnClickListener clearClickListener = new ClearClickListener(this);
	private OnClickListener retryClickListener = new RetryClickListener(this);
	private OnClickListener searchClickListener = new SearchClickListener(this);
	private TextWatcher textWatcher = new SearchTextWatcher(this);
	
	/**
	 * An empty keyword is ignored and no network shows a toast. Otherwise the fragment searches
	 * and the soft keyboard is hidden. Both the button and the keyboard action pass trimmed text
	 * here.
	 */
	final void performSearch(String keyword) {
		if (!StringUtils.isEmpty(keyword)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ViewUtils.showToast(SearchActivity.this, R.string.network_unavailable);
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					searchFragment.search(keyword);
				}
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		}
	}

	/** 初始化界面 */
	private void initViews() {
		View backView = findViewById(R.id.back);		
		searchInput = (EditText)findViewById(R.id.search_input);
		inputDeleteView = findViewById(R.id.input_delete);
		errorLayout = findViewById(R.id.error_layout);
		searchButton = findViewById(R.id.search_btn);
		View retryView = findViewById(R.id.error_btn);
		
		backView.setOnClickListener(backClickListener);
		inputDeleteView.setOnClickListener(clearClickListener);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setOnEditorActionListener(editorActionListener);
		retryView.setOnClickListener(retryClickListener);
		searchButton.setOnClickListener(searchClickListener);
		
		// Focus plus the visible soft-input mode opens the keyboard as soon as the screen appears.
		searchInput.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		String defaultUrl = "http://api.example/search/essay/";
		// Offline at start, the error layout is shown and a null URL is handed to the fragment;
		// retry loads the page later.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			errorLayout.setVisibility(View.VISIBLE);
			defaultUrl = null;			
		}
		
		String tag = "search_fragment";
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(tag);
		// A fragment kept under this tag after recreation is reused rather than adding a second
		// one. In both branches setListener points it at this activity instance, so page callbacks
		// reach the live activity.
		if (f == null) {
			searchFragment = new SearchFragment();
			searchFragment.setListener(this);
			Bundle args = new Bundle(1);
			args.putString("bundle_url", defaultUrl);
			args.putBoolean("bundle_use_day_night", true);
			searchFragment.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragment_container, searchFragment, tag);
			ft.commit();
		} else {
			// 恢复已存在的搜索页
			searchFragment = (SearchFragment) f;
			searchFragment.setListener(this);
		}
	}

	@Override
	public void onPageStart() {
		Logger.d("SearchActivity", "page load start");
	}

	@Override
	public void onError(int code) {
		Logger.d("SearchActivity", "page load error : " + code);
		// A load error reveals the error layout, which also blocks the search button until retry
		// hides it.
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	protected void trackEvent(String label) {
    	EventLogger.onEvent(this, "search_page", label);
    }

	@Override
	public void onPageFinish() {
		Logger.d("SearchActivity", "page load finished");
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the web page history. Only when the fragment has none left is
		// back_out logged and the activity closed.
		if (!searchFragment.handleBackPressed()) {
			trackEvent("back_out");
			super.onBackPressed();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The layout must be set before initViews, which looks its views up by id.
		setContentView(R.layout.search_layout);
		
		trackEvent("enter");
		initViews();
	}	

}
