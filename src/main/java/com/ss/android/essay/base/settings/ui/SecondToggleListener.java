/*
 * Forwards its switch's new checked state to the fragment's setLocationVisibility each time it
 * changes, and keeps no state of its own.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

class SecondToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;

    SecondToggleListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        this.fragment.setLocationVisibility(checked);
    }
}
