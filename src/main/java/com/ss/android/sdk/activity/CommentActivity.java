/*
 * Shows and pages the comment list for one media item, and lets the user write, reply to, digg and
 * bury comments. initViews resolves the item, restores any cached comment state from settings into
 * commentData, wires the adapter and footer, then decides whether to show the empty view or start
 * the first load. Every load builds a ListConfig carrying a sequence number and runs a
 * CommentQueryTask. Its result comes back through handler messages 1003 (success) or 1004
 * (failure) into onCommentsLoaded. That method drops any reply whose sequence number no longer
 * matches loadSeq, topSeq or bottomSeq, then merges the comments into the three ActionSets of
 * commentData. onBackPressed writes commentData back to settings so a later visit can restore it.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResumeHelper;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.sdk.BaseCommentDialog;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.app.ActionSet;
import com.ss.android.sdk.app.CommentAdapter;
import com.ss.android.sdk.app.CommentQueryTask;
import com.ss.android.sdk.app.ItemActionState;
import com.ss.android.sdk.app.LoadStateView;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.model.ListConfig;
import com.ss.android.base.NightModeManager;
import com.ss.android.utility.theme.ThemeSwitcher;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseTitleBarActivity implements ResumeHelper.Callback,
        WeakHandler.HandlerCallback, CommentHostActivity, CommentAdapter.OnCommentActionListener,
        CommentAdapter.OnLoadMoreListener, BaseCommentDialog.Listener {

    /**
     * Lets a configuration returned by createViewFactory supply a custom adapter, reply dialog and
     * footer styling; when it is null or returns null, initViews falls back to the default
     * CommentAdapter and BaseCommentDialog.
     */
    public interface CommentViewFactory {
        CommentAdapter createAdapter(Context context, CommentMode mode,
                                     CommentAdapter.OnCommentActionListener actionListener);

        BaseCommentDialog createShareHelper(Activity activity);

        void bindMoreText(boolean nightMode, TextView moreText);

        void attachHelper(Activity activity);
    }

    public enum CommentMode {
        NORMAL, //普通评论页面
        DUAL_SECTION, //双版本
        TRIPLE_SECTION //三分版本分朋友、热评、最新三部分
    }

    /**
     * Footer row under the list whose retry action re-runs the main-list load, so a failed page
     * can be fetched again from the footer.
     */
    private class FooterHolder extends LoadStateView {
        public FooterHolder(View footerView) {
            super(footerView);
        }

        @Override
        protected void onRetry() {
            loadMoreComments();
        }
    }

    protected CommentViewFactory viewFactory = null;

    protected ResumeHelper resumeHelper;

    protected BaseCommentDialog shareHelper;

    private String extJson;

    protected SpipeDataManager accountManager;

    /**
     * Item whose comments are shown; initViews finishes the activity when none can be resolved, so
     * later code mostly assumes it is set.
     */
    protected MediaItem article;

    /**
     * Shared comment state: diggSet feeds the friend section, burySet the hot list and repinSet
     * the time-ordered list, and userAction holds the total comment count shown by the adapter.
     */
    protected ItemActionState commentData = new ItemActionState(0L);

    /**
     * Always points at either commentData.burySet or commentData.repinSet rather than a copy, so
     * in-place changes to those sets are seen here and by the adapter.
     */
    protected ActionSet currentList = new ActionSet();

    /**
     * True when the main list is sorted by hotness; only NORMAL mode starts with or can toggle to
     * true.
     */
    protected boolean hotOrder = false;

    protected CommentAdapter commentAdapter;

    protected FooterHolder footerHolder;

    protected boolean loading;

    /**
     * When set, the write box is disabled and repost is left out of the comment menu;
     * onCommentsLoaded can turn it on but never turns it off.
     */
    protected boolean banned = false;

    protected boolean ready;

    protected boolean firstResume = true;

    protected boolean fromNotification = false;

    /**
     * True once a full TRIPLE_SECTION first load has filled all three sections, either from cache
     * or from a priority -2 reply; it switches later main-list loads to paging.
     */
    protected boolean loaded;

    protected CommentMode mode = CommentMode.TRIPLE_SECTION;

    protected int pendingPosition = -1;

    protected Comment selectedComment = null;

    /**
     * Sequence numbers for the main list, the friend section and the hot section; each request
     * carries its current value and onCommentsLoaded discards replies whose number is stale.
     */
    protected int loadSeq = 0;

    protected int topSeq = 0;

    protected int bottomSeq = 0;

    protected boolean pendingFlag = false;

    /**
     * Set by onActivityResult on a repeat-bind error, so the next onResume shows the account alert
     * instead of the splash ad.
     */
    private boolean needsRefresh = false;

    /**
     * Held weakly so the delayed hide task does not keep the hint dialog alive after it is gone.
     */
    WeakReference<Dialog> hintDialogRef;
    final Runnable hideHintTask = new HideHintTask(this);

    protected final WeakHandler handler = new WeakHandler(this);

    protected ListView listView;

    protected View emptyView;

    protected TextView sortView;

    protected TextView writeCommentView;

    protected ProgressBar loadingBar;

    protected View sofaView;

    protected PanelItem diggItem;

    protected PanelItem buryItem;

    protected PanelItem repostItem;

    protected TextView moreText;

    protected ItemPanel.OnItemClickListener menuListener;

    protected boolean useSwipe;

    protected boolean useAnim;

    private boolean trackMore = true;

    /**
     * Reads the swipe and image flags before super.initViews runs, then resolves the item,
     * restores cache, builds views and finally picks the initial list state.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        boolean useNetworkImage = true;
        if (intent != null) {
            useNetworkImage = intent.getBooleanExtra("allow_network_image", true);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            useAnim = intent.getBooleanExtra("use_anim", false);
        }
        super.initViews();
        viewFactory = createViewFactory();
        accountManager = SpipeDataManager.getInstance();

        // Starts from the account manager's current item; an intent group id only replaces it when
        // positive and the current item is missing or differs in id or type.
        MediaItem articleTmp = accountManager.getAccountListener();
        long fakeGroupId = -1;
        ItemType fakeItemType = ItemType.ARTICLE;
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("from_notification", false);
            fakeGroupId = intent.getLongExtra("intent_fake_groupid", -1);
            fakeItemType = ItemType.fromValue(intent.getIntExtra("intent_fake_itemtype", 4));
            extJson = intent.getStringExtra("gd_ext_json");
            if (intent.getBooleanExtra("use_dual_mode", false)) {
                mode = CommentMode.DUAL_SECTION;
            }
        }

        if (fakeGroupId > 0 && (articleTmp == null || articleTmp.localId != fakeGroupId || articleTmp.type != fakeItemType)) {
            if (fakeItemType != null) {
                articleTmp = settings.getItem(new ItemKey(fakeGroupId), fakeItemType);
            }
        }

        // With no item there is nothing to show or post to, so the activity closes before any view
        // wiring.
        article = articleTmp;

        if (article == null) {
            finish();
            return;
        }

        // A malformed gd_ext_json string leaves object null, so the enter events are logged
        // without extras instead of failing.
        JSONObject object = null;
        if (!StringUtils.isEmpty(extJson)) {
            try {
                object = new JSONObject(extJson);
            } catch (Exception e) {

            }
        }

        EventLogger.onEvent(this, "enter_comment", null, article.localId, 0, object);
        EventLogger.onEvent(this, getEventTag(), "enter", 0, 0, object);

        resumeHelper = new ResumeHelper(this, this);
        firstResume = true;
        hotOrder = false;
        // NORMAL mode opens sorted by hot; the sectioned modes always start on the time-ordered
        // list.
        if (mode == CommentMode.NORMAL) {
            hotOrder = true;
        }

        loading = false;

        ready = true;

        if (viewFactory != null) {
            viewFactory.attachHelper(this);
            shareHelper = viewFactory.createShareHelper(this);
        }
        // Guarantees a reply dialog exists, since writeComment, sendRepost and onActivityResult
        // call shareHelper without null checks.
        if (shareHelper == null) {
            shareHelper = new BaseCommentDialog(this);
        }
        shareHelper.setListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);

        sortView = rightText;
        updateSortLabels();
        sortView.setOnClickListener(new CommentButtonClickListener(this));
        sortView.setVisibility(mode == CommentMode.NORMAL ? View.VISIBLE : View.GONE);

        loadingBar = rightProgress;

        writeCommentView = (TextView) findViewById(R.id.ss_write_comment);
        writeCommentView.setOnClickListener(new CommentSendClickListener(this));

        setSofaClickListener(sofaView);

        // Menu entries with ids 1 to 3 for digg, bury and repost; their text is rewritten with
        // counts each time showCommentMenu opens.
        diggItem = new PanelItem(1,
                getString(R.string.ss_action_digg), null);
        buryItem = new PanelItem(2,
                getString(R.string.ss_action_bury), null);
        repostItem = new PanelItem(3,
                getString(R.string.ss_action_repost), null);
        menuListener = new CommentActionListener(this);

        useSwipe = true;
        commentData = new ItemActionState(article.localId);
        loaded = false;
        // Cached sets are copied into the fresh commentData rather than shared, so edits here
        // don't touch the cache until onBackPressed stores commentData.
        ItemActionState cacheData = settings.getActionState(article);
        if (cacheData != null) {
            if (Logger.debug()) {
                Logger.d("CommentActivity", "get cached comments: " + article.localId);
            }
            // The cache's dirty flag carries the banned state; onCommentsLoaded writes banned back
            // into commentData.dirty for the same round trip.
            banned = cacheData.dirty;
            loaded = true;
            commentData.userAction = cacheData.userAction;
            copyCommentList(commentData.diggSet, cacheData.diggSet);
            copyCommentList(commentData.burySet, cacheData.burySet);
            copyCommentList(commentData.repinSet, cacheData.repinSet);
        }

        if (article.visible) {
            banned = true;
        }

        // A negative total means none is known yet, so the item's own commentCount is used; for
        // example, a count of -1 with commentCount 12 becomes 12.
        if (commentData.userAction < 0) {
            commentData.userAction = article.commentCount;
        }

        currentList = hotOrder ? commentData.burySet : commentData.repinSet;

        if (viewFactory != null) {
            commentAdapter = viewFactory.createAdapter(this, mode, this);
        } else {
            commentAdapter = new CommentAdapter(this, null, mode);
        }
        commentAdapter.setLoadMoreListener(this);
        commentAdapter.setActionHelper(article);
        listView = (ListView) findViewById(R.id.ss_list);

        View footerView = inflater.inflate(R.layout.ss_new_comment_footer, listView, false);
        View footerContentView = footerView.findViewById(R.id.ss_footer_content);

        footerHolder = new FooterHolder(footerContentView);

        moreText = (TextView) footerView.findViewById(R.id.ss_more);

        listView.addFooterView(footerView, null, false);

        onDataReady();

        // The adapter receives the users lists themselves, which is why copyCommentList and
        // appendCommentList change sets in place instead of replacing them.
        commentAdapter.setCommentList(currentList.users);

        if (mode != CommentMode.NORMAL) {
            commentAdapter.setHotList(commentData.burySet.users);
        }

        if (mode == CommentMode.TRIPLE_SECTION) {
            commentAdapter.setFriendList(commentData.diggSet.users);
        }

        refreshSectionCounts(0, 0);

        if (commentData.userAction > 0) {
            commentAdapter.setTotalCount(commentData.userAction);
        }
        commentAdapter.setAvatarLoaderEnabled(useNetworkImage);
        registerLifecycle(commentAdapter);
        commentAdapter.setListView(listView);
        listView.setAdapter(commentAdapter);
        listView.setRecyclerListener(commentAdapter);
        listView.setOnScrollListener(new CommentScrollListener(this));
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        footerHolder.hideAll();

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // TRIPLE_SECTION with no cache triggers the full first load; with cache it only shows the
        // empty view when all three sections are empty.
        if (mode == CommentMode.TRIPLE_SECTION) {
            if (!loaded) {
                loadMoreComments();
            } else if (commentData.diggSet.users.isEmpty() && commentData.burySet.users.isEmpty() && commentData.repinSet.users.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else if (currentList.users.isEmpty()) {
            if (commentData.userAction == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                loadMoreComments();
            }
        }

        updateWriteHint();
    }

    public void onDataReady() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ss_comment_activity;
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return R.color.ss_comment_window_bg;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.ss_comment_window_bg_night;
    }

    /**
     * Recolors the footer text and redraws the rows for the current night setting; this only
     * happens when themeMode is 0.
     */
    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (themeMode == 0) {
            if (viewFactory != null) {
                viewFactory.bindMoreText(nightMode, moreText);
            }

            int textColor = nightMode ? R.color.list_footer_text_night
                    : R.color.list_footer_text;
            if (moreText != null) {
                moreText.setTextColor(getResources().getColor(textColor));
            }

            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getTitleBarMode() {
        // Title bar style 0 when reporting is enabled in settings, otherwise 1.
        return settings.isReportEnabled() ? 0 : 1;
    }

    @Override
    public void onAction() {
        if (!isReady()) {
            return;
        }
        boolean nightMode = NightModeManager.isNightMode();
        settings.setNightMode(!nightMode);

        ThemeSwitcher.switchNightMode(this, !nightMode);

        checkNightMode();
    }

    @Override
    public void showTip(int statusCode, int stringId) {
        notifyStatus(statusCode, getString(stringId));
    }

    protected void updateWriteHint() {
        writeCommentView.setEnabled(!banned);
        if (banned) {
            writeCommentView.setText(R.string.ss_ban_comment_hint);
        } else {
            writeCommentView.setText(R.string.ss_write_comment_hint);
        }
    }

    /**
     * Sectioned modes hide the sort button and use one fixed title; NORMAL labels the button with
     * the order it would switch to, and the title with the current one.
     */
    protected void updateSortLabels() {
        if (mode != CommentMode.NORMAL) {
            sortView.setVisibility(View.GONE);
            titleView.setText(R.string.ss_title_comments);
        } else {
            if (hotOrder) {
                sortView.setText(R.string.ss_label_sort_by_time);
                titleView.setText(R.string.ss_title_comments_hot);
            } else {
                sortView.setText(R.string.ss_label_sort_by_hot);
                titleView.setText(R.string.ss_title_comments_recent);
            }
            sortView.setSelected(!hotOrder);
        }
    }

    /**
     * Ignored while a main-list load is in flight, because switching currentList then would let
     * the reply merge into the wrong set.
     */
    void toggleSort() {
        if (mode != CommentMode.NORMAL) {
            sortView.setVisibility(View.GONE);
            return;
        }

        if (loading) {
            return;
        }
        hotOrder = !hotOrder;
        // Switching only re-points currentList between the two stored sets, so comments already
        // fetched for either order are kept.
        currentList = hotOrder ? commentData.burySet : commentData.repinSet;
        if (hotOrder) {
            logEvent("hot_order");
        } else {
            logEvent("time_order");
        }
        updateSortLabels();
        commentAdapter.setCommentList(currentList.users);
        commentAdapter.notifyDataSetChanged();
        footerHolder.hideAll();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Same empty-or-load rule as initViews, plus a top-up: an open list with fewer than 5
        // entries auto-loads when online, otherwise the footer offers load more.
        if (currentList.users.isEmpty()) {
            if (commentData.userAction == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                loadMoreComments();
            }
        } else if (currentList.active) {
            if (currentList.users.size() < 5 && NetworkUtils.isNetworkAvailable(this)) {
                loadMoreComments();
            } else {
                footerHolder.showLoadMore();
            }
        }
    }

    /**
     * Clears any reply target so the composer opens as a new comment; logged-out users go through
     * login with request code 12, and onActivityResult opens the composer afterwards.
     */
    protected void writeComment() {
        selectedComment = null;
        if (article == null || banned) {
            return;
        }
        EventLogger.onEvent(this, "xiangping", "write_comment");

        if (accountManager.isLogin()) {
            shareHelper.show(article, null, 0L);
        } else {
            Intent intent = new Intent(this, EssayLoginActivity.class);
            intent.putExtra("use_swipe", useSwipe);
            intent.putExtra("use_anim", useAnim);
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Out-of-range positions and rows that are not comments, such as headers, are ignored.
     */
    void showCommentMenu(View view, int position) {
        if (commentAdapter == null ||
                position < 0 || position >= commentAdapter.getCount()) {
            return;
        }
        settings.setCommentHintShowed(this, true);

        Comment cmtObj = commentAdapter.getCommentAt(position);
        Comment comment;
        if (cmtObj instanceof Comment) {
            comment = (Comment) cmtObj;
        } else {
            comment = null;
        }

        if (comment == null) {
            return;
        }

        logEvent("click_comment");

        selectedComment = comment;

        String text1;
        String text2;

        // A digg or bury the user already made switches that entry to its existing-action label;
        // each label is a format string that receives the matching count.
        if (comment.userDigged) {
            text1 = getString(R.string.ss_action_digg_exist);
            text2 = getString(R.string.ss_action_bury);
        } else if (comment.userBuried) {
            text1 = getString(R.string.ss_action_digg);
            text2 = getString(R.string.ss_action_bury_exist);
        } else {
            text1 = getString(R.string.ss_action_digg);
            text2 = getString(R.string.ss_action_bury);
        }

        diggItem.setText(String.format(text1, Integer.valueOf(comment.diggCount)));
        buryItem.setText(String.format(text2, Integer.valueOf(comment.buryCount)));

        ItemPanel actionMenu = new ItemPanel(this);
        actionMenu.addItem(diggItem);
        actionMenu.addItem(buryItem);
        if (!banned) {
            actionMenu.addItem(repostItem);
        }
        actionMenu.setOnItemClickListener(menuListener);
        actionMenu.show(view);
    }

    protected void logEvent(String event) {
        EventLogger.onEvent(this, getEventTag(), event);
    }

    /**
     * Only one main-list load runs at a time; the spinner replaces the sort button until
     * onCommentsLoaded restores it.
     */
    void loadMoreComments() {
        if (loading) {
            return;
        }
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
        sortView.setVisibility(View.GONE);

        if (trackMore) {
            EventLogger.onEvent(this, "xiangping", "more_comment");
        }
        footerHolder.showLoading();
        int serverCurrentCount = currentList.count;
        // Bumping loadSeq marks this request as the newest; any older reply still in flight will
        // be dropped by onCommentsLoaded.
        loadSeq++;

        long abstime = 0;

        // The item's sort time is sent only with a first-page request, when no comments have been
        // counted yet.
        if (serverCurrentCount == 0 && article != null) {
            abstime = article.getSortTime();
        }

        // NORMAL asks for category 1 (hot) or 2 (time) and DUAL_SECTION asks for -1.
        // TRIPLE_SECTION asks for -2 from offset 0 until the first full load completes, then pages
        // with 2. onCommentsLoaded branches on these same values as priority.
        int categoryType;
        if (mode == CommentMode.NORMAL) {
            categoryType = hotOrder ? 1 : 2;
        } else if (mode == CommentMode.DUAL_SECTION) {
            categoryType = -1;
        } else {
            if (loaded) {
                categoryType = 2;
            } else {
                categoryType = -2;
                serverCurrentCount = 0;
            }
        }

        // Requests pages of 20 starting at the list's current count; the last argument is true
        // only in TRIPLE_SECTION.
        ListConfig listConfig = new ListConfig(loadSeq,
                article,
                categoryType,
                serverCurrentCount,
                20,
                abstime,
                (mode == CommentMode.TRIPLE_SECTION)
        );
        new CommentQueryTask(this, handler, listConfig).start();
    }


    /**
     * When logged out, selectedComment is kept so that after login onActivityResult can open the
     * composer as a reply to the same comment.
     */
    protected void sendRepost() {
        if (selectedComment != null && article != null) {
            logEvent("repost_menu");

            Comment item = selectedComment;
            if (accountManager.isLogin()) {
                shareHelper.show(article, item.getReplyPrefix(accountManager), item.commentId);
                selectedComment = null;
            } else {
                Intent intent = new Intent(this, EssayLoginActivity.class);
                intent.putExtra("use_swipe", useSwipe);
                intent.putExtra("use_anim", useAnim);
                startActivityForResult(intent, 12);
            }
        }
    }

    /**
     * Consumes selectedComment so a second menu tap cannot act on the same comment twice.
     */
    protected void onDiggOrBury(boolean digg) {
        if (selectedComment != null) {
            if (digg) {
                logEvent("digg_menu");
            } else {
                logEvent("bury_menu");
            }

            Comment item = selectedComment;
            selectedComment = null;

            if (digg) {
                commentAdapter.refreshItemInList(item, listView);
            } else {
                commentAdapter.diggOrBury(item, digg);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts the new comment at the head of the time list, and also of the hot list in NORMAL mode,
     * then raises the total to at least the current list's size.
     */
    @Override
    public void onCommentSent(Comment comment) {
        if (isFinishing() || article == null || comment == null ||
                StringUtils.isEmpty(comment.text)) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        commentData.repinSet.users.add(0, comment);
        if (mode == CommentMode.NORMAL) {
            commentData.burySet.users.add(0, comment);
        }

        if (commentData.userAction < currentList.users.size()) {
            commentData.userAction = currentList.users.size();
            article.commentCount = commentData.userAction;
        }
        // In hot order an in-flight load is abandoned: bumping loadSeq makes its reply stale and
        // clearing loading lets toggleSort run, which flips to time order where the new comment
        // sits first.
        if (!hotOrder) {
            commentAdapter.notifyDataSetChanged();
        } else {
            if (loading) {
                loadSeq++;
                loading = false;
            }
            toggleSort();
        }

        // The sectioned layouts keep their scroll position; the others jump to the top, where the
        // new comment is.
        if (mode != CommentMode.TRIPLE_SECTION) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onItemAction(Comment item, View view, int type) {

    }

    @Override
    public void handleMsg(Message msg) {
        // Replies arriving after the activity stopped being active are ignored.
        if (!isActive()) {
            return;
        }
        boolean clearLoading = false;
        switch (msg.what) {
            case 1003:
                clearLoading = true;
                // falls through: 1003 reports a successful load, 1004 a failed one
            case 1004:
                boolean success = clearLoading;
                if (msg.obj instanceof ListConfig) {
                    ListConfig listConfig = (ListConfig) msg.obj;
                    onCommentsLoaded(success, listConfig);
                }
                break;
        }
    }

    /**
     * Decides which request a reply belongs to. Replies for the friend section (3) or hot section
     * (1) in TRIPLE_SECTION are checked against topSeq and bottomSeq and clear that section's
     * in-flight flag. All other replies must match loadSeq and clear loading.
     */
    public void onCommentsLoaded(boolean success, ListConfig listConfig) {
        if (article == null || listConfig == null) {
            return;
        }

        if (mode == CommentMode.TRIPLE_SECTION && listConfig.priority == 3) {
            if (topSeq != listConfig.viewType) {
                return;
            }
            commentData.actionFlags[0] = false;
        } else if (mode == CommentMode.TRIPLE_SECTION && listConfig.priority == 1) {
            if (bottomSeq != listConfig.viewType) {
                return;
            }
            commentData.actionFlags[1] = false;
        } else {
            if (loadSeq != listConfig.viewType) {
                return;
            }
            loading = false;
        }

        loadingBar.setVisibility(View.GONE);

        if (mode == CommentMode.NORMAL) {
            sortView.setVisibility(View.VISIBLE);
        }

        // Failed section loads report errorCode as that section's state. Failed main loads replace
        // the footer with a message: 12 shows no connection, 14 timeout, 15 network error, and any
        // other code unknown error.
        if (!success) {
            if (mode == CommentMode.TRIPLE_SECTION && (listConfig.priority == 3 || listConfig.priority == 1)) {
                int friendState = 0;
                int hotState = 0;
                if (listConfig.priority == 3) {
                    friendState = listConfig.errorCode;
                } else {
                    hotState = listConfig.errorCode;
                }
                refreshSectionCounts(friendState, hotState);
                commentAdapter.notifyDataSetChanged();
            } else {
                footerHolder.hideAll();
                switch (listConfig.errorCode) {
                    case 12:
                        footerHolder.showNoConnection();
                        break;
                    case 14:
                        footerHolder.showTimeout();
                        break;
                    case 15:
                        footerHolder.showNetworkError();
                        break;
                    default:
                        footerHolder.showUnknownError();
                        break;
                }
            }
            return;
        }

        // A ban reported by the server sticks: it can turn banned on but a later reply without it
        // never turns it off.
        if (listConfig.banned && !banned) {
            banned = listConfig.banned;
        }
        if (banned && article != null) {
            article.visible = true;
        }
        updateWriteHint();
        commentData.dirty = banned;

        commentAdapter.setLoadingFlag(listConfig.loading);
        boolean notifyDataSetChanged = false;
        if (mode == CommentMode.TRIPLE_SECTION) {
            // A full first load replaces all three sections and sets the total from totalCount,
            // raised to at least the time list's size. For example, totalCount 3 with 5 received
            // comments gives a total of 5.
            if (listConfig.priority == -2) {
                copyCommentList(commentData.diggSet, listConfig.headerItem);
                copyCommentList(commentData.burySet, listConfig.footerItem);
                copyCommentList(commentData.repinSet, listConfig.emptyItem);
                if (listConfig.totalCount >= 0) {
                    commentData.userAction = listConfig.totalCount;
                    if (commentData.userAction < commentData.repinSet.users.size()) {
                        commentData.userAction = commentData.repinSet.users.size();
                    }
                    if (article != null) {
                        article.commentCount = commentData.userAction;
                    }
                }
                loaded = true;
                if (currentList.active) {
                    footerHolder.showLoadMore();
                } else {
                    footerHolder.hideAll();
                    if (commentData.diggSet.users.isEmpty() && commentData.burySet.users.isEmpty() && commentData.repinSet.users.isEmpty() && emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                notifyDataSetChanged = true;
            } else if (listConfig.priority == 3) {
                appendCommentList(commentData.diggSet, listConfig.headerItem, listConfig.fetchedCount);
                notifyDataSetChanged = true;
            } else if (listConfig.priority == 1) {
                appendCommentList(commentData.burySet, listConfig.footerItem, listConfig.fetchedCount);
                notifyDataSetChanged = true;
            }
        }
        if (notifyDataSetChanged) {
            refreshSectionCounts(0, 0);
            commentAdapter.notifyDataSetChanged();
        } else {
            footerHolder.hideAll();
            if (commentData.updateTime <= 0) {
                commentData.updateTime = System.currentTimeMillis();
            }

            currentList.count = listConfig.pageSize + listConfig.fetchedCount;

            int lastSize = currentList.users.size();
            ActionSet curActionSet;
            if (listConfig.priority == 1) {
                curActionSet = listConfig.footerItem;
            } else {
                curActionSet = listConfig.emptyItem;
            }

            // An empty page means the end: the list is closed and the total shrinks to the
            // comments actually held.
            if (curActionSet == null || curActionSet.users.isEmpty()) {
                article.commentCount = lastSize;
                currentList.active = false;
                commentData.userAction = lastSize;
                if (commentData.diggSet.users.isEmpty() && commentData.burySet.users.isEmpty() && commentData.repinSet.users.isEmpty() && emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // In DUAL_SECTION a reply with pageSize 0 that carries footerItem users also fills
                // the hot section.
                if (mode == CommentMode.DUAL_SECTION && listConfig.pageSize == 0 && listConfig.footerItem != null && !listConfig.footerItem.users.isEmpty()) {
                    copyCommentList(commentData.burySet, listConfig.footerItem);
                }
                // Only the users that UrlUtils.filterNew returns from the reply are appended, so
                // the same comment is not added twice when pages overlap.
                List<Comment> newList = UrlUtils.filterNew(currentList.users, curActionSet.users);
                currentList.users.addAll(newList);
                int currentSize = currentList.users.size();
                currentList.active = curActionSet.active;
                // A server total above what is held keeps the list open and is shown as the count.
                // Otherwise the list closes: for example, with 40 held, a total of 57 shows 57 and
                // stays open, while a total of 30 shows 40 and closes.
                if (listConfig.totalCount > currentSize) {
                    currentSize = listConfig.totalCount;
                } else {
                    currentList.active = false;
                }
                commentAdapter.setTotalCount(currentSize);
                commentData.userAction = currentSize;
                article.commentCount = currentSize;

                if (currentList.active) {
                    footerHolder.showLoadMore();
                }

                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Overwrites dst in place. A null src clears users but keeps count. count is raised to at
     * least the number of users, and an empty result is never marked active. For example, 5 users
     * with count 3 end with count 5.
     */
    void copyCommentList(ActionSet dst, ActionSet src) {
        dst.users.clear();
        if (src != null) {
            dst.users.addAll(src.users);
            dst.active = src.active;
            dst.count = src.count;
        }
        if (dst.count < dst.users.size()) {
            dst.count = dst.users.size();
        }
        if (dst.users.isEmpty()) {
            dst.active = false;
        }
    }

    /**
     * Adds only the users UrlUtils.filterNew returns. When none are new the section is closed,
     * which stops further paging. count grows by totalCount either way.
     */
    void appendCommentList(ActionSet dst, ActionSet src, int totalCount) {
        List<Comment> newComments = UrlUtils.filterNew(dst.users, src.users);
        if (!newComments.isEmpty()) {
            dst.users.addAll(newComments);
            dst.active = src.active;
        } else {
            dst.active = false;
        }
        dst.count += totalCount;
    }

    /**
     * Pages the friend section (isTop) or the hot section in TRIPLE_SECTION, only after the first
     * full load, only when that section has entries and only when no load for it is in flight.
     */
    @Override
    public void onLoadMore(boolean isTop) {
        if (isFinishing() || mode != CommentMode.TRIPLE_SECTION || !loaded) {
            return;
        }

        if (isTop) {
            if (commentData.diggSet.users.isEmpty() || commentData.actionFlags[0]) {
                return;
            }
        } else {
            if (commentData.burySet.users.isEmpty() || commentData.actionFlags[1]) {
                return;
            }
        }

        int sectionState = 0;
        int hotState = 0;
        // Offline, no request is made and the section shows state 12, the same code the footer
        // treats as no connection.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (isTop) {
                sectionState = 12;
            } else {
                hotState = 12;
            }
            refreshSectionCounts(sectionState, hotState);
            commentAdapter.notifyDataSetChanged();
            return;
        }

        int seq;
        int offset;
        int category;
        // The in-flight flag set here is cleared by onCommentsLoaded, and refreshSectionCounts
        // passes it to the adapter as that section's loading indicator; the offset is the
        // section's running count.
        if (isTop) {
            topSeq++;
            commentData.actionFlags[0] = true;
            seq = topSeq;
            offset = commentData.diggSet.count;
            category = 3;
        } else {
            bottomSeq++;
            commentData.actionFlags[1] = true;
            seq = bottomSeq;
            offset = commentData.burySet.count;
            category = 1;
        }
        ListConfig listConfig = new ListConfig(seq,
                article,
                category,
                offset,
                20,
                0L,
                (mode == CommentMode.TRIPLE_SECTION)
        );
        new CommentQueryTask(this, handler, listConfig).start();

        refreshSectionCounts(sectionState, hotState);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes each section's active flag, in-flight flag and state code to the adapter; state 0
     * means no error.
     */
    void refreshSectionCounts(int sectionState, int hotState) {
        boolean loading0 = commentData.actionFlags[0];
        boolean loading1 = commentData.actionFlags[1];
        commentAdapter.setLoadState(
                commentData.diggSet.active, loading0, sectionState,
                commentData.burySet.active, loading1, hotState
        );
    }

    /**
     * Saves commentData to settings so the next visit can restore it from cache. When this is the
     * task's root, the app's launch intent is started after finishing so leaving doesn't exit the
     * app.
     */
    @Override
    public void onBackPressed() {
        settings.notifyActionState(article, commentData);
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
    }

    @Override
    public void onBackClick() {
        logEvent("back_button");
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumeHelper != null) {
            resumeHelper.pause();
        }
    }

    /**
     * The login hint dialog appears once, on the first resume only when the app config says it was
     * never shown, and hideHintTask closes it after 8000 ms. The notification flag is honoured
     * only on that first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boolean fromNotification = this.fromNotification && firstResume;

        if (firstResume) {
            firstResume = false;
            AppConfig appConfig = AppConfig.getInstance();
            if (!appConfig.isCommentHintShowed()) {
                appConfig.setCommentHintFlag(true);
                final Dialog dialog = new Dialog(this, R.style.slide_hint_dialog);
                dialog.setContentView(R.layout.comment_hint);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();
                hintDialogRef = new WeakReference<Dialog>(dialog);
                handler.postDelayed(hideHintTask, 8000);
            }
        }
        if (resumeHelper != null) {
            resumeHelper.resume();
        }
        if (needsRefresh) {
            SpipeDataManager.showAccountBoundAlert(this, useAnim, useSwipe);
        } else {
            SplashAdActivity.showIfNeeded(this, SplashAdActivity.class, fromNotification);
        }
        needsRefresh = false;
    }

    @Override
    protected void onDestroy() {
        // Stops a pending hint-hide task from running after the activity is destroyed.
        handler.removeCallbacks(hideHintTask);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 is the login started by writeComment or sendRepost. If login succeeded
        // and no composer is open, the composer opens, as a reply when selectedComment is still
        // set.
        if (requestCode == 12) {
            if (article != null && accountManager.isLogin() && !shareHelper.isShowing()) {
                long replyId = 0;
                String replyHint = null;
                if (selectedComment != null) {
                    replyHint = selectedComment.getReplyPrefix(accountManager);
                    replyId = selectedComment.commentId;
                }
                shareHelper.show(article, replyHint, replyId);
                selectedComment = null;
            }
        } else if (PlatformAdapter.isRepeatBindError(requestCode, resultCode, data)) {
            needsRefresh = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        return useSwipe;
    }

    public void setSofaClickListener(View sofaView) {
        if (sofaView != null) {
            sofaView.setOnClickListener(new CommentRetryClickListener(this));
        }
    }

    protected String getEventTag() {
        return "comment";
    }

    /**
     * A null configuration is allowed; initViews then uses the default adapter and reply dialog.
     */
    protected CommentViewFactory createViewFactory() {
        return settings.getCommentActivityConfig(this);
    }

}
