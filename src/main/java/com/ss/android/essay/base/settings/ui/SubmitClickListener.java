/*
 * Click handler that calls the fragment's saveHost, the same call SubmitEditorActionListener makes
 * for its keyboard actions.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    SubmitClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.saveHost();
    }
}
