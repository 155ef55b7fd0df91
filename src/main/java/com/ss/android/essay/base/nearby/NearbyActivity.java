package com.ss.android.essay.base.nearby;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

/**
 * Hosts the nearby-people fragment under a title bar whose right text opens the sex filter dialog.
 * initViews reuses a fragment already registered under the "nearby" tag, such as one restored by
 * the fragment manager, and adds a new one only when none exists.
 */
public class NearbyActivity extends BaseTitleBarActivity {

    private final String fragmentTag = "nearby";

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        rightText.setText(R.string.nearby_right_text);
        titleView.setText(R.string.nearby_title);
        FragmentManager fm = getSupportFragmentManager();
        NearbyFragment frag = (NearbyFragment)fm.findFragmentByTag(fragmentTag);
        if (frag == null) {
            frag = new NearbyFragment();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.container, frag, fragmentTag);
            trans.commit();
        }
        // The right text is wired to the fragment's filter listener in both cases; the fragment
        // later shows or hides it through setRightTextVisible.
        rightText.setOnClickListener(frag.sexFilterClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nearby_activity;
    }
}
