/*
 * Click listener that opens SimpleBrowserActivity on a fixed user-agreement page address written
 * in the code, with the setting_user_license string as the title.
 */
package com.ss.android.essay.base.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

/*package*/ class UserLicenseClickListener implements View.OnClickListener {
    final SettingFragment fragment;
    UserLicenseClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
    	FragmentActivity context = fragment.getActivity();
        // With no attached activity there is no context to start from, so the click is ignored.
        if (context != null) {
            Intent intent = new Intent(context, SimpleBrowserActivity.class);
            intent.setData(Uri.parse("http://cdn.example/static/essay/jokeCommunityUserAgreement.html"));
            intent.putExtra("title", fragment.getString(R.string.setting_user_license));

            fragment.startActivity(intent);
        }
    }
}
