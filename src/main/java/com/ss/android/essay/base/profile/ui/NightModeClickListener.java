/*
 * Toggles night mode from the own-profile screen. It reads the current mode, reports an on or off
 * event through the fragment, and restarts the activity with the opposite mode.
 */
package com.ss.android.essay.base.profile.ui;

import android.view.View;

import com.ss.android.essay.base.app.AppData;

class NightModeClickListener
    implements View.OnClickListener
{
    final MyProfileFragment fragment;

    NightModeClickListener(MyProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // With no attached activity there is nothing to restart, so the click is ignored.
        if (fragment.getActivity() == null)
            return;
        boolean flag = AppData.initAdSdkIfNeeded().isNightMode();
        boolean flag1;
        // flag1 is the new mode, the inverse of the current one. For example, day mode (false)
        // gives true and reports night_mode_on.
        if (!flag)
            flag1 = true;
        else
            flag1 = false;
        if (flag1)
            fragment.reportEvent("night_mode_on");
        else
            fragment.reportEvent("night_mode_off");
        fragment.appData.restartWithIntent(fragment.getActivity(), flag1);
    }
}
