/*
 * Shows the logged-in user's own profile. It hosts a MyProfileFragment under a top video player
 * area. initViews builds the player, registers the activity as an AppData listener, and fills the
 * fragment arguments from SpipeDataManager's current user. Any AppData change then closes the page
 * through onDataChanged. Like OtherHomePageActivity, it receives PopupAction events from the
 * EventBus only while resumed, and it blocks back presses while the player reports itself
 * interactive.
 */
package com.ss.android.essay.base.profile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ProfileActivity extends BaseTitleBarActivity implements
        AppData.AppDataListener, PlayerHostProvider {

    /**
     * The Intent has no extras, because everything shown is read from SpipeDataManager in
     * initViews.
     */
    public static void launch(Context context){
        final Intent intent = new Intent();
        intent.setClass(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    private IWXAPI wxApi;
    private PlayerHost videoController;

    private void initVideoView() {
        FrameLayout topVideoHolder = (FrameLayout) findViewById(R.id.top_video_holder);
        // leave room for the status bar when it is drawn over the content
        if(statusBarConfig != null && (statusBarConfig.getFlags() & 1) != 0){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topVideoHolder.getLayoutParams();
            params.topMargin += ViewUtils.getStatusBarHeight(this);
        }
        videoController = new VideoPlayerContext(this, topVideoHolder);
    }
    @Override
    public PlayerHost getPlayerHost() {
        return videoController;
    }

    /**
     * Called by AppData for any data change after initViews registers the listener. Closing here
     * means the page is rebuilt from fresh data the next time it is opened.
     */
    @Override
    public void onDataChanged() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A WXAPI is created and registered only when the app key is non-empty.
        String appKey = AppData.initAdSdkIfNeeded().getAppKey();
        if (!StringUtils.isEmpty(appKey)){
            wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
            wxApi.registerApp(appKey);
        }
    }

    @Override
    public int getRootViewId() {
        return R.id.root_view;
    }

    @Override
    public int getScreenOrientation() {
        return 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The player is created before the fragment is added, so getPlayerHost already returns it
        // when the fragment asks for it.
        initVideoView();
        AppData appData  = AppData.initAdSdkIfNeeded();
        appData.addDataListener((AppData.AppDataListener) this);
        SpipeDataManager spipeDataManager = SpipeDataManager.getInstance();
        Bundle arg = new Bundle();
        // The arguments are a snapshot of the current user, and they include gender, which the
        // other-user page does not pass.
        arg.putLong("user_id", spipeDataManager.getUserId());
        arg.putString("user_name", spipeDataManager.getUserName());
        arg.putInt("user_gender", spipeDataManager.getUserGender());
        arg.putString("user_avatar_url", spipeDataManager.getAvatarUrl());
        arg.putString("user_description", spipeDataManager.getUserDescription());
        // pass the current user's info to MyProfileFragment through its arguments
        Fragment profileFragment = new MyProfileFragment();
        profileFragment.setArguments(arg);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, profileFragment, "my_fragment");
        ft.commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.profile_activity;
    }

    @Override
    public void onBackPressed() {
        // A back press does nothing while the player reports isInteractive() as true.
        if (!videoController.isInteractive()) {
            super.onBackPressed();
        }
    }

    /**
     * The EventBus delivers PopupAction events here by the onEvent naming rule, and only between
     * onResume and onPause.
     */
    public void onEvent(PopupAction action) {
        action.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }
}
