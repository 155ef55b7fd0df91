/*
 * Forwards each checked change of its switch to the fragment's applyNotifySetting, passing the new
 * state unchanged, with no logging or checks here.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

class FirstToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;

    FirstToggleListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        this.fragment.applyNotifySetting(checked);
    }
}
