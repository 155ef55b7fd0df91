/*
 * Shows the conversation list in a PMSessionListFragment. The right title text opens the blacklist
 * through PMSessionBlacklistOpener. Its day or night color is set directly in onCreate and set
 * again in applyTheme when the theme is reapplied.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class PMSessionListActivity extends BaseTitleBarActivity {

    @Override
    protected int getDefaultBackgroundColor() {
        return R.color.white;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.main_bg_night;
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        int id;
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            id = R.color.pm_session_list_title_right_text_night;
        } else {
            id = R.color.pm_session_list_title_right_text_day;
        }

        rightText.setTextColor(getResources().getColor(id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightText.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_fragment_pm);
        rightText.setText(R.string.title_fragment_blacklist);

        boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
        // Picks the background resource from the same night flag that the color overrides use,
        // then applies it to rootView by hand.
        int bgColor = isNightMode ? getNightBackgroundColor() : getDefaultBackgroundColor();

        Resources res = getResources();
        rootView.setBackgroundColor(res.getColor(bgColor));
        int textColorId = isNightMode ? R.color.pm_session_list_title_right_text_night
                : R.color.pm_session_list_title_right_text_day;
        rightText.setTextColor(res.getColor(textColorId));

        rightText.setOnClickListener(new PMSessionBlacklistOpener(this));

        PMSessionListFragment sessionListFragment = new PMSessionListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The list fragment is replaced on every onCreate, so a recreated activity gets a fresh
        // fragment.
        ft.replace(R.id.fragment_container, sessionListFragment);
        ft.commit();

    }
}
