/*
 * Click listener that opens SimpleBrowserActivity on the use-help address taken from string
 * resources, titled with the setting_use_help string.
 */
package com.ss.android.essay.base.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

/*package*/ class UseHelpClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    UseHelpClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        Context context = fragment.getActivity();
        // Clicks after the fragment detaches do nothing, since getActivity then returns null.
        if (context != null) {
            Intent intent = new Intent(context, SimpleBrowserActivity.class);
            intent.setData(Uri.parse(context.getString(R.string.url_for_use_help)));
            intent.putExtra("title", fragment.getString(R.string.setting_use_help));
            fragment.startActivity(intent);
        }
    }
}
