/*
 * Handles clicks on the two tab views of DiscoveryFragment2, reading the target tab from the view
 * tag set in initViews.
 */
package com.ss.android.essay.base.discovery;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class TabClickListener implements View.OnClickListener
{
    final DiscoveryFragment2 fragment;

    TabClickListener(DiscoveryFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        String tag = (String) view.getTag();

        // Clicking the tab already shown does nothing; otherwise the event for that tab is logged
        // and switchTab runs.
        if (!tag.equals(fragment.currentTag))
        {
            if (DiscoveryFragment2.TAG_HOT.equals(tag))
            {
                EventLogger.onEvent(fragment.getActivity(), "find_page", "click_content");
            }
            else if (DiscoveryFragment2.TAG_SUBSCBRIBE.equals(tag))
            {
                EventLogger.onEvent(fragment.getActivity(), "subscription", "enter");
            }
            fragment.switchTab(tag);
        }
    }
}
