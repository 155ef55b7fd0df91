/*
 * Routes title bar taps by view id: back goes to the activity's back handling, publish goes to its
 * login check, and other ids are ignored.
 */
package com.ss.android.essay.base.channel.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class ChannelActivityClickListener implements View.OnClickListener {
    final ChannelActivity activity;

    ChannelActivityClickListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.back == i) {
            this.activity.onBackPressed();
        } else if (R.id.publish == i) {
            this.activity.checkLoginAndPublish();
        }
    }
}
