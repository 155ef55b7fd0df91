/*
 * Stores a checkbox's new checked state through AppConfig.setSelectCheckbox. It passes the
 * application context rather than the activity itself.
 */
package com.ss.android.sdk.activity;

import android.widget.CompoundButton;

import com.ss.android.newmedia.AppConfig;

class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final BaseSplashActivity activity;

    SettingsSwitchListener(BaseSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppConfig.setSelectCheckbox(activity.getApplicationContext(), checked);
    }
}
