/*
 * Opens BlackListActivity when its view is clicked. The session list activity it holds serves only
 * as the intent's context and as the activity that starts it.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.followfans.ui.BlackListActivity;

class PMSessionBlacklistOpener implements View.OnClickListener {
    final PMSessionListActivity activity;

    PMSessionBlacklistOpener(PMSessionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent blackList = new Intent(activity, BlackListActivity.class);
        activity.startActivity(blackList);
    }
}
