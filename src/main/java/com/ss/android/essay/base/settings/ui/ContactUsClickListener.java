/*
 * Opens the contact page in the in-app browser activity when clicked, passing the page address as
 * the intent data and the localized contact-us title as an extra.
 */
package com.ss.android.essay.base.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

class ContactUsClickListener implements View.OnClickListener {
    final SettingFragment fragment;

    ContactUsClickListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = this.fragment.getActivity();
        // A detached fragment has no activity, and the click is then ignored rather than building
        // an intent without a context.
        if (activity != null) {
            Intent intent = new Intent(activity, SimpleBrowserActivity.class);
            intent.setData(Uri.parse("http://www.joke-community.example/contact/"));
            intent.putExtra("title", this.fragment.getString(R.string.setting_contact_us));
            this.fragment.startActivity(intent);
        }
    }
}
