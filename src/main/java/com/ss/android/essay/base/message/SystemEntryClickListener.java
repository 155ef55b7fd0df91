package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.sdk.app.SpipeDataManager;

/**
 * The system entry needs a login. Otherwise it opens the login page instead of system messages.
 */
class SystemEntryClickListener implements View.OnClickListener {

    final MessageTabFragment.MessageHeaderView header;

    SystemEntryClickListener(MessageTabFragment.MessageHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        SpipeDataManager manager = SpipeDataManager.getInstance();
        if (manager.isLogin()) {
            this.header.fragment.openSystemPage();
        } else {
            this.header.fragment.openLogin();
        }
    }
}
