/*
 * Hosts the mobile-account screens in one fragment container. initViews picks the first screen
 * from the flow_type extra: 1 gives RegisterFragment with a logged event, 2 gives
 * MobileLoginFragment with the device phone number as "mobile", 3 gives ChangePasswordFragment and
 * 4 gives BindMobileFragment. Any other value finishes the activity. Back pops stacked screens
 * before finishing.
 */
package com.ss.android.essay.base.mobile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.PhoneUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.login.BindMobileFragment;
import com.ss.android.essay.base.mobile.login.ChangePasswordFragment;
import com.ss.android.essay.base.mobile.login.MobileLoginFragment;
import com.ss.android.essay.base.mobile.login.RegisterFragment;
import com.ss.android.essay.base.mobile.navigation.ActivityFinisher;
import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class MobileActivity extends BaseTitleBarActivity {
    private void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    public void showFragment(Fragment paramFragment) {
        switchFragment(paramFragment, false);
    }

    /**
     * With no fragment list yet, the fragment is added without a back-stack entry, so back on that
     * first screen finishes the activity. With paramBoolean set and entries present, the top entry
     * is popped and paramFragment is not used. Otherwise the fragment replaces the container with
     * slide animations and a back-stack entry.
     */
    public void switchFragment(Fragment paramFragment, boolean paramBoolean) {
        if (getSupportFragmentManager().getFragments() == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, paramFragment).commitAllowingStateLoss();
        }else if((paramBoolean) && (getSupportFragmentManager().getBackStackEntryCount() > 0)){
            popFragment();
        }else{
            FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
            localFragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            localFragmentTransaction.replace(R.id.fragment_container, paramFragment);
            localFragmentTransaction.addToBackStack(null);
            localFragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        getWindow().setSoftInputMode(16);
        // A missing flow_type defaults to 2, the login screen.
        int flowType = getIntent().getIntExtra("flow_type", 2);
        Fragment fragment = null;
        String str = null;
        TelephonyManager tm = null;
        // A failure or a null result when getting the telephony service leaves the number empty.
        // Only flow 2 uses the number.
        try {
            tm = (TelephonyManager) getSystemService("phone");
        } catch (Exception localException) {
        }
        if (tm == null) {
            str = "";
        } else{
            str = PhoneUtils.getPhoneNumber(tm);
        }

        if (flowType == 1) {
            EventLogger.onEvent(this, "login_register", "mobile_register_enter");
            fragment = new RegisterFragment();
        } else if (flowType == 2) {
            fragment = FragmentBuilder.newBuilder(MobileLoginFragment.class).putString("mobile", str).build();
        } else if (flowType == 3) {
            fragment = new ChangePasswordFragment();
        } else if (flowType == 4) {
            fragment = new BindMobileFragment();
        } else {
            finish();
        }

        if (fragment != null) {
            showFragment(fragment);
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.mobile_activity;
    }

    @Override
    public void onBackPressed() {
        // With no back-stack entries the first screen is showing, so back finishes through
        // ActivityFinisher. Otherwise it steps back one screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ActivityFinisher.finishActivity(this, true, true);
        } else {
            popFragment();
        }
    }
}
