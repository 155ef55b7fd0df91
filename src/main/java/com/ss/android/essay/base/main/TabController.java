/*
 * Declares what tab content must answer: being shown or hidden, scrolling to top, and giving its
 * tag.
 */
package com.ss.android.essay.base.main;

public interface TabController {

    public void onTabShown();

    public void onTabHidden();

    public void scrollToTop();

    public String getTabTag();

}
