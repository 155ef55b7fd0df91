package com.ss.android.essay.base.followfans.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.IntentAppData;
import com.ss.android.essay.base.feed.ui.DongtaiFragment;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DongTaiActivity extends BaseTitleBarActivity {

    IntentAppData user;
    IWXAPI wxApi = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.dongtai_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Later code assumes the app data is available when this activity is created.
        user = IntentAppData.getAppData();

        // register the WeChat API when an app id is configured
        String appKey = user.getAppKey();

        // With an empty key, wxApi stays null, so any later use must check for null.
        if (!StringUtils.isEmpty(appKey)) {
            wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
            wxApi.registerApp(appKey);
        }

        titleView.setText(R.string.dongtai_title);

        DongtaiFragment feedFragment = new DongtaiFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops any fragment restored into the container, leaving a single feed.
        fragmentTransaction.replace(R.id.fragment_container, feedFragment);
        fragmentTransaction.commit();
    }
}
