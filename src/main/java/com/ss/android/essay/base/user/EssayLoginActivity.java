/*
 * Shows the login screen. It copies launch options from the intent, puts a fragment from AppConfig
 * in the layout's container, and logs entry and back-press events. The intent decides whether the
 * fragment gets the first-authorization check flag and whether swipe-back is allowed.
 */
package com.ss.android.essay.base.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.essay.base.R;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class EssayLoginActivity extends BaseTitleBarActivity {

    private boolean useAnim = false;
    private boolean useSwipe = false;

    @Override
    protected void initViews() {
        boolean hasPermission = false;
        String tip = "";

        Intent intent = this.getIntent();
        if (null != intent) {
            // Each extra falls back to false, and tip stays empty, when no intent is present.
            hasPermission = intent.getBooleanExtra("check_first_auth", false);
            useAnim = intent.getBooleanExtra("use_anim", false);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            // getStringExtra yields null when the extra is missing, and that null is then passed
            // on to the fragment.
            tip = intent.getStringExtra("tip");
        }

        // The extras are read before this call, so the fields already hold their intent values
        // during the base setup.
        super.initViews();

        titleView.setText(R.string.ss_login_title);

        AppConfig appConfig = AppConfig.getInstance();
        Fragment fragment = appConfig.createFragment();
        Bundle bundle = new Bundle();
        if (hasPermission) {
            // The key is only set when true, so otherwise the fragment finds no such key at all.
            bundle.putBoolean("check_first_auth",true);
        }
        bundle.putString("tip", tip);
        fragment.setArguments(bundle);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Replace drops any fragment already in the container, and the tag lets it be found later.
        transaction.replace(R.id.fragment_container, fragment, "login_fragment");
        transaction.commit();

        EventLogger.onEvent(this, "login", "auth_enter");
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
        EventLogger.onEvent(this, "login", "back");
        // This check stops a second back press from finishing again or starting another relaunch.
        if (!isFinishing()) {
            // When this is the only activity in the task, relaunch the app's entry screen after closing.
            Intent startIntent = null;
            if (isTaskRoot()) {
                startIntent = PackageUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (startIntent != null) {
                startActivity(startIntent);
            }
        }
    }

}
