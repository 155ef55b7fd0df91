/*
 * Click handler that logs a follow_button event and starts the activity described by appData's
 * follow intent.
 */
package com.ss.android.essay.base.message;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

class FollowClickListener implements View.OnClickListener {

    final BaseMessageListFragment fragment;

    FollowClickListener(BaseMessageListFragment baseMessageListFragment) {
        fragment = baseMessageListFragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity context = fragment.getActivity();
        // Does nothing once the fragment is detached, since building the intent needs the activity
        // as its context.
        if (context == null) {
            return;
        }
        fragment.logEvent("follow_button");
        Intent intent = fragment.appData.getFollowIntent(context);
        fragment.startActivity(intent);
    }
}
