/*
 * Extends the web browser fragment with keyword search through the JS bridge and back navigation
 * through web history.
 */
package com.ss.android.essay.base.search;

import org.json.JSONObject;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.web.WebBrowserFragment;

public class SearchFragment extends WebBrowserFragment {
	
	public void search(String keyword) {
		// With no bridge the keyword is dropped. Otherwise it goes to the page as a joke:search
		// event with a keyword field, and any exception is only printed.
		if (jsBridge != null) {
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("keyword", keyword);
				jsBridge.sendEvent("joke:search", jObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returning true means back was used to step back one page.
	 */
	public boolean handleBackPressed() {
		if (webView.canGoBack()) {
			EventLogger.onEvent(getActivity(), "search_page", "back_webpage");
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

}
