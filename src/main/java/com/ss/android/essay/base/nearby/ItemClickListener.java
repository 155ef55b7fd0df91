package com.ss.android.essay.base.nearby;

import android.view.View;
import android.widget.AdapterView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;

/**
 * Opens the profile page of the tapped nearby user after logging a neighbor/other_profile event.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final NearbyFragment fragment;

    ItemClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventLogger.onEvent(fragment.getActivity(), "neighbor", "other_profile");
        // position indexes fragment.items directly, which is the same list handed to the adapter
        // in onActivityCreated.
        NearbyUser user = fragment.items.get(position);
        OtherHomePageActivity.start(fragment.getActivity(), user.userId, user.screenName, user.avatarUrl, user.description);
    }
}
