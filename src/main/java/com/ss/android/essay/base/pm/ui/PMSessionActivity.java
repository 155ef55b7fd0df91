/*
 * Hosts one conversation screen. It reads the other user's id, name and avatar from the intent,
 * shows the name as the title, and puts a PMSessionFragment with those values into
 * fragment_container. The right title button shows a day or night "more" icon, set both here and
 * in applyTheme, and its clicks go to the fragment's extra actions through
 * SessionMoreClickListener.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class PMSessionActivity extends BaseTitleBarActivity {

    @Override
    public int getRootViewId() {
        return -1;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.main_bg_night;
    }
    
    @Override
    protected int getDefaultBackgroundColor() {
        return R.color.main_bg;
    }
    
    @Override
    protected void applyTheme() {
        super.applyTheme();
        int drawableId;
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            drawableId = R.drawable.more_action_night;
        } else {
            drawableId = R.drawable.more_action;
        }
        ViewUtils.setRightDrawable(rightText, drawableId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the intent carries no user_id.
        long userId = intent.getLongExtra("user_id", 0);
        String name = intent.getStringExtra("user_name");
        String avatarUrl = intent.getStringExtra("user_avatar_url");
        titleView.setText(name);
        rightText.setVisibility(View.VISIBLE);
        
        int drawableId;
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            drawableId = R.drawable.more_action_night;
        } else {
            drawableId = R.drawable.more_action;
        }
        
        ViewUtils.setRightDrawable(rightText, drawableId);
        
        PMSessionFragment sessionFragment = new PMSessionFragment();
        Bundle bundle = new Bundle();
        // The fragment reads the user id under the key session_id, not user_id.
        bundle.putLong("session_id", userId);
        bundle.putString("user_name", name);
        bundle.putString("user_avatar_url", avatarUrl);
        sessionFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, including after the activity is recreated.
        ft.replace(R.id.fragment_container, sessionFragment);
        ft.commit();

        // The listener keeps this fragment instance, the one just committed.
        rightText.setOnClickListener(new SessionMoreClickListener(this, sessionFragment));
    }
}
