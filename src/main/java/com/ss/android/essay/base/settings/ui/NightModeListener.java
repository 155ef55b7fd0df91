/*
 * Night-mode checkbox listener that stores the choice, marks settings changed, restarts through
 * appConfig with the new mode and then finishes the current activity.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

/*package*/ class NightModeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;
    NightModeListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.appConfig.setNightMode(isChecked);
        fragment.settingsChanged = true;
        fragment.appConfig.restartWithIntent(fragment.activity, isChecked);
        fragment.getActivity().finish();
    }
}
