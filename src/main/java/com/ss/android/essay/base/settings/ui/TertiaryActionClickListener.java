/*
 * Click handler that calls onTertiaryAction on the fragment's clearCacheTask, read at each click,
 * and adds no checks or logging of its own.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

class TertiaryActionClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    TertiaryActionClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.clearCacheTask.onTertiaryAction();
    }
}
