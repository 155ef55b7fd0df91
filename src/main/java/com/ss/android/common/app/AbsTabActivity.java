/*
 * Builds and switches bottom tabs, each backed by one fragment. A subclass calls initTabs after
 * setContentView, passing its TabInfo list. initTabs creates an indicator for each tab through
 * createTabIndicator, reclaims any fragments the fragment manager restored by tag, and shows the
 * starting tab through TabHost.setCurrentTabByTag. The TabHost keeps the tab list and the current
 * tab. Each switch detaches the old fragment, adds or reattaches the new one in a single
 * transaction, flips indicator selection, and then calls onTabChanged.
 */
package com.ss.android.common.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a row of bottom tabs, each showing one fragment. The tab host is the view of
 * getTabHostId(); its android.R.id.tabs child holds the tab indicators and its
 * android.R.id.tabcontent child the fragment of the current tab. Fragments of tabs left are
 * detached, not removed, so they keep their state.
 */
public abstract class AbsTabActivity extends ActivityInterface {

    /**
     * A tab: its tag, title, icon, and the fragment class (with arguments) it shows.
     */
    public static class TabInfo {
        final String tag;
        final int titleRes;
        final int iconRes;
        final Class<?> fragmentClass;
        final Bundle args;
        /**
         * initTabs fills in indicator and fragment. The fragment stays null until the tab is first
         * shown, unless a restored one was found by tag.
         */
        View indicator;
        Fragment fragment;

        public TabInfo(String tag, int titleRes, int iconRes, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * Switches the tabs of the activity by tag.
     */
    public class TabHost {
        private final List<TabInfo> tabs = new ArrayList<TabInfo>();
        private TabInfo currentTab;

        public String getCurrentTabTag() {
            return currentTab != null ? currentTab.tag : null;
        }

        public Fragment getCurrentFragment() {
            return currentTab != null ? currentTab.fragment : null;
        }

        /**
         * Shows the tab with this tag; an unknown tag or the current tab changes nothing.
         */
        public void setCurrentTabByTag(String tag) {
            TabInfo tab = findTab(tag);
            if (tab == null || tab == currentTab) {
                return;
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment oldFragment = null;
            if (currentTab != null) {
                oldFragment = currentTab.fragment;
                if (oldFragment != null) {
                    ft.detach(oldFragment);
                }
                currentTab.indicator.setSelected(false);
            }
            // On the first visit the fragment is created from its class name and args and added
            // under the tab's tag, the same tag initTabs looks up after a restore. Later visits
            // only reattach it, so it keeps its state.
            if (tab.fragment == null) {
                tab.fragment = Fragment.instantiate(AbsTabActivity.this, tab.fragmentClass.getName(), tab.args);
                ft.add(android.R.id.tabcontent, tab.fragment, tab.tag);
            } else {
                ft.attach(tab.fragment);
            }
            // commitAllowingStateLoss lets a switch happen after onSaveInstanceState without
            // throwing. executePendingTransactions runs the transaction at once, so the fragment
            // is attached before onTabChanged receives it.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
            tab.indicator.setSelected(true);
            currentTab = tab;
            onTabChanged(tab.tag, tab.fragment, oldFragment);
        }

        TabInfo findTab(String tag) {
            for (TabInfo tab : tabs) {
                // tab.tag is the receiver of equals, so every TabInfo needs a non-null tag. A null
                // lookup tag simply matches nothing.
                if (tab.tag.equals(tag)) {
                    return tab;
                }
            }
            return null;
        }
    }

    protected TabHost tabHost;
    protected LayoutInflater inflater;
    /**
     * Parent of the tab indicators.
     */
    protected ViewGroup tabContainer;
    /**
     * Tab to show once the activity is resumed; the subclass sets and clears it.
     */
    protected String pendingTabName;

    /**
     * Id of the view that holds the tab indicators (android.R.id.tabs) and the tab content
     * (android.R.id.tabcontent).
     */
    public abstract int getTabHostId();

    /**
     * Makes the indicator view of a tab, to be added to tabContainer.
     */
    protected abstract View createTabIndicator(String tag, int titleRes, int iconRes);

    /**
     * Called after the tab with this tag has been shown; oldFragment is that of the tab left, or
     * null for the first tab.
     */
    protected void onTabChanged(String tag, Fragment fragment, Fragment oldFragment) {
    }

    /**
     * Sets up the tabs after setContentView and shows the tab with this tag, or the first tab
     * when it is null or unknown. Tab fragments restored by the fragment manager are reused and
     * detached.
     */
    protected void initTabs(String currentTag, List<TabInfo> tabInfos) {
        inflater = LayoutInflater.from(this);
        View hostView = findViewById(getTabHostId());
        tabContainer = (ViewGroup) hostView.findViewById(android.R.id.tabs);
        tabHost = new TabHost();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (TabInfo tab : tabInfos) {
            tab.indicator = createTabIndicator(tab.tag, tab.titleRes, tab.iconRes);
            tabContainer.addView(tab.indicator);
            // After a configuration change, the fragment manager has already recreated the tab
            // fragments. Finding them by tag reuses them instead of adding duplicates, and
            // detaching them all here means only the chosen tab gets attached below.
            tab.fragment = fm.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                ft.detach(tab.fragment);
            }
            tabHost.tabs.add(tab);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        // An empty list still commits the empty transaction and then leaves tabHost with no
        // current tab.
        if (tabInfos.isEmpty()) {
            return;
        }
        // Example: with tabs "home" and "me", a currentTag of null or "video" is not found, so
        // "home" is shown.
        if (tabHost.findTab(currentTag) == null) {
            currentTag = tabInfos.get(0).tag;
        }
        tabHost.setCurrentTabByTag(currentTag);
    }

    /**
     * The indicator view of the tab with this tag, or null.
     */
    protected View getTabView(String tag) {
        // Returns null before initTabs has created tabHost.
        TabInfo tab = tabHost != null ? tabHost.findTab(tag) : null;
        return tab != null ? tab.indicator : null;
    }
}
