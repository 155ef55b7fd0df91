package com.ss.android.essay.base.followfans.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class RecommendFollowingActivity extends BaseTitleBarActivity {

    @Override
    protected int getLayoutResId() {
        // Keeps the base layout, which must hold R.id.fragment_container.
        return super.getLayoutResId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText(R.string.recommend_following);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The list fragment is added in initViews; the title is set separately in onCreate.
        RecommendFollowFragment fragment = new RecommendFollowFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

    }
}
