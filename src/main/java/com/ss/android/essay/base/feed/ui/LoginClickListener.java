package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.sdk.activity.LoginActivity;

class LoginClickListener implements View.OnClickListener {

    final DongtaiFragment host;

    LoginClickListener(DongtaiFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.getActivity(), LoginActivity.class);
        // Opens the login screen with no login check; the login tip that holds this button is
        // shown only when logged out.
        host.startActivity(intent);
    }
}
