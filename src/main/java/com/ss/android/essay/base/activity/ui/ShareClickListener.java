/*
 * Opens the share dialog for the fragment's activity when share is clicked, reading the activity
 * from ActivityManager2's cache at click time.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.activity.ShareDialogLauncher;

class ShareClickListener implements View.OnClickListener{

    final AbsActivityDetailFragment fragment;

    ShareClickListener(AbsActivityDetailFragment f){
        fragment = f;
    }

    @Override
    public void onClick(View v) {
         ActivityItem actItem = ActivityManager2.getInstance(fragment.activity).getCachedItem(fragment.activityId);
        // No cached activity means no dialog.
        if (actItem != null) {
            MoreActionDialog dialog = new MoreActionDialog(fragment.activity, R.style.more_action_dialog);
            // The simple menu is shown first; then the dialog is passed to a ShareDialogLauncher
            // built for this activity.
            dialog.showSimpleMenu(null);
            ShareDialogLauncher launcher= new ShareDialogLauncher(fragment.getActivity(),actItem,"");
            launcher.showShareDialog(dialog);
        }
    }
}
