/*
 * Click listener that opens PMBlockActivity from the settings fragment; SettingFragment attaches
 * it only for a logged-in user and otherwise hides that row.
 */
package com.ss.android.essay.base.settings.ui;

import android.content.Intent;
import android.view.View;

import com.ss.android.essay.base.pm.ui.PMBlockActivity;

/*package*/ class PMBlockClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    PMBlockClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(),
                PMBlockActivity.class);
        fragment.startActivity(intent);
    }
}
