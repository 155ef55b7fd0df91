/*
 * Activity that hosts the settings screen: it inflates setting_layout, applies the day or night
 * theme from AppConfig, and places one SettingFragment in its root container.
 */
package com.ss.android.essay.base.settings.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.essay.base.R;
import com.ss.android.newmedia.AppConfig;

public class SettingActivity extends ActivityInterface {

    @Override
    public int getTitleBarColor() {
        // getInstance may return null here; in that case the day colour is used.
        AppConfig appConfig = AppConfig.getInstance();
        if (appConfig != null && appConfig.isNightMode()) {
            return getResources().getColor(R.color.title_bar_bg_night);
        }
        return getResources().getColor(R.color.title_bar_bg_day);
    }

    @Override
    public int getRootViewId() {
        return R.id.root;
    }

    /**
     * On a first start adds SettingFragment under the tag "setting_fragment" to R.id.root, the
     * same container getRootViewId returns; a recreated activity keeps the restored one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // The night-mode flag picks the theme once per creation, so a mode change needs a rebuilt
        // activity, which NightModeListener gets by restarting.
        applyTheme(null, AppConfig.getInstance().isNightMode());
        if (savedInstanceState == null) {
            SettingFragment settingFragment = new SettingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.root, settingFragment, "setting_fragment");
            ft.commit();
        }
    }

}
