package com.ss.android.essay.base.main;

import com.ss.android.essay.base.web.WebBrowserFragment;

/**
 * The web page of the channels the user subscribes to, in the discovery tab. The page's web view
 * is tagged with this class's name, so the JS bridge can tell channels opened from here.
 */
public class SubscribeFragment extends WebBrowserFragment {
}
