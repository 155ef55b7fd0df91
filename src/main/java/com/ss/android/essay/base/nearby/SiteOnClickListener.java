package com.ss.android.essay.base.nearby;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.user.EssayLoginActivity;

/**
 * Handles the guide's button. It marks the location as public, then either sends a signed-out user
 * to login or shows the list right away.
 */
class SiteOnClickListener implements View.OnClickListener{
    final NearbyFragment fragment;
    SiteOnClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view) {
        EventLogger.onEvent(fragment.getActivity(), "neighbor", "site_on");
        // Set before the login check, so once login succeeds the onUpdated auth callback finds the
        // location public and shows the list.
        fragment.userSettings.setLocationPublic(true);
        if (!fragment.accountManager.isLogin()) {
            Intent intent = new Intent(fragment.getActivity(), EssayLoginActivity.class);
            fragment.startActivity(intent);
        } else {
            fragment.showList();
        }
    }

}
