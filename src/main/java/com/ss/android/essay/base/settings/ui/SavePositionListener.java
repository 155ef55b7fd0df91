/*
 * Checkbox listener that hands the new state to SettingFragment.setSavePosition, which stores the
 * list-position preference and marks settings changed.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

/*package*/ class SavePositionListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;
    SavePositionListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.setSavePosition(isChecked);
    }
}
