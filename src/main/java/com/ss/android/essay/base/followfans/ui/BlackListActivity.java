package com.ss.android.essay.base.followfans.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class BlackListActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText(R.string.title_fragment_blacklist);

        BlackListFragment blackListFragment = new BlackListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, including one restored after
        // recreation, so only one list shows.
        fragmentTransaction.replace(R.id.fragment_container, blackListFragment);
        fragmentTransaction.commit();
    }
}
