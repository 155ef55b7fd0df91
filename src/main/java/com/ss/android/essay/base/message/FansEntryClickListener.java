package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.sdk.app.SpipeDataManager;

/**
 * The fans entry needs a login. Otherwise it opens the login page instead of the fans page.
 */
class FansEntryClickListener implements View.OnClickListener {

    final MessageTabFragment.MessageHeaderView header;

    FansEntryClickListener(MessageTabFragment.MessageHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        SpipeDataManager manager = SpipeDataManager.getInstance();
        if (manager.isLogin()) {
            this.header.fragment.openFansPage();
        } else {
            this.header.fragment.openLogin();
        }
    }
}
