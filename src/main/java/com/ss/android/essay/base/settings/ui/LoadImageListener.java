/*
 * Radio group listener that turns the checked image-loading button into a stored preference code
 * and marks the fragment's settings as changed for saving in onStop.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/*package*/ class LoadImageListener implements RadioGroup.OnCheckedChangeListener {
    final SettingFragment fragment;
    final RadioButton rbLoadImageAlways;
    final RadioButton rbLoadImageWifi;
    final RadioButton rbLoadImageNever;
    LoadImageListener(SettingFragment fragment,
            RadioButton rbLoadImageAlways, RadioButton rbLoadImageWifi, RadioButton rbLoadImageNever) {
        this.fragment = fragment;
        this.rbLoadImageAlways = rbLoadImageAlways;
        this.rbLoadImageWifi = rbLoadImageWifi;
        this.rbLoadImageNever  =rbLoadImageNever;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
        // Codes are 1 for the always button, 2 for the wifi button and 0 for the never button, the
        // same mapping onCreateView uses to check one at start.
        if (checkedId == rbLoadImageAlways.getId()) {
            fragment.appConfig.setLoadImagePref(1);
        } else if (checkedId == rbLoadImageWifi.getId()) {
            fragment.appConfig.setLoadImagePref(2);
        } else if (checkedId == rbLoadImageNever.getId()) {
            fragment.appConfig.setLoadImagePref(0);
        }
        fragment.settingsChanged = true;
    }
}
