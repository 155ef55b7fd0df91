/*
 * Shows one channel's feed screen. The launch intent carries a channel id and source, the channel
 * is looked up through DiscoveryListManager, and a ChannelFeedFragment is placed in the root view
 * with those values as arguments. The title bar shows the channel name and sends back and publish
 * taps through ChannelActivityClickListener. Publishing needs a login: when logged out, the login
 * screen opens with request code 103, and a successful result runs the publish check again. A
 * VideoPlayerContext built over the top video holder is exposed as the player host, and
 * PopupAction events arrive only between onResume and onPause.
 */
package com.ss.android.essay.base.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.feed.ui.ChannelFeedFragment;
import com.ss.android.essay.base.main.RefreshViewProvider;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class ChannelActivity extends BaseTitleBarActivity implements RefreshViewProvider, PlayerHostProvider {
    private PlayerHost videoController;
    private View.OnClickListener clickListener = new ChannelActivityClickListener(this);
    private TextView channelTitleView;
    private View backView;
    private View publishView;
    /**
     * Stays null until initViews looks it up; if the lookup gives null, the activity finishes
     * before any method that reads its fields can run.
     */
    private ChannelInfo channel;
    private View refreshView;

    private IWXAPI wxApi;

    private void publishEssay() {
        // Channels with a negative id are never published to; the "bar" string is passed to the
        // publish screen as its launch source.
        if (this.channel != null && this.channel.id >= 0) {
            UgcPublishEssayActivity.launchWithCategory(this, this.channel.id, "bar");
        }
    }

    private void initVideoHolder() {
        FrameLayout topVideoHolderLayout = (FrameLayout) findViewById(R.id.top_video_holder);
        // When bit 1 of the status bar config flags is set, the holder's top margin grows by the
        // status bar height.
        if (statusBarConfig != null && (statusBarConfig.getFlags() & 1) != 0) {
            ((RelativeLayout.LayoutParams) topVideoHolderLayout.getLayoutParams()).topMargin +=
                    ViewUtils.getStatusBarHeight(this);
        }
        // This is built before the channel lookup, so getPlayerHost returns it even when the
        // activity finishes early.
        videoController = new VideoPlayerContext(this, topVideoHolderLayout);
    }

    public static void start(Context context, int channelId, String source) {
        Intent intent = new Intent(context, ChannelActivity.class);
        // The id is stored as a long because initViews reads it with getLongExtra. An int extra
        // would not be found that way, and the -1 default would be used.
        intent.putExtra("category_id", (long) channelId);
        intent.putExtra("category_source", source);
        context.startActivity(intent);
    }

    private void initTitleBar() {
        channelTitleView = (TextView) findViewById(R.id.title);
        backView = findViewById(R.id.back);
        publishView = findViewById(R.id.publish);

        // Assumes channel is non-null, which initViews checks before calling this.
        channelTitleView.setText(channel.name);
        backView.setOnClickListener(clickListener);
        publishView.setOnClickListener(clickListener);
    }

    final void checkLoginAndPublish() {
        if (!SpipeDataManager.getInstance().isLogin()) {
            ViewUtils.showToast(this, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
            // Request code 103 is matched in onActivityResult so the publish attempt can be
            // retried after login.
            startActivityForResult(new Intent(this, EssayLoginActivity.class), 103);
        } else {
            publishEssay();
        }
    }

    @Override
    public PlayerHost getPlayerHost() {
        return videoController;
    }

    @Override
    public View getRefreshView() {
        return this.refreshView;
    }

    @Override
    public int getRootViewId() {
        return R.id.tab_fragment;
    }

    @Override
    public int getTabIndex() {
        return 1;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.discovery_activity_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The status bar placeholder is shown only when a config exists, and it is sized to that
        // config's height.
        if (statusBarConfig != null) {
            View statusBar = findViewById(R.id.title_bar_status);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.getLayoutParams().height = statusBarConfig.getHeight();
        }

        initVideoHolder();

        Intent intent = getIntent();
        // A missing id becomes -1 and is passed to the lookup unchanged.
        int channelId = (int) intent.getLongExtra("category_id", -1L);
        String source = intent.getStringExtra("category_source");
        channel = DiscoveryListManager.getInstance(this).getChannel(channelId);

        if (channel == null) {
            // Without a channel, the title bar, WX API and feed fragment are never set up.
            finish();
        } else {
            initTitleBar();
            refreshView = findViewById(R.id.refresh);
            String wxAppId = AppData.initAdSdkIfNeeded().getAppKey();
            // The WX API is created and registered only when the app key is non-empty.
            if (!StringUtils.isEmpty(wxAppId)) {
                wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
                wxApi.registerApp(wxAppId);
            }
            Fragment feedFragment = new ChannelFeedFragment();
            Bundle args = new Bundle();
            args.putInt("category_id", channel.id);
            args.putInt("category_level", 6);
            args.putString("category_source", source);
            feedFragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.root_view, feedFragment);
            ft.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                // -1 is Activity.RESULT_OK. The check runs again, so if the user is still not
                // logged in, the toast shows and the login screen opens once more.
                if (resultCode == -1) {
                    checkLoginAndPublish();
                }
            default:
        }
    }

    @Override
    public void onBackPressed() {
        PlayerHost playerHost = getPlayerHost();
        // While the player host reports itself interactive, back presses do nothing here, and that
        // includes the title bar back button. With no host, or a non-interactive one, the normal
        // back handling runs.
        if (playerHost == null || !playerHost.isInteractive()) {
            super.onBackPressed();
        }
    }

    /**
     * EventBus calls this by its method-name convention while the activity is registered; the
     * popup is shown over this activity.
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
        // Paired with the unregister in onPause, so PopupAction events reach this activity only
        // while it is in the foreground.
        EventBus.getDefault().register(this);
    }
}
