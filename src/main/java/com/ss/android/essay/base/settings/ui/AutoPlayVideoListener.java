/*
 * Checkbox listener that hands the new state to SettingFragment.setAutoPlayVideo, which logs it,
 * stores it and marks settings changed.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

/*package*/ class AutoPlayVideoListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;
    AutoPlayVideoListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.setAutoPlayVideo(isChecked);
    }
}
