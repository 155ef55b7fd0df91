package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.sdk.app.SpipeDataManager;

/**
 * The comment entry needs a login. Otherwise it opens the login page instead of the comment list.
 */
class UgcEntryClickListener implements View.OnClickListener {

    final MessageTabFragment.MessageHeaderView header;

    UgcEntryClickListener(MessageTabFragment.MessageHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        SpipeDataManager manager = SpipeDataManager.getInstance();
        if (manager.isLogin()) {
            this.header.fragment.openCommentPage();
        } else {
            this.header.fragment.openLogin();
        }
    }
}
