/*
 * Hosts the four bottom tabs (home, discovery, audit, message) and the shared pieces around them:
 * a top video player, a refresh button, notice badges and background fetches. onCreate wires
 * singletons and listeners, starts the banner, lifecycle and link-ad work, builds the tabs, and
 * attaches to the shared FollowNotice whose counts drive the message badges. Results come back on
 * a WeakHandler to handleMsg, which shows the points dialog, updates notices and stores link-ad
 * data. onResume starts polling and notice checks; onPause schedules a stop one minute later,
 * which a quick resume cancels.
 */
package com.ss.android.essay.base.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.app.AbsTabActivity;
import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.Constants;
import com.ss.android.essay.base.app.FeedLifecycleHandler;
import com.ss.android.essay.base.app.IntentAppData;
import com.ss.android.essay.base.app.ItemChangeListener;
import com.ss.android.essay.base.app.LinkAdFetchThread;
import com.ss.android.essay.base.app.SimpleAdActivity;
import com.ss.android.essay.base.channel.ChannelManager;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.discovery.DiscoveryFragment2;
import com.ss.android.essay.base.feed.ui.EditModeListener;
import com.ss.android.essay.base.followfans.notice.FollowNotice;
import com.ss.android.essay.base.followfans.notice.NotifyTimer;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.main.points.PointsData;
import com.ss.android.essay.base.main.points.PointsFetcher;
import com.ss.android.essay.base.message.CommentCountLoader;
import com.ss.android.essay.base.message.MessageTabFragment;
import com.ss.android.essay.base.message.UpdateCounterHelper;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.task.CountCallback;
import com.ss.android.essay.base.popup.FlagHolder;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.votefragment.VoteEssayFragment;
import com.ss.android.essay.lib.ffmpeg.FFmpegManager;
import com.ss.android.essay.lib.media.chooser.ChooserManager;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.NewMediaHost;
import com.ss.android.newmedia.app.SignInHelper;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.newmedia.data.Banner;
import com.ss.android.newmedia.query.BannerCallback;
import com.ss.android.newmedia.query.BannerHandler;
import com.ss.android.newmedia.query.RecommendThread;
import com.ss.android.sdk.activity.SplashAdActivity;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EssayTabActivity extends AbsTabActivity implements WeakHandler.HandlerCallback,
		AppData.AppDataListener, EditModeListener, FollowNotice.FollowNoticeListener,
		RefreshViewProvider, CountCallback, PlayerHostProvider, BannerCallback,
		AppConfig.Refreshable, OnListUpdateListener {
	/** 一段时间未回到前台时停止拉取通知 */
	private static final int MSG_STOP_NOTIFY_CHECK = 10008;
	/**
	 * handleMsg stores the link-ad result's content and its next refresh time for this code.
	 */
	private static final int MSG_FETCH_LINK_AD = 10004;
	/**
	 * handleMsg moves the link-ad refresh time to one hour (3,600,000 ms) after now for this code.
	 */
	private static final int MSG_SET_LINK_AD_REFRESH_TIME = 10005;
	/**
	 * Posted 1500 ms after the points dialog is shown, so that the dialog is dismissed.
	 */
	private static final int MSG_DISMISS_INTEGRAL_DLG = 10003;
	/**
	 * Carries a PointsData object in obj; the PointsFetcher started in onUpdated is given this
	 * handler.
	 */
	private static final int MSG_USER_POINT_VFCOM = 10001;
	/**
	 * Carries a Point in obj plus two ints in arg1 and arg2, which are passed on to
	 * followFansPanel.updateNotice.
	 */
	private static final int MSG_UPDATE_NOTICE = 1053;
	/**
	 * arg1 is the notice count set on followFansStats through followFansPanel.
	 */
	private static final int MSG_UPDATE_COUNT_TIM = 1065;

	IWXAPI wxApi = null;
	IntentAppData settings;
	SpipeDataManager accountManager;
	SignInHelper appStateListener;
	private boolean nightMode;
	private View refreshButton;
	private Animation refreshAnimation;
	FeedLifecycleHandler drawerHelper;
	private PopupWindow popupWindow;
	private TipShower updateChecker;
	private PlayerHost topVideoController;
	private TextView messageBadgeView;
	/**
	 * These three hold the counts last seen while the message tab was current; updateMessageBadge
	 * compares them with newFollowCount, newLikeCount and newFansCount respectively.
	 */
	private int lastFansCount;
	private int lastNotifyCount;
	private int lastMessageCount;
	/**
	 * The handler calls back into handleMsg on this activity; it is shared with the notice timer
	 * and the fetch threads.
	 */
	private WeakHandler handler = new WeakHandler(this);
	private SocialData followFansManager;
	private NotifyTimer followFansPanel;
	private FollowNotice followFansStats;
	/**
	 * The count of cache 10 becomes the notice's unread count and the count of cache 11 becomes
	 * its total count in setUnreadCount.
	 */
	private CommentCountLoader feedPollerTen;
	private CommentCountLoader feedPollerEleven;
	private UpdateCounterHelper.CounterListener tabBadgeListener;

	/**
	 * Logs the click for each tab, with side effects for discovery and message, and then either
	 * switches tabs or refreshes home. The tag read here was set on each tab view by setupTabs.
	 */
	void onTabClick(View view) {
		String tab = (String) view.getTag();
		if ("home".equals(tab)) {
			EventLogger.onEvent(this, "click_homepage", "bottom");
		} else if ("discovery".equals(tab)) {
			EventLogger.onEvent(this, "click_find", "bottom");
			settings.setShowDiscoveryRedPoint(false);
			refreshData();
		} else if ("message".equals(tab)) {
			EventLogger.onEvent(this, "click_news", "bottom");
			PrivateMessageManager.getInstance().startPollingIfLoggedIn();
		}

		String currentTab = tabHost.getCurrentTabTag();
		if (!currentTab.equals(tab)) {
			tabHost.setCurrentTabByTag(tab);
		} else if ("home".equals(currentTab)) {
			Fragment currentFragment = tabHost.getCurrentFragment();
			if (currentFragment != null && currentFragment instanceof MainTabFragment) {
				((MainTabFragment) currentFragment).refreshCurrentPage("refresh_tab");
			}
		}
	}

	private void refreshData() {
	}

	@Override
	public void onDataChanged() {
		// Called as an AppData data listener; any data change finishes this activity.
		finish();
	}

	@Override
	public int getTabHostId() {
		return android.R.id.tabhost;
	}

	@Override
	public View getRefreshView() {
		return refreshButton;
	}

	@Override
	public int getTitleBarColor() {
		return settings.isNightMode() ? getResources().getColor(R.color.title_bar_bg_night) :
				getResources().getColor(R.color.title_bar_bg_day);
	}

	@Override
	protected View createTabIndicator(String tag, int titleRes, int iconRes) {
		String label = getString(titleRes);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator, tabContainer, false);
		((TextView) tabIndicator.findViewById(R.id.indicator_title)).setText(label);
		((ImageView) tabIndicator.findViewById(R.id.indicator_icon)).setImageResource(iconRes);
		return tabIndicator;
	}

	@Override
	protected boolean useSwipeBack() {
		return false;
	}

	/**
	 * 设置登陆时的用户积分
	 */
	private void setLoginScore(PointsData userData) {
		// The dialog appears only for the logged-in user whose id matches and whose points rose.
		// For example, a stored 20 and 25 points received gives a stored 25 and a "+5" dialog,
		// which MSG_DISMISS_INTEGRAL_DLG closes after 1500 ms.
		if (null != userData && accountManager.isLogin()) {
			if (userData.userId == accountManager.getUserId()) {
				final int lastScore = accountManager.getUserScore();
				int _score = userData.points - lastScore;
				if (_score > 0) {
					Logger.e("score", "user point set to " + userData.points);
					accountManager.setUserScore(userData.points);
					AlertDialog.Builder builder = DialogFactory.createBuilder(this);
					final LayoutInflater inflater = LayoutInflater.from(this);
					final View view = inflater.inflate(R.layout.integral_dlg, null);
					final TextView num = (TextView) view.findViewById(R.id.integral_number);
					num.setText("+" + String.valueOf(userData.points - lastScore));
					builder.setView(view);
					AlertDialog dlg = builder.create();
					dlg.show();

					// Held weakly so the pending dismiss message does not keep the dialog
					// reachable; if it has already been collected, the dismiss is skipped.
					integralDialogRef = new WeakReference<AlertDialog>(dlg);
					handler.sendEmptyMessageDelayed(MSG_DISMISS_INTEGRAL_DLG, 1500);
				}
			}
		}
	}

	private WeakReference<AlertDialog> integralDialogRef;

	@SuppressLint("InflateParams")
	@Override
	public void handleMsg(Message msg) {
		// Once the views are invalid, every message is dropped, and the notice timer is stopped so
		// it posts no more messages.
		if (!isViewValid()) {
			followFansPanel.stop();
			return;
		}
		switch (msg.what) {
			case MSG_DISMISS_INTEGRAL_DLG:
				if (integralDialogRef != null && null != integralDialogRef.get()) {
					integralDialogRef.get().dismiss();
				}
				break;
			case MSG_USER_POINT_VFCOM:
				if (accountManager.isLogin() && msg.obj instanceof PointsData) {
					PointsData userData = (PointsData) msg.obj;
					setLoginScore(userData);
				}
				break;

			case MSG_STOP_NOTIFY_CHECK:
				followFansPanel.stop();
				break;

			case MSG_UPDATE_NOTICE:
				Point p;
				if (msg.obj instanceof Point && accountManager.isLogin()) {
					p = (Point) msg.obj;

					// The update is applied only when p.y equals the timer's current count; any
					// other value is ignored.
					if (p.y == followFansPanel.getCount()) {
						followFansPanel.updateNotice(p.x, msg.arg1, msg.arg2, followFansStats);
					}
				}
				break;

			case MSG_UPDATE_COUNT_TIM:
				if (accountManager.isLogin()) {
					followFansPanel.setNoticeCount(followFansStats, msg.arg1);
				}
				break;
			case MSG_SET_LINK_AD_REFRESH_TIME:
				long time = System.currentTimeMillis();
				settings.setLinkAdRefreshTime(time + 3600000L);
				break;
			case MSG_FETCH_LINK_AD:
				// With no usable result, the stored content becomes empty and the refresh time
				// becomes now, so the next onCreate fetches again.
				String content = "";
				long expireTime = 0;
				if (msg.obj instanceof LinkAdFetchThread.LinkAdResult) {
					LinkAdFetchThread.LinkAdResult linkAd = (LinkAdFetchThread.LinkAdResult) msg.obj;
					content = linkAd.content;
					expireTime = linkAd.refreshIntervalMs;
				}
				settings.setLinkAdJson(content);
				settings.setLinkAdRefreshTime(expireTime + System.currentTimeMillis());
				break;
			default:
				break;
		}
	}

	/**
	 * 设置未读（私信、新的赞、喜欢）的数目
	 */
	void setUnreadCount(int messageUnreadCount) {
		// Negative counts are clamped to 0 before being stored as the like count.
		if (messageUnreadCount < 0) {
			messageUnreadCount = 0;
		}
		followFansStats.newLikeCount = messageUnreadCount;
		// The other two counts are read from the feed caches at this moment, not passed in.
		followFansStats.setUnreadCount(feedPollerTen.getCount());
		followFansStats.setTotalCount(feedPollerEleven.getCount());
		// The listeners (this activity's tab badge, the message tab's header badges) hear it.
		followFansStats.notifyListeners();
	}

	/**
	 * Refreshes both the message-tab indicator and the current fragment's badge. A null argument
	 * falls back to followFansStats. The stored last counts advance only while the message tab is
	 * showing. For example, with lastFansCount 0 and newFollowCount 2 on the home tab, the dot
	 * shows; after opening the message tab, lastFansCount becomes 2 and the indicator hides.
	 */
	public void updateMessageBadge(FollowNotice mFriendNotice) {
		if (!isActive() || !isViewValid()) {
			return;
		}

		// The indicator view is looked up lazily from the message tab's layout and then reused.
		if (messageBadgeView == null) {
			View messageTab = getTabView("message");
			if (messageTab != null) {
				messageBadgeView = (TextView) messageTab.findViewById(R.id.indicator_new);
			}
		}

		if (mFriendNotice == null) {
			mFriendNotice = followFansStats;
		}

		if (mFriendNotice != null) {
			int totalCount = mFriendNotice.newFollowCount +mFriendNotice.newFansCount + mFriendNotice.newLikeCount;

			boolean shouldShowBadge = false;

			boolean isMessageFragment =
					tabHost == null ? false : tabHost.getCurrentFragment() instanceof MessageTabFragment;
			if (lastFansCount != mFriendNotice.newFollowCount) {
				resetMessageDot();
				if (isMessageFragment)
					lastFansCount = mFriendNotice.newFollowCount;
				shouldShowBadge = true;
			}
			if (lastNotifyCount != mFriendNotice.newLikeCount) {
				resetMessageDot();
				if (isMessageFragment)
					lastNotifyCount = mFriendNotice.newLikeCount;
				shouldShowBadge = true;
			}
			if (lastMessageCount != mFriendNotice.newFansCount) {
				// Shows the absolute difference, for example last 3 and new 5 gives "2", and
				// resets the size to wrap content, undoing the fixed dot size from
				// resetMessageDot.
				messageBadgeView.setText(String.valueOf(Math.abs(mFriendNotice.newFansCount - lastMessageCount)));

				ViewGroup.LayoutParams params = messageBadgeView.getLayoutParams();
				if (params != null) {
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				messageBadgeView.setLayoutParams(params);

				if (isMessageFragment)
					lastMessageCount = mFriendNotice.newFansCount;
				shouldShowBadge = true;
			}
			// The indicator is visible only away from the message tab, and only when one of the
			// three counts changed.
			if (!(isMessageFragment) && (messageBadgeView != null) && shouldShowBadge) {
				messageBadgeView.setVisibility(View.VISIBLE);
			} else {
				messageBadgeView.setVisibility(View.GONE);
			}

			//显示tab上的红点
			Fragment tabFragment = tabHost.getCurrentFragment();
			// Fragments that do not implement BadgeProvider get no tab badge update.
			if (tabFragment instanceof BadgeProvider) {
				TextView badgeView = ((BadgeProvider) tabFragment).getBadgeView();
				if (badgeView != null) {
					if (!mFriendNotice.hasNotice()) {
						badgeView.setVisibility(View.GONE);
					} else {
						updateTabBadge(mFriendNotice, badgeView);
					}
				}

			}
		}
	}

	/**
	 * Turns the indicator into a blank square dot whose side is the message_tab_dot dimension.
	 */
	private void resetMessageDot() {
		messageBadgeView.setText("");

		Resources res = this.getResources();
		ViewGroup.LayoutParams params = messageBadgeView.getLayoutParams();
		if (params != null) {
			params.width = res.getDimensionPixelOffset(R.dimen.message_tab_dot);
			params.height = params.width;
		}
		messageBadgeView.setLayoutParams(params);
	}

	/**
	 * type 0 hides the badge (INVISIBLE), 1 shows an empty dot when hasMessage is set, 3 shows
	 * counts from 1 to 99, and 2 shows notify_more above 99. Counts override hasMessage, for
	 * example 40 + 50 + 15 = 105 gives type 2. The like count is always taken from
	 * followFansStats.
	 */
	private void updateTabBadge(FollowNotice mFriendNotice, TextView badge) {
		int type = 0;
		int totalCount = 0;

		if (mFriendNotice.hasMessage) {
			type = 1;
		}

		totalCount = mFriendNotice.newFollowCount + mFriendNotice.newFansCount + followFansStats.newLikeCount;
		if (totalCount > 0 && totalCount <= 99) {
			type = 3;
		} else if (totalCount > 99) {
			type = 2;
		}

		if (type == 0) {
			badge.setVisibility(View.INVISIBLE);
		} else {
			badge.setVisibility(View.VISIBLE);
			if (type == 2) {
				badge.setText(R.string.notify_more);
			} else if (type == 3) {
				badge.setText(String.valueOf(totalCount));
			} else {
				badge.setText("");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		settings = IntentAppData.getAppData();
		List<Integer> numbers = new ArrayList<Integer>(4);
		numbers.add(10);
		numbers.add(11);
		numbers.add(12);
		nightMode = settings.isNightMode();

		// A registered ActivityHooks callback is told about the creation before anything else
		// runs.
		ActivityHooks.Callback audioManager = ActivityHooks.getCallback();
		if (audioManager != null) {
			audioManager.onActivityCreate(this);
		}

		NewMediaHost.ensureInit();
		followFansManager = SocialData.getInstance();
		// The theme is applied before super.onCreate and setContentView so that the layout
		// inflates with it.
		settings.applyTheme(this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		supportRequestWindowFeature(10);
		setContentView(R.layout.main_activity);
		applyTheme(null, nightMode);

		// This needs the content view already set, because it looks up top_video_holder.
		initTopVideo();

		refreshButton = findViewById(R.id.refresh);
		accountManager = SpipeDataManager.getInstance();
		accountManager.addAuthListener(this);
		settings.addDataListener(this);
		settings.getOrCreateMessageCache(this, 4);
		settings.getOrCreateMessageCache(this, 5);
		settings.getOrCreateMessageCache(this, 6);

		//创建关注的通知管理器
		followFansPanel = new NotifyTimer(this, handler, accountManager, followFansManager, "EssayTabActivity");

		PrivateMessageManager.getInstance().requestConversationList();

		this.updateChecker = new TipShower(this);
		settings.addRefreshable(this);

		//初始化Banner的服务
		String url = Constants.DEFAULT_RECOMMEND_URL;
		BannerHandler bHandler = new BannerHandler(this);
		RecommendThread thread = new RecommendThread(bHandler, url, RecommendThread.getDensityName(this));
		thread.start();
		drawerHelper = new FeedLifecycleHandler(this);
		drawerHelper.start();

		// The WeChat API is created and registered only when an app key exists; otherwise wxApi
		// stays null.
		String appKey = settings.getAppKey();
		if (!StringUtils.isEmpty(appKey)) {
			wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
			wxApi.registerApp(appKey);
		}

		feedPollerTen = settings.getOrCreateFeedCache(this, false, 10);
		feedPollerEleven = settings.getOrCreateFeedCache(this, false, 11);
		tabBadgeListener = new TabBadgeListener(this);
		// One listener serves both caches, so a change in either recomputes all counts through
		// setUnreadCount.
		feedPollerTen.addListener(tabBadgeListener);
		feedPollerEleven.addListener(tabBadgeListener);

		// The link ad is fetched only after the stored refresh time has passed.
		if (System.currentTimeMillis() > settings.getLinkAdRefreshTime()) {
			LinkAdFetchThread linkAdThread = new LinkAdFetchThread(handler);
			linkAdThread.start();
		}

		appStateListener = new SignInHelper(this);
		this.registerLifecycle(appStateListener);

		setupTabs();
		// followFansStats must be set before updateMessageBadge(null), which falls back to it.
		followFansStats = followFansManager.getNotice();
		//设置状态变化时候的监听器
		followFansStats.listeners.add(this);
		updateMessageBadge(null);
		refreshData();

		ChooserManager.getInstance().init();

		//初始化动画
		refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh);
	}

	private void initTopVideo() {
		FrameLayout holder = (FrameLayout) findViewById(R.id.top_video_holder);
		topVideoController = new VideoPlayerContext(this, holder);
	}

	/**
	 * Builds the four tabs with icons chosen by night mode. After initTabs, each tab view gets its
	 * tag and the shared click listener. The tag strings here must match the TabInfo tags, because
	 * onTabClick and setCurrentTabByTag use them.
	 */
	private void setupTabs() {
		ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

		// home
		int homeIcon = nightMode ? R.drawable.ic_tab_home_night : R.drawable.ic_tab_home;
		tabInfos.add(new TabInfo("home", R.string.tab_home, homeIcon,
				MainTabFragment.class, null));

		// discovery
		int discoveryIcon = nightMode ? R.drawable.ic_tab_discovery_night : R.drawable.ic_tab_discovery;
		tabInfos.add(new TabInfo("discovery", R.string.tab_discovery, discoveryIcon,
				DiscoveryFragment2.class, null));

		// audit
		int auditIcon = nightMode ? R.drawable.ic_tab_audit_night : R.drawable.ic_tab_audit;
		TabInfo auditInfo = new TabInfo("audit",
				R.string.tab_audit, auditIcon, VoteEssayFragment.class, null);
		tabInfos.add(auditInfo);

		// mine
		int msgIcon = nightMode ? R.drawable.ic_tab_msg_night : R.drawable.ic_tab_msg;
		tabInfos.add(new TabInfo("message", R.string.tab_message, msgIcon,
				MessageTabFragment.class, null));

		initTabs(null, tabInfos);

		TabClickListener clickListener = new TabClickListener(this);
		for (String tabTag : new String[]{"home", "discovery", "audit", "message"}) {
			View tabView = getTabView(tabTag);
			if (tabView != null) {
				tabView.setTag(tabTag);
				tabView.setOnClickListener(clickListener);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (drawerHelper != null) {
			drawerHelper.destroy();
		}

		if (updateChecker != null) {
			updateChecker.release();
			updateChecker = null;
		}
		// Removes this activity from the shared notice's listeners and stops the timer, so neither
		// calls back into a destroyed activity.
		followFansStats.listeners.remove(this);
		followFansPanel.stop();
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
		ChooserManager.getInstance().cancelAll();
		ChooserManager.getInstance().clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (tabHost == null) {
			return;
		}
		// While the activity is not active, the tab name stays pending and onResumeFragments
		// applies it.
		pendingTabName = intent.getStringExtra("tab_name");
		if (isActive()) {
			if (!StringUtils.isEmpty(pendingTabName)) {
				tabHost.setCurrentTabByTag(pendingTabName);
				pendingTabName = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters from EventBus to balance the register in onResume, so the onEvent methods
		// receive events only while resumed.
		EventBus.getDefault().unregister(this);
		PrivateMessageManager.getInstance().resumePolling();
		PrivateMessageManager.getInstance().removeUnreadListener(this);
		// 延迟1分钟没有回到前台，停止拉取通知
		handler.sendEmptyMessageDelayed(MSG_STOP_NOTIFY_CHECK, 60 * 1000);
	}

	@Override
	public void onBannersLoaded(boolean success, String recommendJson, List<Banner> banners) {
		// The recommend JSON is saved only for a non-empty banner list. The recommend flag is
		// raised when the JSON differs, ignoring case, from the stored one.
		if (success && banners != null && banners.size() > 0) {
			if (!AppData.initAdSdkIfNeeded().getRecommend().equalsIgnoreCase(recommendJson)) {
				settings.setRecommendFlag(true);
			}

			settings.setRecommend(recommendJson);
		}
	}

	@Override
	protected void onResume() {
		Intent intent;
		super.onResume();

		PrivateMessageManager.getInstance().startPollingIfLoggedIn();
		//注册EventBus
		EventBus.getDefault().register(this);
		settings.refreshCategoriesIfDue((Context) this);
		settings.refreshMessagesIfNeeded();

		intent = getIntent();
		//获取是否来自通知的页面
		boolean fromNotifycation = false;

		// The tab_name extra of the current intent is applied again on every resume.
		if (intent != null) {
			fromNotifycation = intent.getBooleanExtra("from_notification", false);
			String tabName = intent.getStringExtra("tab_name");

			if (!StringUtils.isEmpty(tabName)) {
				tabHost.setCurrentTabByTag(tabName);
			}
		}

		SplashAdActivity.showIfNeeded(this, SimpleAdActivity.class, fromNotifycation);

		if (feedPollerTen != null) {
			feedPollerTen.refresh();
		}
		if (feedPollerEleven != null) {
			feedPollerEleven.refresh();
		}

		DiscoveryListManager discoveryListManager = DiscoveryListManager.getInstance(this);
		discoveryListManager.register();
		discoveryListManager.refreshIfDue();

		PrivateMessageManager.getInstance().addUnreadListener(this);
		//如果已经到后台又立刻到前台,等待中的那次处理要停止
		handler.removeMessages(MSG_STOP_NOTIFY_CHECK);
		// The notice timer runs only for a logged-in account.
		if (accountManager.isLogin()) {
			followFansPanel.start();
		}
		ChannelManager.getInstance(this).refreshChannels();
		FFmpegManager.getInstance(this).tryCheckFFmepgVersion();

		refreshData();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (!StringUtils.isEmpty(pendingTabName)) {
			tabHost.setCurrentTabByTag(pendingTabName);
			pendingTabName = null;
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(FlagHolder holder) {
		refreshButton.setVisibility(holder.getFlag() ? View.GONE :View.VISIBLE);
	}

	@SuppressWarnings("unused")
	public void onEvent(PopupAction popupAction) {
		// EventBus subscriber: the popup action shows itself on this activity.
		popupAction.show(this);
	}

	@SuppressWarnings("unused")
	public void onEvent(DiscoveryListManager.CategoryRefreshEvent event) {
		if (isViewValid()) {
			refreshData();
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the top video is interactive, back is ignored here; otherwise drawerHelper handles
		// it, with the default behavior used only if drawerHelper is null.
		if (!topVideoController.isInteractive()) {
			if (drawerHelper != null) {
				drawerHelper.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 新通知到达的通知
	 */
	@Override
	public void onNoticeChanged(FollowNotice notice) {
		if (isViewValid()) {
			updateMessageBadge(null);
		}
	}

	@Override
	public void onCount(int count) {
		// The private-message count is stored as newFansCount, and notifying listeners reaches
		// this activity's onNoticeChanged, which redraws the badges.
		followFansStats.newFansCount = count;
		if (isViewValid()) {
			followFansStats.notifyListeners();
		}
	}

	@Override
	public void refresh() {
		if (!isDestroyed()) {
		}
	}

	@Override
	protected void onTabChanged(String tag, Fragment fragment, Fragment oldFragment) {
		if (StringUtils.equal(tag, "message")) {
			updateMessageBadge(null);
		}

		super.onTabChanged(tag, fragment, oldFragment);
		// Each arriving ItemChangeListener fragment registers itself as its own listener, and the
		// departing fragment removes itself.
		if (fragment instanceof ItemChangeListener) {
			ItemChangeListener mListener = (ItemChangeListener) fragment;
			mListener.addListener(mListener);
		}

		if (oldFragment instanceof ItemChangeListener) {
			ItemChangeListener mListener = (ItemChangeListener) oldFragment;
			mListener.removeListener(mListener);
		}
	}

	@Override
	public void setEditMode(boolean editMode) {
		// clearAnimation comes first so the refresh animation restarts from the beginning; the
		// button is disabled while in edit mode.
		if(editMode){
			refreshButton.setEnabled(false);
			refreshButton.clearAnimation();
			refreshButton.startAnimation(refreshAnimation);
		}else{
			refreshButton.setEnabled(true);
			refreshButton.clearAnimation();
		}
	}

	@Override
	public void onUpdated(boolean isAuthenticated, int errCode) {
		if (isViewValid()) {
			//用户登陆状态发生变化
			if (accountManager.isLogin()) {

				// foregroundFlag makes the points fetch run once until that flag is cleared; the
				// reply arrives as MSG_USER_POINT_VFCOM.
				if (!settings.foregroundFlag) {
					settings.foregroundFlag = true;
					PointsData pointsData = new PointsData(accountManager.getUserId(), 1L);
					new PointsFetcher(this, handler, pointsData).start();
				}
				if (isAuthenticated) {
					settings.fetchRemoteSettings();
					ChooserManager.getInstance().preload(new int[]{1, 4});
				}
			} else {
				// On logout, the social notice data and the chooser caches are reset and cleared.
				followFansManager.reset();
				ChooserManager.getInstance().cancelAll();
				ChooserManager.getInstance().clear();
			}
		}
	}

	@Override
	public PlayerHost getPlayerHost() {
		return topVideoController;
	}	
}
