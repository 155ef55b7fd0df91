/*
 * Opens the publish screen for the fragment's activity when join is clicked, looking the activity
 * up in ActivityManager2's cache at click time.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;

class JoinClickListener implements View.OnClickListener {

    final AbsActivityDetailFragment fragment;

    JoinClickListener(AbsActivityDetailFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        ActivityItem item = ActivityManager2.getInstance(fragment.activity).getCachedItem(fragment.activityId);
        // With nothing cached for the id, the click does nothing.
        if (item != null) {
            UgcPublishEssayActivity.launchWithActivity(fragment.activity, item.remoteId, null);
        }
    }
}
