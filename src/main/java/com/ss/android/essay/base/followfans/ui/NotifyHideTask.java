/*
 * Runnable posted by showNotify that hides the fragment's notice bar when it runs.
 */
package com.ss.android.essay.base.followfans.ui;

import android.view.View;

class NotifyHideTask implements Runnable {
   final FollowFansFragment2 fragment;
    
    NotifyHideTask(FollowFansFragment2 fragment)
    {
        this.fragment = fragment;
    }
    @Override
    public void run()
    {
        fragment.notifyView.setVisibility(View.GONE);
    }
}
