/*
 * Stores a checkbox's new checked state through AppConfig.setSelectCheckbox using the application
 * context. Its behavior is identical to SettingsSwitchListener.
 */
package com.ss.android.sdk.activity;

import android.widget.CompoundButton;

import com.ss.android.newmedia.AppConfig;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BaseSplashActivity activity;

    SwitchCheckListener(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppConfig.setSelectCheckbox(activity.getApplicationContext(), checked);
    }
}
