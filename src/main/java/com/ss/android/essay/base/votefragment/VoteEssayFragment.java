/*
 * Shows essays awaiting votes one at a time in a pager whose own swiping is off, so it moves only
 * through votes, left swipes and feed callbacks. VoteEssayFeedLoader fetches pages and calls
 * onFeedChanged, which fills the adapter or switches to a loading, empty, no-connection or timeout
 * state. showNextEssay and showCurrentEssay advance position and request more when the adapter
 * runs out. The helper listener classes read and write the package-private fields, and onUpdated
 * reloads from scratch when the signed-in user changes.
 */
package com.ss.android.essay.base.votefragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.ItemChangeListener;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.main.ProfileHeaderFragment;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.report.ReportDialog;
import com.ss.android.essay.base.vote.ui.VoteEssayAdapter;
import com.ss.android.essay.base.votefeed.VoteEssayFeedLoader;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.OnListUpdateListener;

import java.util.List;

/**
 * 段子投票页面
 */
public class VoteEssayFragment extends ProfileHeaderFragment implements ItemChangeListener, VoteEssayFeedLoader.FeedListener, OnListUpdateListener {

    private View rootView;
    private TextView startButton;
    private TextView loginButton;
    private ProgressBar progressBar;
    private View errorLayout;
    private ImageView errorTip;
    
    // ViewPager 当前显示的段子位置
    private int position = 0;

    private SSViewPager pager;
    private SwipeOverlayFrameLayout swipeOverlay;

    private VoteEssayAdapter adapter;
    private final VoteEssayAdapter.VoteCallback actionListener = new FragmentActionListener(this);
    private ImageView publishButton;
    private View nightModeOverlay;
    
    private TextView title;
    VoteEssayFeedLoader feedLoader;
    /**
     * Essay under the pager's current item, set by selectEssay; SwipeListener reads it to log and
     * audit a skip.
     */
    FeedItem currentEssay;
    ReportDialog reportDialog;
    /**
     * Last audit action for currentEssay: -1 after each selection, set to 2 by a left swipe.
     */
    int action = -1;
    
    private int channelId = -1;
    /**
     * Holds the user id from accountManager at entry or at the last reload; onUpdated compares
     * against it to detect a changed account.
     */
    private long lastUpdateTime = -1;
    
    View guideView;
    private boolean initialPromptShown = false;
	/**
	 * Mirrors the guide flag in onActivityCreated and turns true once items arrive;
	 * StartButtonClickListener shows the slide hint only when it is true.
	 */
	boolean hasLoadedItems = false;

    private void selectEssay(int position) {
        currentEssay = adapter.getFeedItem(position);
        action = -1;
    }

	private void reportVerticalEvent(String tag, long value) {
		EventLogger.onEvent(getActivity(), "review_essay_vertical", tag, value, 0);
	}

	private void reportEvent(String tag) {
		EventLogger.onEvent(getActivity(), "review_essay", tag);
	}

    private void recordEnterTime() {
        lastUpdateTime = accountManager.getUserId();
        reportEvent("enter");
    }

	final void showNextEssay() {
		// playVideoAt gets the index being left, before position moves on to the next essay.
		adapter.playVideoAt(position);
		position++;
		showCurrentEssay();
	}

    private void showCurrentEssay() {
        // Grows the adapter's count by one on every advance, then moves the pager if position is
        // below what getCount now reports. Otherwise it shows the progress bar and asks the loader
        // for more, and the reply comes back here through onFeedChanged.
        int total = adapter.getCount() + 1;
        adapter.setCount(total);
        if (position < adapter.getCount()) {
            pager.setCurrentItem(position);
            selectEssay(position);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            feedLoader.loadMore();
        }
    }

	final void showSlideHint() {
		Dialog dialog = new Dialog(getActivity(), R.style.slide_hint_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.review_slide_hint);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

    @Override
    public void addListener(ItemChangeListener listener) {
        updateVideoMargins();
    }

    @Override
    public void removeListener(ItemChangeListener listener) {
        if (adapter != null) {
            adapter.playVideoAt(position);
        }
    }

    @Override
    public void notifyChanged() {
    }

    /**
     * Each error state hides the pager, shows the tip and shows the login button relabelled as a
     * retry that reloads through LoginClickListener; the tip image has a night-mode variant.
     */
    private void showNoConnectionState() {
        pager.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.ugc_button_try_again);
        if (appSettings.isNightMode()) {
            errorTip.setImageResource(R.drawable.ugc_tip_no_connection_night);
        } else {
            errorTip.setImageResource(R.drawable.ugc_tip_no_connection);
        }
    }

    private void showNoVoteState() {
        pager.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.ugc_button_try_again);
        if (appSettings.isNightMode()) {
            errorTip.setImageResource(R.drawable.ugc_tip_no_vote_essay_night);
        } else {
            errorTip.setImageResource(R.drawable.ugc_tip_no_vote_essay);
        }
    }

    /**
     * Same layout as the error states, but with the retry button hidden while loading.
     */
    final void showLoadingState() {
        pager.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        if (appSettings.isNightMode()) {
            errorTip.setImageResource(R.drawable.ugc_tip_loading_essay_night);
        } else {
            errorTip.setImageResource(R.drawable.ugc_tip_loading_essay);
        }
    }

    private void showTimeoutState() {
        pager.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTip.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.ugc_button_try_again);
        if (appSettings.isNightMode()) {
            errorTip.setImageResource(R.drawable.ugc_tip_timeout_night);
        } else {
            errorTip.setImageResource(R.drawable.ugc_tip_timeout);
        }
    }

    final void publishEssay() {
        // Logged-out users get a toast and the login screen, started with request code 1001; the
        // publish event is logged only when the publish screen opens.
        if (!accountManager.isLogin()) {
            ViewUtils.showToast(getActivity(), R.string.ugc_toast_setting_need_login, Gravity.CENTER);
            startActivityForResult(new Intent(getActivity(), EssayLoginActivity.class), 1001);
        } else {
            UgcPublishEssayActivity.launch(getActivity(), "review");
            reportVerticalEvent("publish", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ugc_vote_essay_fragment;
    }

    @Override
    protected void onProfileClicked() {
        reportVerticalEvent("my_profile", 0);
    }

    private void updateVideoMargins() {
        // Insets the shared video player by the title bar height at the top and the tab height at
        // the bottom.
        VideoPlayController player = VideoPlayerContext.getPlayerFrom(getActivity());
        if (player != null) {
            int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
            player.updateMargins(new Rect(0, titleBarHeight, 0, tabHeight));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading state goes up before refresh, because refresh may report code 12
        // synchronously and replace it with the no-connection state.
        recordEnterTime();
        showLoadingState();
        feedLoader.refresh();
		// hasLoadedItems follows the guide flag here, so dismissing a shown guide can bring up the
		// slide hint before any feed reply.
		if (appSettings.getUgcVoteEssayNew()) {
			guideView.setVisibility(View.VISIBLE);
			hasLoadedItems = true;
		} else {
			guideView.setVisibility(View.GONE);
			hasLoadedItems = false;
		}
        updateVideoMargins();
    }

    @Override
    protected void initViews(View view) {
        feedLoader = new VoteEssayFeedLoader(getActivity(), this.channelId);
        feedLoader.setListener(this);

        pager = (SSViewPager) view.findViewById(R.id.vote_essay_pager);
        // Built-in swiping is off; the pager moves only through setCurrentItem in showCurrentEssay
        // and onFeedChanged.
        pager.setSwipeEnabled(false);
        adapter = new VoteEssayAdapter(getActivity(), actionListener);
        registerLifecycle(adapter);
        pager.setAdapter(adapter);

        rootView = view.findViewById(R.id.root_view);
        nightModeOverlay = view.findViewById(R.id.night_mode_overlay);
        guideView = view.findViewById(R.id.guide_view);
        startButton = (TextView) view.findViewById(R.id.vote_start_btn);
        startButton.setOnClickListener(new StartButtonClickListener(this));
        errorLayout = view.findViewById(R.id.ugc_error_layout);
        errorTip = (ImageView) view.findViewById(R.id.vote_error_tip);
        loginButton = (TextView) view.findViewById(R.id.vote_login);
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(new LoginClickListener(this));
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        title = (TextView) view.findViewById(R.id.title);
        publishButton = (ImageView) view.findViewById(R.id.publish);
        publishButton.setOnClickListener(new PublishClickListener(this));

        title.setText(R.string.ugc_title_vote_essay);
        // Vote labels are replaced only when the channel exists and is visible; otherwise the
        // layout's own texts stay.
        ChannelInfo channelInfo = DiscoveryListManager.getInstance(getActivity()).getChannel(channelId);
        if (channelInfo != null) {
            TextView funnyText = (TextView) view.findViewById(R.id.funny_text);
            TextView unfunnyText = (TextView) view.findViewById(R.id.unfunny_text);
            if (channelInfo.visible) {
                funnyText.setText(R.string.discovery_vote_label_funny);
                unfunnyText.setText(R.string.discovery_vote_label_unfunny);
            }
        }
        View swipeArea = view.findViewById(R.id.swipe_overlay);
        if (swipeArea != null && swipeArea instanceof SwipeOverlayFrameLayout) {
            swipeOverlay = (SwipeOverlayFrameLayout)swipeArea;
        }
        swipeOverlay.setOnSwipeListener(new SwipeListener(this));
    }

    @Override
    public void onFeedChanged(List<FeedItem> items, int errorCode) {
        // Replies that arrive after the fragment is no longer active are dropped, leaving the
        // views as they were.
        if (!isActive()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // 10 is the what value the loader reports for a FeedRequest reply, so only this branch can
        // carry items.
        if (errorCode == 10) {
            pager.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            errorTip.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            // An empty list means the loader cleared its items, so the no-essays state replaces
            // the pager just made visible.
            if (items == null || items.size() == 0) {
                showNoVoteState();
                reportVerticalEvent("no_new_joke", 0);
            } else {
                adapter.addEssays(items);
                // At position 0 the first item is selected directly. Otherwise showCurrentEssay
                // runs again to grow the count and move to position, as after a loadMore triggered
                // by reaching the end.
                if (position == 0) {
                    pager.setCurrentItem(position);
                    selectEssay(position);
                } else {
                    showCurrentEssay();
                }
				hasLoadedItems = true;
            }
        } else if (errorCode == 12) {
            showNoConnectionState();
        } else if (errorCode == 14) {
            showTimeoutState();
        } else {
            showNoVoteState();
        }
    }

    @Override
    public void onUpdated(boolean continuous, int savedInstance) {
        // Reloads only when the user id differs from the stored one, then stores the new id so
        // repeated updates for the same user do nothing.
        if (isActive() && lastUpdateTime != accountManager.getUserId()) {
            lastUpdateTime = accountManager.getUserId();
            // 用户变化后重新加载
            showLoadingState();
            feedLoader.refresh();
        }
    }
}
