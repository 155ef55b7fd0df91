/*
 * Web page used as a channel tab: being shown again reloads the web view, while hiding and
 * scroll-to-top do nothing and the tab tag is null.
 */
package com.ss.android.essay.base.main;

import com.ss.android.essay.base.web.WebBrowserFragment;

public class WebTabFragment extends WebBrowserFragment implements TabController {

	@Override
	public void onTabShown() {
		webView.reload();
	}
	
	@Override
	public void onTabHidden() {
		
	}
	
	@Override
	public void scrollToTop() {
		
	}
	
	@Override
	public String getTabTag() {
		return null;
	}
}
