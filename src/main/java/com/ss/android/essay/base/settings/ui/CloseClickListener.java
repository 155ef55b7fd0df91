/*
 * Click handler that finishes the activity hosting the given settings fragment, closing the screen
 * it belongs to.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    CloseClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.getActivity().finish();
    }
}
