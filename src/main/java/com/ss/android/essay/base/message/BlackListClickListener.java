package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.sdk.app.SpipeDataManager;

/**
 * The blacklist needs a logged-in account. Otherwise the login page opens instead.
 */
class BlackListClickListener implements View.OnClickListener {

    final MessageTabFragment fragment;

    BlackListClickListener(MessageTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SpipeDataManager manager = SpipeDataManager.getInstance();
        if (manager.isLogin()) {
            fragment.openBlackList();
        } else {
            fragment.openLogin();
        }
    }
}
