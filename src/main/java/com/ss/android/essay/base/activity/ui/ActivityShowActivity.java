/*
 * Hosts the activity list. initViews sets up the video holder and adds an ActivityListFragment
 * with the is_in_activity flag set. onCreate looks up the refresh view and registers the app key
 * with an IWXAPI client when one is set. Children reach the refresh view and the video player
 * through the two provider interfaces. While resumed, the screen listens on the default EventBus
 * and shows each PopupAction posted there; the back key is passed on only when the video player is
 * not interactive.
 */
package com.ss.android.essay.base.activity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.main.RefreshViewProvider;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class ActivityShowActivity extends BaseTitleBarActivity implements RefreshViewProvider, PlayerHostProvider {

    /**
     * Looked up in onCreate after super returns; null before that.
     */
    private View refreshView;
    private IWXAPI wxApi;
    private PlayerHost videoPlayer;

    private void initVideoHolder() {
        FrameLayout videoHolder = (FrameLayout) findViewById(R.id.top_video_holder);
        videoPlayer = new VideoPlayerContext(this, videoHolder);
    }

    @Override
    public PlayerHost getPlayerHost() {
        return videoPlayer;
    }

    @Override
    public View getRefreshView() {
        return refreshView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initVideoHolder();
        Fragment actFragment = new ActivityListFragment();
        Bundle args = new Bundle();
        // The list fragment reads this flag from its arguments under is_in_activity.
        args.putBoolean("is_in_activity", true);
        actFragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, actFragment);
        ft.commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.show_activity_layout;
    }

    @Override
    public void onBackPressed() {
        // While the player is interactive, back is swallowed here.
        if (!videoPlayer.isInteractive()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshView = findViewById(R.id.refresh);
        String wxAppId = AppData.initAdSdkIfNeeded().getAppKey();
        if (!StringUtils.isEmpty(wxAppId)) {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
            wxApi.registerApp(wxAppId);
        }
    }

    /**
     * Called by EventBus for each PopupAction posted while this screen is resumed.
     */
    public void onEvent(PopupAction action) {
        action.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
