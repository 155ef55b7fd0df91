/*
 * Shows the fragment from AppConfig.createFragment in the shared fragment layout and passes it the
 * tip and an optional check_first_auth flag from the launching intent. Entering logs an auth_enter
 * event, and each back press logs a back event before closing; a task-root instance reopens the
 * app's launch activity.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;

/**
 * 以LoginFragment为内容的Activity
 *
 */
public class BindActivity extends BaseTitleBarActivity {

    private boolean useAnim = false;
    private boolean useSwipe = false;

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        boolean checkFirstAuth = false;
        // The empty default applies only when there is no intent; an intent without a "tip" extra
        // gives null, which is passed on unchanged.
        String tip = "";
        if (intent != null) {
            checkFirstAuth = intent.getBooleanExtra("check_first_auth", false);
            useAnim = intent.getBooleanExtra("use_anim", false);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            tip = intent.getStringExtra("tip");
        }
        super.initViews();
        titleView.setText(R.string.ss_bind_title);
        
        Fragment fragment = AppConfig.getInstance().createFragment();
        Bundle args = new Bundle();
        // The flag is written only when true, so otherwise the fragment finds the key absent.
        if (checkFirstAuth) {
            args.putBoolean("check_first_auth", true);
        }
        args.putString("tip", tip);
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "login_fragment");
        ft.commit();
        EventLogger.onEvent(this, "xiangping", "auth_enter");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    protected int getTitleBarMode() {
        return 2;
    }

    @Override
    protected boolean canSwipeBack() {
        return useSwipe;
    }

    @Override
    public void onBackPressed() {
        // Logged on every press, including presses made while the activity is already finishing.
        EventLogger.onEvent(this, "login_register", "back");
        if (!isFinishing()) {
            Intent intent = null;
            // Taken before finish while this is still the task root, so backing out of the last
            // screen reopens the app's entry screen.
            if (isTaskRoot()) {
                intent = PackageUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
