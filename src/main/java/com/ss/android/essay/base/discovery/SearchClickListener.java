/*
 * Click handler for the search button: logs a click_search event under find_page, then opens
 * SearchActivity from the given fragment.
 */
package com.ss.android.essay.base.discovery;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.search.SearchActivity;

class SearchClickListener implements View.OnClickListener
{
    final DiscoveryFragment2 fragment;

    SearchClickListener(DiscoveryFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Logged before the activity starts, so each click is counted once.
        EventLogger.onEvent(fragment.getActivity(), "find_page", "click_search");

        Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
        fragment.startActivity(intent);
    }
}
