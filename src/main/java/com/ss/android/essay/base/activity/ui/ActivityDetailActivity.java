/*
 * Shows one activity's detail. onCreate reads the activity id from the intent and closes at once
 * when it is missing or negative. Otherwise it sets up the video holder, registers the app key
 * with an IWXAPI client when one is set, and adds an ActivityDetailFragment carrying the id. While
 * resumed it is registered with the default EventBus, so a PopupAction posted there is shown on
 * this screen; onPause unregisters it. The back key is passed on only when the video player is not
 * interactive.
 */
package com.ss.android.essay.base.activity.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class ActivityDetailActivity extends ActivityInterface implements PlayerHostProvider {

    protected AppData essayApp;
    private IWXAPI wxApi;

    /**
     * Created only on the valid-id path; getPlayerHost hands it to child views and fragments.
     */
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
    public void onBackPressed() {
        // While the player is interactive, back is swallowed here.
        if (!videoPlayer.isInteractive()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_layout);
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.title)).setText(R.string.activity_detail);
        // -1 is the fallback, so a missing extra takes the finish path.
        long actId = getIntent().getLongExtra("activity_id", -1);
        if (actId < 0) {
            finish();
        } else {
            initVideoHolder();
            essayApp = AppData.initAdSdkIfNeeded();
            String wxAppId = essayApp.getAppKey();
            if (!StringUtils.isEmpty(wxAppId)) {
                wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
                wxApi.registerApp(wxAppId);
            }
            ActivityDetailFragment actFragment = new ActivityDetailFragment();
            Bundle args = new Bundle();
            args.putLong("activity_id", actId);
            // The fragment reads the id from these arguments under the same key.
            actFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.activity_detail_fragment, actFragment);
            ft.commit();
        }
    }

    /**
     * Called by EventBus for each PopupAction posted while this screen is registered.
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
