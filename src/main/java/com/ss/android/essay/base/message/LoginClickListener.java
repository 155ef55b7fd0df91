/*
 * Click handler that logs login_button and opens EssayLoginActivity, adding a check_first_auth
 * extra set to true when the fragment's canLoadMore returns true.
 */
package com.ss.android.essay.base.message;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.essay.base.user.EssayLoginActivity;

class LoginClickListener implements View.OnClickListener {

    final BaseMessageListFragment fragment;

    LoginClickListener(BaseMessageListFragment baseMessageListFragment) {
        fragment = baseMessageListFragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity context = fragment.getActivity();
        // Returns early when detached, because the Intent is built against the activity.
        if (context == null) {
            return;
        }
        fragment.logEvent("login_button");
        Intent intent = new Intent(context, EssayLoginActivity.class);
        if (fragment.canLoadMore()) {
            intent.putExtra("check_first_auth", true);
        }
        fragment.startActivity(intent);
    }
}
