package com.ss.android.essay.base.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.followfans.notice.FollowNotice;
import com.ss.android.essay.base.followfans.notice.NotifyTimer;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.followfans.ui.BlackListActivity;
import com.ss.android.essay.base.followfans.ui.FollowFansActivity;
import com.ss.android.essay.base.main.ProfileHeaderFragment;
import com.ss.android.essay.base.pm.adapter.SessionAdapter;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.task.MessageRequest;
import com.ss.android.essay.base.pm.task.ResultCallback;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;

/**
 * 消息tab界面
 */
public class MessageTabFragment extends ProfileHeaderFragment implements WeakHandler.HandlerCallback, FollowNotice.FollowNoticeListener {

    private TextView blackListButton;
    private ListView messageList;
    private MessageHeaderView headerView;

    private SessionAdapter sessionAdapter;
    private NotifyTimer messageController;

    private SocialData followFansManager;
    private FollowNotice followFansData;
    private int mode = 0;
    /**
     * Messages posted here come back to handleMsg.
     */
    private WeakHandler uiHandler = new WeakHandler(this);

    private AdapterView.OnItemClickListener itemClickListener = new SessionItemClickListener(this);
    private ResultCallback sessionListener = new SessionStateListener(this);

    /**
     * Updates the three header badges. A count of zero or less, or being logged out, hides the
     * badge.
     */
    @Override
    public void onNoticeChanged(FollowNotice notice) {
        // Skipped while the fragment is inactive; onResume calls this again to catch up.
        if (accountManager == null || !isActive()) {
            return;
        }

        boolean isLogin = accountManager.isLogin();

        int fansUpdated = notice.newFollowCount;
        if (fansUpdated > 0 && isLogin) {
            headerView.setFansBadge(fansUpdated);
        } else {
            headerView.setFansBadge(0);
        }

        int commentUpdated = notice.getUnreadCount();
        if (commentUpdated > 0 && isLogin) {
            headerView.setUgcBadge(commentUpdated);
        } else {
            headerView.setUgcBadge(0);
        }

        int messageUpdated = notice.getTotalCount();
        if (messageUpdated > 0 && isLogin) {
            headerView.setSystemBadge(messageUpdated);
        } else {
            headerView.setSystemBadge(0);
        }
    }

    /**
     * Copies each conversation's unread count (only counts above zero) into ChannelCache, keyed by
     * user id. A zero count writes nothing, so an earlier stored value for that user stays.
     */
    public void bindAvatar() {
        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        ArrayList<Conversation> conversations = manager.getConversations();
        for (Conversation conversation : conversations) {
            long uid = conversation.getUserId();
            int unreadCount = conversation.getUnreadCount();
            if (unreadCount > 0) {
                ChannelCache.getInstance(getActivity()).updatePmSessionCount(uid, unreadCount);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_message;
    }

    @Override
    protected void initViews(View v) {
        blackListButton = (TextView) v.findViewById(R.id.black_list);
        messageList = (ListView) v.findViewById(R.id.message_list);
    }

    /**
     * Callback for uiHandler. Once the fragment is inactive, every message just stops the notice
     * timer.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!isActive()) {
            messageController.stop();
            return;
        }
        switch (msg.what) {
            case 1053:
                // Only a reply whose y matches the timer's current count is applied. Replies from
                // an earlier round are dropped.
                if (msg.obj instanceof Point && accountManager.isLogin()) {
                    Point d = (Point) msg.obj;
                    if (d.y == messageController.getCount()) {
                        messageController.updateNotice(d.x, msg.arg1, msg.arg2, followFansData);
                    }
                }
                break;
            case 1065:
                if (accountManager.isLogin()) {
                    messageController.setNoticeCount(followFansData, msg.arg1);
                }
                break;
            // Posted by onPause and cancelled by onResume.
            case 10008:
                // 离开页面后延迟停止通知轮询
                messageController.stop();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRightTitle();
        sessionAdapter = new SessionAdapter(getActivity());
        registerLifecycle(sessionAdapter);

        messageList.setRecyclerListener(sessionAdapter);

        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        manager.addListener(sessionListener);
        ArrayList<Conversation> conversations = manager.getConversations();

        sessionAdapter.setSessions(conversations);

        headerView = new MessageHeaderView(getActivity());
        messageList.addHeaderView(headerView);
        messageList.setAdapter(sessionAdapter);
        messageList.setOnItemClickListener(itemClickListener);

        // With no cached conversations, a latest cursor of -1 starts polling for new messages. Any
        // other cursor requests the conversation list.
        if (CollectionUtils.isEmpty(conversations)) {
            long latest = manager.getLatestCursor();
            if (-1L == latest) {
                manager.pollNewMessages();
            } else {
                manager.requestConversationList();
            }
        }

        // Created here, so onResume can use it, since onActivityCreated runs first.
        messageController = new NotifyTimer(getActivity(), uiHandler, accountManager, followFansManager, "TabMessageFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one SessionItemClickListener uses when opening a chat.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            refreshList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followFansManager = SocialData.getInstance();
        followFansData = followFansManager.getNotice();
        // From now on, onNoticeChanged is called whenever the shared notice changes.
        followFansData.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrivateMessageManager.getInstance().removeListener(sessionListener);
        followFansData.listeners.remove(this);
        // Null if the fragment is destroyed before onActivityCreated ran.
        if (messageController != null) {
            messageController.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops right away. Unread counts are saved before leaving.
        PrivateMessageManager.getInstance().stopPolling();
        bindAvatar();
        // The notice timer stops 30000 ms later, so coming back within that time keeps it running.
        uiHandler.sendEmptyMessageDelayed(10008, 30000L);
    }

    @Override
    public void onResume() {
        super.onResume();

        PrivateMessageManager manager = PrivateMessageManager.getInstance();
        MessageRequest request = new MessageRequest();
        request.cursor = PrivateMessageManager.getInstance().getLatestCursor();
        long interval = AppData.initAdSdkIfNeeded().getMessageCheckInterval();
        // A non-positive interval from AppData falls back to 30.
        manager.startPolling(request, interval <= 0L ? 30L : interval);

        refreshList();
        // When logged out, all badges are cleared here, and the notice timer is not started.
        boolean isLogin = accountManager != null && accountManager.isLogin();
        if (isLogin) {
            onNoticeChanged(followFansData);
        } else {
            headerView.setFansBadge(0);
            headerView.setUgcBadge(0);
            headerView.setSystemBadge(0);
        }
        // Cancels any stop still pending from onPause before restarting the timer.
        uiHandler.removeMessages(10008);
        if (isLogin) {
            messageController.start();
        }
    }

    @SuppressWarnings("deprecation")
    private void setupRightTitle() {
        int colorId = R.color.pm_session_list_title_right_text_day;
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            colorId = R.color.pm_session_list_title_right_text_night;
        }
        blackListButton.setTextColor(getResources().getColor(colorId));
        blackListButton.setOnClickListener(new BlackListClickListener(this));
    }

    /**
     * Called after any change to the session data, from onResume, a chat result, or a PM task
     * result.
     */
    final void refreshList() {
        headerView.setEmptyVisible(sessionAdapter.isEmpty());
        // No divider while the list is empty, so no line shows under the header.
        messageList.setDividerHeight(sessionAdapter.isEmpty() ? 0 : 1);
        sessionAdapter.notifyDataSetChanged();
    }

    /**
     * Header row with three entries and a filler view shown when there are no sessions.
     */
    class MessageHeaderView extends LinearLayout {

        final MessageTabFragment fragment = MessageTabFragment.this;

        private TextView fansBadge;
        private TextView ugcBadge;
        private TextView systemBadge;
        private View emptyView;
        private Context context;

        public MessageHeaderView(Context context) {
            super(context);
            this.context = context;
            this.initViews();
        }

        /**
         * Field initializers run before the constructor body, so these listeners exist when
         * initViews attaches them.
         */
        private final OnClickListener ugcClickListener =  new UgcEntryClickListener(this);

        private final OnClickListener systemClickListener =  new SystemEntryClickListener(this);

        private final OnClickListener fansClickListener =  new FansEntryClickListener(this);

        private void initViews() {
            LayoutInflater.from(context).inflate(R.layout.tab_message_header, this);
            boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();

            View ugc = findViewById(R.id.tab_message_header_ugc);
            ((ImageView) ugc.findViewById(R.id.tab_message_header_item_icon)).setImageResource(
                    isNightMode ? R.drawable.ic_tab_message_header_ugc_night : R.drawable.ic_tab_message_header_ugc);
            ((TextView) ugc.findViewById(R.id.tab_message_header_item_text)).setText(R.string.message_maintab_header_ugc);
            this.ugcBadge = (TextView) ugc.findViewById(R.id.tab_message_header_item_badge);
            ugc.setOnClickListener(ugcClickListener);

            View system = findViewById(R.id.tab_message_header_system);
            ((ImageView) system.findViewById(R.id.tab_message_header_item_icon)).setImageResource(
                    isNightMode ? R.drawable.ic_tab_message_header_system_night : R.drawable.ic_tab_message_header_system);
            ((TextView) system.findViewById(R.id.tab_message_header_item_text)).setText(R.string.message_maintab_header_system);
            this.systemBadge = (TextView) system.findViewById(R.id.tab_message_header_item_badge);
            system.setOnClickListener(systemClickListener);

            View fans = findViewById(R.id.tab_message_header_fans);
            ((ImageView) fans.findViewById(R.id.tab_message_header_item_icon)).setImageResource(
                    isNightMode ? R.drawable.ic_tab_message_header_fans_night : R.drawable.ic_tab_message_header_fans);
            ((TextView) fans.findViewById(R.id.tab_message_header_item_text)).setText(R.string.message_maintab_header_fans);
            this.fansBadge = (TextView) fans.findViewById(R.id.tab_message_header_item_badge);
            fans.setOnClickListener(fansClickListener);

            this.emptyView = findViewById(R.id.tab_message_header_empty);
            // All badges start hidden until real counts arrive.
            setUgcBadge(0);
            setSystemBadge(0);
            setFansBadge(0);
        }

        public void setUgcBadge(int count) {
            // Text is set even when hidden, so showing the badge later never shows stale text.
            ugcBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            ugcBadge.setText(String.valueOf(count));
        }

        public void setSystemBadge(int count) {
            systemBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            systemBadge.setText(String.valueOf(count));
        }

        public void setFansBadge(int count) {
            fansBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            fansBadge.setText(String.valueOf(count));
        }

        /**
         * When shown, the empty view fills the screen height left below the header.
         */
        public void setEmptyVisible(boolean need) {
            if (this.emptyView != null) {
                if (!need) {
                    this.emptyView.setVisibility(View.GONE);
                } else {
                    Resources res = getResources();
                    // Example: screen 1920, space 20, item 150, title bar 120, and 50dp = 150 give
                    // 1920 - 40 - 450 - 240 - 150 = 1040.
                    int height = ViewUtils.getScreenHeight(this.context) -
                            res.getDimensionPixelOffset(R.dimen.tab_message_header_space) * 2 -
                            res.getDimensionPixelOffset(R.dimen.tab_message_header_item_height) * 3 -
                            res.getDimensionPixelOffset(R.dimen.title_bar_height) * 2 -
                            (int) ViewUtils.dip2Px(this.context, 50);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.emptyView.getLayoutParams();
                    // Before the view is laid out it may have no params, so new ones are created.
                    if (params == null) {
                        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    } else {
                        params.height = height;
                    }
                    this.emptyView.setLayoutParams(params);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void logEvent(String tag, String name) {
        EventLogger.onEvent(getActivity(), tag, name);
    }

    final void openFansPage() {
        logEvent("notification", "about_fans");
        Intent intentFollowFans = new Intent(getActivity(), FollowFansActivity.class);
        intentFollowFans.putExtra("user_id", SpipeDataManager.getInstance().getUserId());
        intentFollowFans.putExtra("current_item", 1);
        // The fans notice is cleared before the page opens.
        SocialData.getInstance().clearFansNotice(true);
        startActivity(intentFollowFans);
    }

    final void openCommentPage() {
        logEvent("notification", "about_comment");
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        // 10 selects the comment list and 11 the system list in MessageActivity.
        intent.putExtra("message_list_type", 10);
        SocialData.getInstance().clearFollowNotice(true);
        startActivity(intent);
    }

    final void openSystemPage() {
        logEvent("notification", "about_system");
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("message_list_type", 11);
        SocialData.getInstance().clearFansNotice(true);
        startActivity(intent);
    }

    final void openBlackList() {
        logEvent("notification", "enter_blacklist");
        Intent intent = new Intent(getActivity(), BlackListActivity.class);
        startActivity(intent);
    }

    final void openLogin() {
        Intent intent = new Intent(getActivity(), EssayLoginActivity.class);
        startActivity(intent);
    }

}
