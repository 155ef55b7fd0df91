/*
 * Click handler that calls onPrimaryAction on the fragment's clearCacheTask, read at click time
 * rather than captured at construction.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    PrimaryActionClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.clearCacheTask.onPrimaryAction();
    }
}
