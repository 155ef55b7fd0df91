/*
 * Shows feed items one per page in a ViewPager, with a title bar, a comment tool bar and a top
 * video player, and ties together the list data source, the pager adapter and the share helper.
 * setupPager builds these in a fixed order. It then either loads one item by id over the network
 * or opens at a position in an existing feed. Data source callbacks (onDataReset, onLoadFailed,
 * onDataLoaded) then drive the progress bar, error button and tool bar. EventBus handlers get
 * popup actions, posted comments and log tags only between onResume and onPause. Back either
 * returns the current feed index to the caller or, for a by-id entry, finishes and may relaunch
 * the app.
 */
package com.ss.android.essay.base.detail.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.SimpleAdActivity;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.detail.comment.CommentListController;
import com.ss.android.essay.base.detail.comment.EssayItemHolder;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.popup.BlankAction;
import com.ss.android.essay.base.popup.ExposedRefAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.essay.base.share.essay.EssayShareLauncher;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.widget.CommentDialog;
import com.ss.android.essay.lib.widgets.RecyclePagerAdapter;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.DiggBuryController;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class DetailActivity extends DetailPagerActivity implements DetailListCallback, DetailItemCallback,
        FeedItemCallback, PlayerHostProvider
{
    private TextView titleText;
    private View toolBar;
    /**
     * Package-visible because RetryClickListener hides and shows it.
     */
    View errorButton;
    private TextView reportText;
    /**
     * Package-visible; RetryClickListener looks this view up again and writes it here.
     */
    ProgressBar progressBar;
    private CommentDialog commentDialog;
    private MoreActionDialog moreDialog;

    /**
     * Shared with the listener classes in this package, which read the current item and start
     * loads or removals through it.
     */
    DetailListController dataSource;
    DetailAdapter adapter;
    AppData appSettings;
    private IWXAPI wxApi;
    EssayActionManager shareHelper;

    private PlayerHost videoHolder;
    /**
     * Ensures the notification-click event is logged at most once per activity instance, however
     * many times onResume runs.
     */
    private boolean apnTracked = false;
    /**
     * Set in onActivityResult on a repeat-bind error and used in the next onResume, which shows
     * the account alert and then clears it.
     */
    private boolean needsRefresh = false;

    /**
     * Creates the more-actions dialog on first use, then fills it with a simple menu whose choices
     * go to the share helper for this item, and attaches the share targets. Items without an essay
     * are ignored, but the dialog is still created first.
     */
    private void showMoreDialog(FeedItem item) {
        if (moreDialog == null) {
            moreDialog = new MoreActionDialog(this, R.style.more_action_dialog);
        }

        if (item == null || item.essay == null)
            return;

        if (moreDialog == null) {
            moreDialog = new MoreActionDialog(this, R.style.more_action_dialog);
        }

        MoreActionDialog.ActionListener listener = new ShareTargetListener(this, item);

        moreDialog.showSimpleMenu(listener);
        new EssayShareLauncher(this, item.essay, "").showShareDialog(moreDialog);
    }

    /**
     * Asks before deleting. Only the positive button acts, through DeleteConfirmListener; the
     * negative button has no listener, so it just dismisses.
     */
    final void showDeleteDialog(FeedItem item) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setMessage(getString(R.string.batch_delete_one_publish_info));
        builder.setPositiveButton(R.string.batch_label_confirm_delete, new DeleteConfirmListener(this, item));
        builder.setNegativeButton(R.string.batch_label_cancel_delete, null);
        builder.show();
    }

    /**
     * Releases the active player, if there is one, instead of only pausing it; onStop calls this.
     */
    private void pauseVideo() {
        VideoPlayController video = getVideoController();
        if (video != null) {
            video.release();
        }
    }

    /**
     * Wires the title bar buttons to the package listener classes and keeps the views that
     * onPageSelected and the loading callbacks toggle. setupPager calls this before handling its
     * arguments, because that branch shows the progress bar or the error button. It ends by
     * creating the video holder, which onBackPressed later uses.
     */
    private void initTitleBar() {
        final View titleBar = findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        errorButton = findViewById(R.id.error_btn);
        errorButton.setOnClickListener(new RetryClickListener(this));

        titleText = (TextView) titleBar.findViewById(R.id.title);
        titleText.setText(R.string.title_comment);

        reportText = (TextView) findViewById(R.id.right_text);
        reportText.setText(R.string.label_report);
        reportText.setVisibility(View.VISIBLE);
        reportText.setOnClickListener(new ReportClickListener(this));
        progressBar = (ProgressBar) findViewById(R.id.progress);

        initVideoHolder();
    }

    /**
     * Attaches the post-comment click. When the adapter exists, it refreshes the adapter and moves
     * the pager to the data source's current index. It runs on feed entry from setupPager and
     * again from onDataReset.
     */
    private void initToolBar() {
        toolBar = findViewById(R.id.tool_bar);
        toolBar.findViewById(R.id.post_comment).setOnClickListener(new PostCommentClickListener(this));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(dataSource.currentIndex);
        }
    }

    private VideoPlayController getVideoController() {
        return VideoPlayerContext.getPlayerFrom(this);
    }

    /**
     * Builds the player host over the top frame. getPlayerHost hands it out, and
     * getVideoController reads the active player back through this activity.
     */
    private void initVideoHolder() {
        FrameLayout container = (FrameLayout) findViewById(R.id.top_video_holder);
        videoHolder = new VideoPlayerContext(this, container);
    }

    /**
     * Logs the flip direction against the previous index and sets the title bar and tool bar for
     * the item's view type. It then pauses the page being left and records the new index. An
     * out-of-range position skips straight to the pause and index update. An in-range position
     * whose item is null returns before either.
     */
    @Override
    protected void onPageSelected(int position) {
        if (adapter != null) {
            if (position >= 0 && position < dataSource.getItemCount()) {
                FeedItem item = dataSource.getItem(position);
                if (item == null)
                    return;
                int currentIndex = dataSource.currentIndex;
                // Example: going from index 3 to 4 logs flip_forward, from 3 to 2 logs flip_back,
                // and reselecting 3 logs nothing.
                if (position > currentIndex) {
                    EventLogger.onEvent(this, "detail", "flip_forward", item.essay.remoteId, 0L);
                }
                else if (position < currentIndex) {
                    EventLogger.onEvent(this, "detail", "flip_back", item.essay.remoteId, 0L);
                }

                // View type 1 gets the comment bar, the comment title and the report link. Type 5
                // gets the info title with no comment bar or report link. Any other type clears
                // the title and hides both.
                switch (item.viewType) {
                    case 1:
                        // 显示评论栏
                        toolBar.setVisibility(View.VISIBLE);
                        titleText.setText(R.string.title_comment);
                        reportText.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        // 隐藏评论栏
                        toolBar.setVisibility(View.GONE);
                        // 显示详情标题
                        titleText.setText(R.string.ad_label_info);
                        reportText.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        // 隐藏评论栏
                        toolBar.setVisibility(View.GONE);
                        titleText.setText(null);
                        reportText.setVisibility(View.INVISIBLE);
                }
            }

            // The pause must use the old index, so it runs before currentIndex is overwritten.
            adapter.pauseItemAt(dataSource.currentIndex);
            dataSource.currentIndex = position;
        }
    }

    /**
     * Asks the active player, if any, to sync its position on every scroll callback while the
     * pager moves.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
        VideoPlayController video = getVideoController();
        if (video != null) {
            video.syncPosition();
        }
    }

    /**
     * Applies profile counts returned from a user's home page to each attached page whose essay
     * belongs to that user. It refreshes those holders and writes the new fields back to the data
     * source. A negative count means the extra was missing (onActivityResult defaults to -1), so
     * nothing is applied; for example, ugc = -1 returns at once.
     */
    public void updateEssayStats(long userId, int ugc, int followers, boolean isFollowing) {
        if (!isViewValid() || ugc < 0 || followers < 0)
            return;

        // Only pages currently attached to the pager are scanned. Each page's view tag holds its
        // CommentListController, and pages with other tags or no essay holder are skipped.
        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = pager.getChildAt(i);
            if (child == null)
                continue;

            Object tag = child.getTag();
            if (tag instanceof CommentListController) {
                CommentListController holder = (CommentListController) tag;

                if (holder.essayHolder == null)
                    continue;

                Essay essay = holder.essayHolder.getEssay();
                if (essay == null || essay.userId != userId)
                    continue;

                essay.followers = followers;
                essay.isFollowing = isFollowing;
                essay.ugcCount = ugc;
                essay.buildUserJson();
                holder.essayHolder.refresh();

                // 保存到数据源
                dataSource.updateEssayFields(essay);
            }
        }
    }

    /**
     * Refreshes the first attached page whose thread remote id equals the essay's remote id, then
     * stops scanning.
     */
    @Override
    public void onEssayChanged(Essay essay) {
        if (!isViewValid())
            return;

        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = pager.getChildAt(i);
            if (child == null)
                continue;

            Object tag = child.getTag();
            if (tag instanceof CommentListController) {
                CommentListController holder = (CommentListController) tag;
                if (holder.thread.remoteId == essay.remoteId) {
                    holder.essayHolder.refresh();
                    return;
                }
            }
        }
    }

    @Override
    public void onItemUserAction(FeedItem feedItem, Comment comment) {
    }

    /**
     * Any selection, whatever the flag says, opens the comment dialog for the current item.
     */
    @Override
    public void setItemSelected(FeedItem feedItem, boolean selected) {
        openComment();
    }

    /**
     * Skips the refresh after the activity is destroyed, so the adapter is not touched once the
     * screen is gone.
     */
    @Override
    public void onItemRefresh(MediaItem mediaItem) {
        if (mediaItem != null && adapter != null && !isDestroyed()) {
            adapter.refreshCounts(mediaItem);
        }
    }

    /**
     * Logs the comment event and releases the current page's video if it has one. For essays it
     * then opens the repost dialog, creating it on first use. Other media items get only the log
     * and the release. openComment passes a null comment, which goes to showRepost unchanged.
     */
    @Override
    public void onItemUpdated(MediaItem mediaItem, Comment comment) {
        EventLogger.onEvent(this, "lihua", "detail_comment", mediaItem.remoteId, 0L);
        if (adapter != null) {
            EssayItemHolder holder = adapter.getCurrentHolder();
            if (holder != null && holder.hasVideo()) {
                holder.release();
            }
        }

        if (mediaItem instanceof Essay) {
            Essay essay = (Essay) mediaItem;

            if(commentDialog == null){
                commentDialog = new CommentDialog(this);
            }
            commentDialog.showRepost(essay, comment);
        }
    }

    @Override
    public void onItemUserCancel(FeedItem feedItem, Comment comment) {
    }

    @Override
    public PlayerHost getPlayerHost() {
        return videoHolder;
    }

    /**
     * Picks the night or day title bar colour from the app setting on every call.
     */
    @Override
    public int getTitleBarColor() {
        if (appSettings.isNightMode()) {
            return getResources().getColor(R.color.title_bar_bg_night);
        }
        else {
            return getResources().getColor(R.color.title_bar_bg_day);
        }
    }

    /**
     * Adds the by-id case to the base check: a by-id entry never shows the slide hint.
     */
    @Override
    protected boolean shouldShowSlideHint() {
        return super.shouldShowSlideHint() && !dataSource.getDetailById;
    }

    /**
     * Order matters here. Settings, data source and share helper must exist before
     * super.setupPager, which calls createAdapter, and that builds the DetailAdapter from
     * dataSource and shareHelper. The title bar comes next, so the progress bar and error button
     * exist for the loading branch. Missing or empty extras, or arguments the data source rejects,
     * close the activity at once.
     */
    @Override
    protected void setupPager() {
        appSettings = AppData.initAdSdkIfNeeded();
        final String appKey = appSettings.getAppKey();
        // The WeChat API is created and registered only when an app key is set.
        if (!StringUtils.isEmpty(appKey)) {
            wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
            wxApi.registerApp(appKey);
        }

        dataSource = new DetailListController(this, this);
        shareHelper = new EssayActionManager(this, this);
        shareHelper.setListener(shareListener);
        super.setupPager();
        initTitleBar();

        Bundle args = getIntent().getExtras();
        if (args == null || args.isEmpty()) {
            Logger.w("DetailActivity", "IllegalArguments to init activity");
            finish();
            return;
        }

        if (dataSource.readArguments(args)) {
            if (dataSource.viewComments) {
                adapter.setActive(true);
            }

            // A by-id entry needs a network load, and the progress bar stays up until onDataReset
            // or onLoadFailed hides it. Offline, the error button is shown so RetryClickListener
            // can try again.
            if (dataSource.getDetailById) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    progressBar.setVisibility(View.VISIBLE);
                    dataSource.loadDetailById();
                } else {
                    ViewUtils.showToast(this, R.string.network_unavailable);
                    errorButton.setVisibility(View.VISIBLE);
                }

            } else {
                // On entry from a feed, it records the action through DiggBuryController, logs the
                // enter event for the current item and sets up the tool bar at once.
                FeedItem item = dataSource.getCurrentItem();
                DiggBuryController controller = new DiggBuryController(this, appSettings);
                controller.performActionForText(21, item.essay, dataSource.actionStatisticsString);
                EventLogger.onEvent(this, "detail", "enter", item.essay.remoteId, 0L);
                initToolBar();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns 0 for a by-id entry. PagerChangeListener passes that to showTip instead of the
     * scroll-first hint.
     */
    @Override
    protected int getScrollHintResId() {
        return dataSource.getDetailById ? 0 : R.string.toast_detail_scroll_first;
    }

    @Override
    protected RecyclePagerAdapter createAdapter() {
        return buildAdapter();
    }

    /**
     * Keeps the adapter in a field for the rest of the activity and registers it for lifecycle
     * callbacks; dataSource and shareHelper must already be set when this runs.
     */
    protected DetailAdapter buildAdapter() {
        adapter = new DetailAdapter(this, dataSource, true, false, shareHelper, this);
        registerLifecycle(adapter);
        return adapter;
    }

    /**
     * Ignored once the view is no longer valid, so a late load cannot touch a torn-down adapter.
     */
    @Override
    public void onDataLoaded() {
        if (isViewValid()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the repost dialog for the current item's essay with no comment; does nothing when
     * there is no current item.
     */
    protected void openComment() {
        FeedItem item = dataSource.getCurrentItem();
        if (item != null)
            onItemUpdated(item.essay, null);
    }

    /**
     * A repeat-bind error is only flagged here, handled in onResume, and skips everything else. A
     * profile result with data updates the matching pages, using -1 defaults that updateEssayStats
     * rejects. The superclass gets the result only when checkShareEnabled returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(PlatformAdapter.isRepeatBindError(requestCode, resultCode, data)){
            needsRefresh = true;
            return;
        }

        if (requestCode == OtherHomePageActivity.defaultRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                long id = data.getLongExtra("user_id", -1L);
                int ugc_count = data.getIntExtra("ugc_count", -1);
                int followers = data.getIntExtra("followers", -1);
                boolean isFollowing = data.getBooleanExtra("is_following", false);
                updateEssayStats(id, ugc_count, followers, isFollowing);
            }
        }
        if(!shareHelper.checkShareEnabled(requestCode))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the back press through onEvent, then lets an interactive video consume it first.
     */
    @Override
    public void onBackPressed() {
        onEvent("back_button");

        if (videoHolder.isInteractive())
            return;

        // For a by-id entry that is the task root, the launch intent is built before finish and
        // started after it, so backing out opens the app's launch screen.
        if (dataSource.getDetailById) {
            if (!isFinishing()) {
                Intent intent = null;
                if (isTaskRoot()) {
                    intent = PackageUtils.getLaunchIntent(this, getPackageName());
                }
                finish();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        } else {
            // From a feed, the pager position is mapped to a feed position, saved in the data
            // source and returned under "index" with RESULT_OK so the caller can restore its
            // place.
            Intent intent = new Intent();
            int current = pager.getCurrentItem();
            int index = dataSource.findPositionInFeed(current);
            dataSource.setFeedIndex(index);
            intent.putExtra("index", index);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * EventBus handler, active only between onResume and onPause. A blank action resumes playback
     * of the current page, an exposed-ref action opens the more dialog for its item, and every
     * action is then shown.
     */
    public void onEvent(PopupAction action) {
        if (action instanceof BlankAction) {
            adapter.playCurrent();
        }
        if (action instanceof ExposedRefAction) {
            showMoreDialog(((ExposedRefAction) action).ref);
        }
        action.show(this);
    }

    /**
     * EventBus handler that passes a newly posted comment to the adapter.
     */
    public void onEvent(Comment commentPosted) {
        adapter.onCommentPosted(commentPosted);
    }

    /**
     * Also called directly, for example by onBackPressed, to log a detail event with the given
     * tag.
     */
    public void onEvent(String tag) {
        EventLogger.onEvent(this, "detail", tag);
    }

    /**
     * Outside a by-id entry, saves the current page's category as the last read group under the
     * key built from category id and level. Unregistering from EventBus stops popup, comment and
     * tag events from arriving while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!dataSource.getDetailById) {
            // 记录类别游标
            int key = AppData.composeId(dataSource.categoryId, dataSource.categoryLevel);
            int index = pager.getCurrentItem();
            if (index >= 0 && index < dataSource.getItemCount()) {
                FeedItem item = dataSource.getItem(index);
                ChannelCache.getInstance(this).saveLastReadGroupId(key, item.category);
            }
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * For a by-id entry opened from a notification with a positive id, logs the click once. It
     * then shows the account alert flagged by onActivityResult, may show the splash ad, clears the
     * flag and registers for EventBus.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (dataSource.getDetailById && !apnTracked
                && dataSource.detailId > 0L && dataSource.fromNotification) {
            apnTracked = true;
            EventLogger.onEvent(this, "go_detail", "click_apn", dataSource.detailId, 0L);
        }

        if(needsRefresh){
            SpipeDataManager.showAccountBoundAlert(this, false, false);
        }

        SplashAdActivity.showIfNeeded(this, SimpleAdActivity.class, dataSource.fromNotification);
        needsRefresh = false;
        EventBus.getDefault().register(this);
    }

    /**
     * Releases the video before the base onStop runs.
     */
    @Override
    protected void onStop() {
        pauseVideo();
        super.onStop();
    }

    /**
     * Wires the tool bar, refreshes the adapter and moves to the current index, then hides the
     * spinner.
     */
    @Override
    public void onDataReset() {
        initToolBar();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner, toasts the failure and shows the error button, which retries through
     * RetryClickListener.
     */
    @Override
    public void onLoadFailed() {
        progressBar.setVisibility(View.GONE);
        ViewUtils.showToast(this, R.string.downloading_failed);
        errorButton.setVisibility(View.VISIBLE);
    }

    /**
     * Field initialisers run at construction, before onCreate, so this listener exists by the time
     * setupPager passes it to setListener.
     */
    private EssayActionManager.ActionListener shareListener = new ShareDeleteListener(this);

}
