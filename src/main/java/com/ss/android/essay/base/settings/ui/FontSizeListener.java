/*
 * Radio group listener that turns the checked font-size button into a stored preference code and
 * marks the fragment's settings as changed, so onStop saves them.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/*package*/ class FontSizeListener implements RadioGroup.OnCheckedChangeListener {
    final SettingFragment fragment;
    final RadioButton rbFontSizeSmall;
    final RadioButton rbFontSizeMedium;
    final RadioButton rbFontSizeLarge;
    FontSizeListener(SettingFragment fragment,
            RadioButton rbFontSizeSmall, RadioButton rbFontSizeMedium, RadioButton rbFontSizeLarge) {
        this.fragment = fragment;
        this.rbFontSizeSmall = rbFontSizeSmall;
        this.rbFontSizeMedium = rbFontSizeMedium;
        this.rbFontSizeLarge  =rbFontSizeLarge;
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Codes are 1 for the small button, 2 for medium and 3 for large, the same mapping
        // onCreateView uses to pick the initially checked button.
        if (checkedId == rbFontSizeSmall.getId()) {
            fragment.appConfig.setFontSizePref(1);
        } else if (checkedId == rbFontSizeMedium.getId()) {
            fragment.appConfig.setFontSizePref(2);
        } else if (checkedId == rbFontSizeLarge.getId()) {
            fragment.appConfig.setFontSizePref(3);
        }
        // This is set even when the id matches none of the three buttons.
        fragment.settingsChanged = true;
    }
}
