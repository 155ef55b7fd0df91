/*
 * Checkbox listener that stores the notify checkbox state through appConfig.setHasNewDongtai and
 * marks settings changed, so onStop saves it.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

/*package*/ class NotifyListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;
    NotifyListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.appConfig.setHasNewDongtai(isChecked);
        fragment.settingsChanged = true;
    }
}
