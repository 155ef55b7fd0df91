/*
 * Shows the fragment built by AppConfig.createAccountFragment inside the shared fragment layout
 * and passes it the animation and swipe flags from the launching intent. A night-mode resource
 * flag picks the title bar mode, the swipe flag decides swipe-back, and a back press on a
 * task-root instance reopens the app's launch activity.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;

public class AccountActivity2 extends BaseTitleBarActivity {
    
    private boolean nightMode2 = false;
    private boolean useAnim = false;
    private boolean useSwipe = false;

    @Override
    protected void initViews() {
        // These fields are set before super.initViews(), so getTitleBarMode and canSwipeBack
        // already return the intended values if the base setup asks for them.
        nightMode2 = getResources().getBoolean(R.bool.account2_allow_night_mode);
        Intent intent = getIntent();
        if (intent != null) {
            useAnim = intent.getBooleanExtra("use_anim", false);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
        }
        super.initViews();
        titleView.setText(R.string.ss_account_title);
        
        Fragment fragment = AppConfig.getInstance().createAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean("use_anim", useAnim);
        args.putBoolean("use_swipe", useSwipe);
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "account_fragment");
        ft.commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    protected int getTitleBarMode() {
        return nightMode2 ? 2 : 1;
    }

    @Override
    protected boolean canSwipeBack() {
        return useSwipe;
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent intent = null;
            // The launch intent is taken while this is still the task root; after finish it is
            // started, so closing the last screen reopens the app's entry screen instead of
            // leaving the task empty.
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
