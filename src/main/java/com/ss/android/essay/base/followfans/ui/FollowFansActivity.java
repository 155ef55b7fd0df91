package com.ss.android.essay.base.followfans.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class FollowFansActivity extends BaseTitleBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.follow_fans_activity_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        // With no intent or no positive user id, the activity closes before any fragment is added.
        if (intent == null) {
            finish();
            return;
        }
        long userId = intent.getLongExtra("user_id", 0);
        if (userId <= 0) {
            finish();
            return;
        }
        // Missing counts and item default to 0.
        int userFollowCount = intent.getIntExtra("user_follow_count", 0);
        int userFansCount = intent.getIntExtra("user_fans_count", 0);
        int currentItem = intent.getIntExtra("current_item", 0);

        Fragment fragment = new FollowFansFragment();
        // Extras are forwarded to the fragment under the same keys.
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        args.putInt("user_follow_count", userFollowCount);
        args.putInt("user_fans_count", userFansCount);
        args.putInt("current_item", currentItem);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();

    }

}
