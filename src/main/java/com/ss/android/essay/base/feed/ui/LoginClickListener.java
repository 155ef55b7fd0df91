/*
 * Click listener on the moments tab's login button; it opens EssayLoginActivity, started through
 * the host fragment.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.user.EssayLoginActivity;

class LoginClickListener implements View.OnClickListener {

    final DongtaiFragment host;

    LoginClickListener(DongtaiFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.getActivity(), EssayLoginActivity.class);
        host.startActivity(intent);
    }
}
