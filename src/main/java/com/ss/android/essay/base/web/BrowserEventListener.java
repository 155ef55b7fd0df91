/*
 * Callbacks for item state and login state changes, implemented by WebBrowserFragment.
 */
package com.ss.android.essay.base.web;

public interface BrowserEventListener {
    void onItemStateChanged(String type, int id);
    void onItemStateChanged(String type, long id, int count);
    void onUserStateChanged(boolean loggedIn);
}
