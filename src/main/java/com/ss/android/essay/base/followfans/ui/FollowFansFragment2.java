/*
 * Shows a paged list of users related to one account and lets the signed-in viewer follow or
 * unfollow each of them. loadData and requestData start a FollowingListTask with the WeakHandler,
 * and replies with codes 1055 to 1060 reach handleMsg. handleMsg clears the loading flag and
 * passes data to onDataLoaded, which merges the page into listData and the adapter. Follow actions
 * run a UserInfoTask on the executor, and replies 1005 and 1006 update the relation, the counters
 * and the row, which is found through FansUser.extra and the holder tag. The flags loading,
 * refreshing and loadingMore are shared by these paths and decide whether a reply replaces the
 * list or appends to it.
 */
package com.ss.android.essay.base.followfans.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.followfans.notice.FollowFansState;
import com.ss.android.essay.base.followfans.notice.FollowNotice;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.followfans.request.FollowFansListener;
import com.ss.android.essay.base.followfans.request.FollowUserThread;
import com.ss.android.essay.base.followfans.request.FollowingListTask;
import com.ss.android.essay.base.followfans.request.UserInfoTask;
import com.ss.android.essay.base.followfans.request.UserListData;
import com.ss.android.essay.base.followfans.user.FansUser;
import com.ss.android.essay.base.followfans.widget.TaggedImageView;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.view.ActionAnimView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;

public class FollowFansFragment2 extends BaseFragment implements WeakHandler.HandlerCallback, FollowFansListener
{
    protected AppData settings;
    protected Context context;
    protected SwipeRefreshLayout refreshLayout;
    protected BaseAdapter adapter;
    /**
     * Set in onPause and cleared in onResume; onFollowingChanged reads it to skip reloading the
     * tab the viewer is looking at.
     */
    protected boolean paused = false;
    protected ListView listView;
    protected TextView notifyView;
    private final View.OnClickListener itemClickListener = new ItemClickListener(this);
    /**
     * Account whose list is shown, resolved in onActivityCreated. It is compared with the
     * signed-in id to decide own-list behaviour such as reloads and the empty message.
     */
    protected long userId = 0;
    /**
     * Receives list and follow replies and hands them to handleMsg.
     */
    protected WeakHandler handler = new WeakHandler(this);
    protected AvatarLoader imageLoader;
    /**
     * Passed to the AvatarLoader and cleared in onDestroy when set.
     */
    protected ImageCache pendingTask;
    protected ColorFilter avatarColorFilter;
    /**
     * Guards against overlapping list requests: it is set in requestData and cleared by every list
     * reply in handleMsg.
     */
    protected boolean loading = false;
    /**
     * Marks a pull-to-refresh in progress so the reply ends the spinner and, for code 1057, resets
     * the follow notice.
     */
    protected boolean refreshing = false;
    /**
     * When true, the next reply is appended and the request offset is the current item count; when
     * false, the reply replaces the list from offset 0.
     */
    protected boolean loadingMore = false;
    /**
     * Items shown so far and whether the server reported more pages.
     */
    protected FollowFansState listData = new FollowFansState();
    /**
     * Runs follow and unfollow tasks; it is the parent's shared executor when the fragment is
     * nested in FollowFansFragment.
     */
    protected Executor executor;
    protected TextView noContentSubTipView;
    protected TextView noContentTipView;
    protected TextView recommendView;
    protected String followTip;
    protected String followedTip;
    protected String followEachOtherTip;
    protected View noContentLayout;
    protected SpipeDataManager accountManager;
    /**
     * Posted by showNotify to hide the notice bar after 3 seconds.
     */
    protected final Runnable hideNotifyTask = new NotifyHideTask(this);
    protected OnFollowCountListener callback;
    protected SocialData followManager;
    
    /**
     * Reloads the signed-in viewer's own list when following changed elsewhere. While resumed, the
     * tab the parent FollowFansFragment currently shows is skipped, and RecommendFollowFragment
     * never reloads here. Lists of other users are not reloaded by this method.
     */
    @Override
    public void onFollowingChanged(int type)
    {
        if(isViewValid())
        {
            if(!paused)
            {
                Fragment focusedFragment = getParentFragment();
                if(focusedFragment instanceof FollowFansFragment)
                {
                    if(((FollowFansFragment)focusedFragment).getCurrentFragment() == this)
                    {
                        return;
                    }
                }
            }
            if(this instanceof RecommendFollowFragment)
                return;
            if(accountManager.isLogin() && accountManager.getUserId() == userId)
            {
                loadData();
            }
        }
    }
    
    /**
     * Only FansFragment instances react, and only when they show the signed-in viewer's own fans.
     */
    @Override
    public void onFansChanged(int type)
    {
        if(isViewValid() && this instanceof FansFragment)
        {
            if(accountManager.isLogin() && accountManager.getUserId() == userId)
            {
                loadData();
            }
        }
    }
    
    public void setCallback(OnFollowCountListener callback)
    {
        this.callback = callback;
    }
    
    /**
     * Handles the follow button and returns true on every path. Without network or without login
     * it only shows a toast. If bit 1 of relation is set, the user is already followed, so an
     * unfollow first asks for confirmation; otherwise the follow request starts at once.
     */
    protected boolean onActionClick(View view, FansUser item)
    {
        if(!NetworkUtils.isNetworkAvailable(context))
        {
            ViewUtils.showToast(context, R.string.network_unavailable);
            return true;
        }
        if(!accountManager.isLogin())
        {
            ViewUtils.showToast(getActivity(), R.string.login_first);
            return true;
        }
        // Example: relation 3 has bit 1 set, so the confirm dialog appears; relation 2 does not,
        // so the follow starts immediately.
        if((item.relation & 1) != 0)
        {
            //cancel follow
            OtherHomePageActivity.showConfirmDialog(getActivity(), getString(R.string.confirm_to_unfollow), new UnfollowConfirmListener(this, item), new CancelDialogListener(this));
        }
        else
        {
            //follow
            trackClick("follow");
            startFollowRequest(item);
        }
        return true;
    }
    
    protected void trackClick(String action)
    {
        EventLogger.onEvent(context, action, "follow");
    }
    
    /**
     * Picks one of four colours from the follow bit and night mode. Example: relation 2 in day
     * mode has bit 1 clear, which gives R.color.s4.
     */
    protected void setFollowTextColor(TextView view, FansUser item)
    {
        boolean follow = (item.relation & 1) != 0;
        int colorRes;
        if(follow)
        {
            colorRes = settings.isNightMode() ? R.color.channel_topic_night : R.color.my_description_text_color;
        }
        else
        {
            colorRes = settings.isNightMode() ? R.color.s4_night : R.color.s4;
        }
        view.setTextColor(getResources().getColor(colorRes));
    }
    
    /**
     * Shows the no-content layout with the network message and hides the secondary tip.
     */
    protected void showNetworkError()
    {
        noContentLayout.setVisibility(View.VISIBLE);
        noContentSubTipView.setVisibility(View.GONE);
        noContentTipView.setVisibility(View.VISIBLE);
        noContentTipView.setText(R.string.network_unavailable);
    }
    
    /**
     * Builds the task first, which marks the item as loading. If the item is bound to a holder,
     * the row's button is swapped for a spinner; then the task is queued. handleMsg restores the
     * row when the reply arrives.
     */
    protected void startFollowRequest(FansUser item)
    {
        Runnable task = buildFollowTask(item);
        if(item.extra instanceof FollowFansAdapter.ViewHolder)
        {
            FollowFansAdapter.ViewHolder holder = (FollowFansAdapter.ViewHolder)item.extra;
            holder.actionButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        executor.execute(task);
    }
    
    /**
     * For the viewer's own id this opens their profile screen; for any other id it opens that
     * user's home page with name, avatar and signature passed along. Ids of 0 or less are ignored.
     */
    private void openProfile(long userId, FansUser item)
    {
        if(userId > 0)
        {
            if(accountManager.isLogin() && accountManager.getUserId() == userId)
            {
                ProfileActivity.launch(getActivity());
                return;
            }
            
            OtherHomePageActivity.startForResult(getParentFragment(), getActivity(), userId, item.nickname, item.avatarUrl, item.signature, false, 0);
        }
    }

    /**
     * Adapter over its own list: setItems copies the references, so later changes to
     * listData.items appear only after another setItems call.
     */
    public static class FollowFansAdapter extends BaseAdapter
    {
        private List<FansUser> items = new ArrayList<FansUser>();
        private FollowFansFragment2 fragment;
        public FollowFansAdapter(FollowFansFragment2 fragment)
        {
            this.fragment = fragment;
        }
        public void setItems(List<FansUser> items)
        {
            this.items.clear();
            if(items != null)
            {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount()
        {
            return items.size();
        }
        @Override
        public Object getItem(int position)
        {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        /**
         * The new_msg view is shown only for verified users. The button, name and description are
         * bound through fragment methods that subclasses can override.
         */
        private void bindItem(ViewHolder holder, FansUser item)
        {
            if(item.verified)
            {
                holder.newMsgView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.newMsgView.setVisibility(View.GONE);
            }
            
            fragment.imageLoader.displayUrl(holder.avatarView, item.avatarUrl);
            fragment.updateFollowButton(holder, item);
            fragment.bindName(holder, item);
            fragment.bindDescription(holder, item);
        }
        
        /**
         * Inflates and wires a row once and caches its holder in the view tag; recycled rows reuse
         * that holder. After binding, the holder tag and item.extra point at each other, and
         * follow replies use this link to find the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            View ret = convertView;
            if(position >= 0 && position < items.size())
            {
                if(ret == null)
                {
                    ret = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.follow_fan_item_layout, parent, false);
                    holder = new ViewHolder();
                    holder.avatarView = (TaggedImageView)ret.findViewById(R.id.avatar);
                    holder.userNameView = (TextView)ret.findViewById(R.id.user_name);
                    holder.descriptionView = (TextView)ret.findViewById(R.id.user_description);
                    holder.actionButton = (TextView)ret.findViewById(R.id.action_btn);
                    holder.progressBar = (ProgressBar)ret.findViewById(R.id.progress);
                    holder.newMsgView = (TextView)ret.findViewById(R.id.new_msg);
                    if(fragment.settings.isNightMode())
                    {
                        holder.avatarView.setColorFilter(fragment.avatarColorFilter);
                    }
                    holder.actionAnimView = (ActionAnimView)ret.findViewById(R.id.follow_anim);
                    // Each holder loads its own animation with its own listener, so rows animating
                    // at the same time keep separate state.
                    holder.successAnim = AnimationUtils.loadAnimation(fragment.context, R.anim.follow_success);
                    holder.successAnim.setAnimationListener(holder.animListener);
                    holder.actionButton.setOnClickListener(fragment.itemClickListener);
                    holder.avatarView.setOnClickListener(fragment.itemClickListener);
                    holder.userNameView.setOnClickListener(fragment.itemClickListener);
                    holder.descriptionView.setOnClickListener(fragment.itemClickListener);
                    ret.setTag(holder);
                    // Hook for subclasses to adjust a freshly created row.
                    fragment.onViewHolderCreated(holder);
                }
                else
                {
                    holder = (ViewHolder)ret.getTag();
                }
                FansUser item = items.get(position);
                bindItem(holder, item);
                holder.setTag(item);
                item.extra = holder;
            }
            else
            {
                // Positions outside the list give no view.
                ret = null;
            }
            return ret;
        }
        
        /**
         * Caches one row's views. The FansUser bound to the row is stored as the tag of every
         * clickable view, and getTag reads it back from the action button.
         */
        public static class ViewHolder
        {
            public TaggedImageView avatarView;
            public TextView userNameView;
            public TextView descriptionView;
            public TextView actionButton;
            public ActionAnimView actionAnimView;
            public ProgressBar progressBar;
            public TextView newMsgView;
            public Animation successAnim;
            public Animation.AnimationListener animListener = new FollowAnimListener(this);
            public Object getTag()
            {
                return actionButton.getTag();
            }
            
            public void setTag(Object tag)
            {
                // The avatar keeps the item in its custom tag, which ItemClickListener reads when
                // the plain tag gives no FansUser.
                avatarView.setCustomTag(tag);
                actionButton.setTag(tag);
                descriptionView.setTag(tag);
                userNameView.setTag(tag);
            }
        }
    }
    
    protected void loadTipStrings()
    {
        followTip = getString(R.string.follow_tip);
        followedTip = getString(R.string.followed_tip);
        followEachOtherTip = getString(R.string.follow_each_other);
    }
    
    /**
     * Reads settings, the account manager and the tip strings. userId comes from the parent
     * FollowFansFragment first and falls back to the "user_id" argument when that gives 0 or less.
     * Then it builds the avatar loader sized from dimens, registers for follow changes and starts
     * the first load. The registration pairs with removeHandler in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        settings = AppData.initAdSdkIfNeeded();
        if(settings.isNightMode())
        {
            avatarColorFilter = AppData.getNightColorFilter();
        }
        accountManager = SpipeDataManager.getInstance();
        followManager = SocialData.getInstance();
        loadTipStrings();
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof FollowFansFragment)
        {
            userId = ((FollowFansFragment)parentFragment).getUserId();
        }
        
        if(userId <= 0)
        {
            Bundle args = getArguments();
            if(args != null)
            {
                userId = args.getLong("user_id");
            }
        }
        final Resources res = context.getResources();
        final int defaultAvatar = R.drawable.ss_avatar;
        final int imageSize = res.getDimensionPixelSize(R.dimen.follow_fan_list_avatar_size);
        final int corner = res.getDimensionPixelSize(R.dimen.follow_fan_list_avatar_corner);
        imageLoader = new AvatarLoader(defaultAvatar, pendingTask, new ShareIconManager(context), imageSize, false, corner, true);
        loadingMore = false;
        followManager.addHandler(this);
        loadData();
    }
    
    /**
     * Chooses the executor before any view exists, so it is ready for the first follow click: the
     * parent's executor when nested in FollowFansFragment, otherwise a new one from
     * createExecutor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        followManager = SocialData.getInstance();
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof FollowFansFragment)
        {
            executor = ((FollowFansFragment)parentFragment).getExecutor();
        }
        else
        {
            executor = FollowFansFragment.createExecutor();
        }
    }
    

    /**
     * initViews must run before setupListView, because setupListView uses listView and
     * refreshLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        setupListView();
        return view;
    }

    protected void onViewHolderCreated(FollowFansAdapter.ViewHolder holder)
    {
        
    }

    /**
     * While a request is pending, the spinner replaces the button. Otherwise the button is hidden
     * for signed-out viewers and on the viewer's own row and shown for everyone else, and the
     * spinner is hidden. The label and colour are set in both cases.
     */
    protected void updateFollowButton(FollowFansAdapter.ViewHolder holder, FansUser item)
    {
        if(item.loading)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // a running follow animation is left alone
            if(!item.animating)
            {
                holder.actionAnimView.clearAnimation();
            }
            boolean isLogin = accountManager.isLogin();
            if(isLogin && accountManager.getUserId() == item.userId)
            {
                holder.actionButton.setVisibility(View.GONE);
            }
            else if(!isLogin)
            {
                holder.actionButton.setVisibility(View.GONE);
            }
            else
            {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            holder.progressBar.setVisibility(View.GONE);
        }
        setFollowText(holder.actionButton, item);
        setFollowTextColor(holder.actionButton, item);
    }
    
    /**
     * Maps relation to the label: 1 gives followedTip, 2 gives followTip, and any other value,
     * such as 3, gives followEachOtherTip.
     */
    protected void setFollowText(TextView button, FansUser item)
    {
        if(item.relation == 1)
        {
            button.setText(followedTip);
        }
        else if(item.relation == 2)
        {
            button.setText(followTip);
        }
        else
        {
            button.setText(followEachOtherTip);
        }
    }
    
    protected void bindDescription(FollowFansAdapter.ViewHolder holder, FansUser item)
    {
        holder.descriptionView.setText(item.signature);
    }

    /**
     * One instance is shared by the avatar, name, description and action button of every row. It
     * finds the FansUser from the clicked view's tag and dispatches on the view id.
     */
    static class ItemClickListener implements View.OnClickListener
    {
        final FollowFansFragment2 fragment;
        ItemClickListener(FollowFansFragment2 fragment)
        {
            this.fragment = fragment;
        }
        
        @Override
        public void onClick(View view)
        {
            int viewId = view.getId();
            Object tag = view.getTag();
            FansUser item = null;
            try
            {
                // A tag of another type leaves item null; a null tag casts without error and also
                // leaves it null.
                item = (FansUser)tag;
            }
            catch(ClassCastException e)
            {
            }
            // Avatar views keep the item in their custom tag, which is read only when the plain
            // tag gave nothing.
            if(item == null && viewId == R.id.avatar)
            {
                try
                {
                    item = (FansUser)((TaggedImageView)view).getCustomTag();
                }
                catch(ClassCastException e)
                {
                }
            }
            if(item != null)
            {
                if(viewId == R.id.user_name || viewId == R.id.user_description || viewId == R.id.avatar)
                {
                    // If onItemClicked returns true, the default of opening the profile is
                    // skipped.
                    if(!fragment.onItemClicked(view, item))
                    {
                        long userId = item == null ? 0 : item.userId;
                        if(userId > 0)
                        {
                            fragment.openProfile(userId, item);
                        }
                    }
                }
                else if(viewId == R.id.action_btn)
                {
                    if(fragment.onActionClick(view, item))
                    {
                    }
                }
            }
        }
    }
    
    /**
     * Hook for subclasses; returning false keeps the default of opening the profile.
     */
    protected boolean onItemClicked(View view, FansUser item)
    {
        return false;
    }
    
    protected void bindName(FollowFansAdapter.ViewHolder holder, FansUser item)
    {
        holder.userNameView.setText(item.nickname);
    }
    
    /**
     * Looks up the views by id. recommendView is made visible here only when showRecommendHeader
     * returns true.
     */
    protected void initViews(View view)
    {
        noContentTipView = (TextView) view.findViewById(R.id.no_content_tip);
        noContentLayout = view.findViewById(R.id.no_content_layout);
        noContentSubTipView = (TextView) view.findViewById(R.id.no_content_tip2);
        recommendView = (TextView) view.findViewById(R.id.recommend_to_follow);
        notifyView = (TextView) view.findViewById(R.id.notify_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setScrollingCacheEnabled(false);
        
        if(showRecommendHeader())
        {
            recommendView.setVisibility(View.VISIBLE);
        }
    }
    
    protected boolean showRecommendHeader()
    {
        return false;
    }
    
    /**
     * If a load is already running, a refresh only shows the in-progress notice. Otherwise the
     * spinner state follows isRefreshable and the list jumps to the top. Setting refreshing to
     * true and loadingMore to false makes the reply replace the list from offset 0.
     */
    protected void refreshData(final boolean showProgress)
    {
        if(loading)
        {
            showNotify(getString(R.string.downloading_in_progress), true);
            return;
        }
        
        if(refreshLayout != null)
        {
            refreshLayout.setRefreshing(isRefreshable());
            listView.setSelection(0);
        }
        refreshing = true;
        loadingMore = false;
        loadData();
    }
    
    /**
     * The adapter comes from createAdapter so subclasses can replace it. The divider and refresh
     * colour follow night mode, and the refresh and scroll listeners drive refreshData and
     * loadMoreIfNeeded.
     */
    protected void setupListView()
    {
        adapter = createAdapter();
        int dividerRes = AppData.initAdSdkIfNeeded().isNightMode() ? R.drawable.follow_fan_item_selector_night : R.drawable.follow_fan_item_selector;
        listView.setDivider(getResources().getDrawable(dividerRes));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        if(refreshLayout != null)
        {
            int colorRes = AppData.initAdSdkIfNeeded().isNightMode() ? R.color.s4_night : R.color.s4;
            refreshLayout.setColorSchemeColors(getResources().getColor(colorRes));
            refreshLayout.setOnRefreshListener(new RefreshListener(this));
        }
        listView.setOnScrollListener(new ScrollListener(this));
    }
    
    protected BaseAdapter createAdapter()
    {
        return new FollowFansAdapter(this);
    }
    protected int getLayoutId()
    {
        return R.layout.following_frag_layout;
    }
    
    /**
     * Releases the avatar loader and cache. The executor is shut down when it is an
     * AbstractExecutorService, and then the field is nulled.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        imageLoader.destroy();
        if(pendingTask != null)
        {
            pendingTask.clear();
        }
        if(executor instanceof AbstractExecutorService)
        {
            AbstractExecutorService serv = (AbstractExecutorService)executor;
            serv.shutdown();
        }
        executor = null;
    }
    
    /**
     * Pairs with addHandler in onActivityCreated, so change notifications stop once the view is
     * gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        followManager.removeHandler(this);
    }
    
    protected boolean isRefreshable()
    {
        return true;
    }
    
    /**
     * Does nothing while a load runs, when the last reply reported no more pages, in
     * non-refreshable subclasses, or while the recommendation header is shown. Otherwise it sets
     * loadingMore so the reply is appended.
     */
    protected void loadMoreIfAvailable()
    {
        if(loading || !listData.hasMore || !isRefreshable() || recommendView.getVisibility() == View.VISIBLE)
        {
            return;
        }
        refreshing = false;
        loadingMore = true;
        loadData();
    }
    
    /**
     * Without network, the error layout is shown only if nothing is listed yet, and a pending
     * pull-to-refresh is ended with a notice; no request is sent. With network, the request goes
     * out through requestData.
     */
    protected void loadData()
    {
        if(loading)
        {
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(getActivity()))
        {
            if(listData.items == null || listData.items.isEmpty())
            {
                showNetworkError();
            }
            if(refreshing)
            {
                refreshing = false;
                showNotify(getString(R.string.network_unavailable), true);
                if(refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
            }
            loading = false;
            return;
        }
        
        requestData();
        
    }
    
    /**
     * Changes only the tip texts and leaves the visibility of noContentLayout as it is.
     */
    protected void showRetryState()
    {
        noContentSubTipView.setVisibility(View.GONE);
        noContentTipView.setVisibility(View.VISIBLE);
        noContentTipView.setText(R.string.please_try_again);
    }
    
    /**
     * The empty message appears only when the viewer is signed out or the list belongs to another
     * user. For the viewer's own empty list the layout is left unchanged.
     */
    protected void showEmptyState()
    {
        if(!accountManager.isLogin() || accountManager.getUserId() != userId)
        {
            noContentLayout.setVisibility(View.VISIBLE);
            noContentSubTipView.setVisibility(View.VISIBLE);
            noContentTipView.setText(R.string.other_have_no_followings);
            noContentSubTipView.setText("");
        }
    }
    
    /**
     * Asks for the next page once the last row is visible. Example: with 20 rows, first visible 14
     * and 6 visible, 14 + 6 = 20, so it loads more; with 5 visible it does nothing. Lists of 0 or
     * 1 rows never page.
     */
    protected void loadMoreIfNeeded(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(loading)
        {
            return;
        }
        if(listData.items == null || listData.items.isEmpty())
        {
            return;
        }
        if(totalItemCount <= 1){
            return;
        }
        if (totalItemCount != firstVisibleItem + visibleItemCount) {
            return;
        }
        loadMoreIfAvailable();
    }
    
    
    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        imageLoader.resume();
        paused = false;
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        imageLoader.pause();
    }
    /**
     * When dismiss is true, hideNotifyTask hides the bar after 3000 ms; otherwise the bar stays
     * until something else hides it.
     */
    protected void showNotify(String notice, boolean dismiss)
    {
        notifyView.setText(notice);
        notifyView.setVisibility(View.VISIBLE);
        if(dismiss)
        {
            notifyView.postDelayed(hideNotifyTask, 3000l);
        }
        
    }
    
    /**
     * Sets loading before the task starts, so calls to loadData and refreshData during the request
     * are dropped.
     */
    protected void requestData()
    {
        loading = true;
        final UserListData req =  buildRequestParams();
        new FollowingListTask(userId, handler, req).start();
        
    }
    
    /**
     * Requests pages of 10. When appending, the offset is the number of items already held; with
     * 20 items the next request starts at 20. First loads and refreshes start at 0.
     */
    protected UserListData buildRequestParams()
    {
        final UserListData ret = new UserListData();
        if(listData.items != null && loadingMore)
        {
            ret.offset = listData.items.size();
        }
        else
        {
            ret.offset = 0;
        }
        ret.count = 10;
        ret.hasMore = false;
        return ret;
    }
    
    /**
     * type is 0 for code 1055 and 1 for the other success codes. It is passed to the callback with
     * the reply's total, except for recommendation replies. The empty state is judged from the old
     * list and the new page before they merge. A non-append reply replaces listData.items with the
     * reply's own list, and an append adds the page to it. loadingMore is reset at the end.
     */
    protected void onDataLoaded(Object obj, int type)
    {
        if(obj instanceof UserListData)
        {
            UserListData data = (UserListData)obj;
            if(callback != null && !data.isRecommend)
            {
                callback.onFollowCountChanged(type, data.total);
            }
            if(CollectionUtils.isEmpty(listData.items) && CollectionUtils.isEmpty(data.users))
            {
                showEmptyState();
            }
            else
            {
                noContentLayout.setVisibility(View.GONE);
            }
            this.listData.hasMore = data.hasMore;
            //当填充页面数据的时候
            if(!loadingMore)
            {
                this.listData.items = data.users;
            }
            else
            {
                this.listData.items.addAll(data.users);
            }
            if(adapter instanceof FollowFansAdapter)
            {
                ((FollowFansAdapter)adapter).setItems(listData.items);
            }
            // The recommendation header follows the latest reply, and loadMoreIfAvailable stops
            // paging while the header is visible.
            if(data.isRecommend)
            {
                recommendView.setVisibility(View.VISIBLE);
            }
            else
            {
                recommendView.setVisibility(View.GONE);
            }
            loadingMore = false;
        }
        
    }
    
    /**
     * useAltUrl is true when the follow bit is clear, which is the follow case, and false for an
     * unfollow. The item is set as the task tag, and handleMsg expects a FansUser in msg.obj for
     * codes 1005 and 1006. Setting loading to true keeps the spinner through rebinds until
     * handleMsg clears it.
     */
    protected Runnable buildFollowTask(FansUser item)
    {
        UserInfoTask task = new UserInfoTask();
        task.context = context;
        task.useAltUrl = (item.relation & 1) == 0;
        task.handler = handler;
        task.singleUserId = item.userId;
        task.tag = item;
        item.loading = true;
        return task;
    }
    
    /**
     * Ignored once the view is gone. Codes 1055 to 1060 are list replies: each clears loading and
     * ends a pending pull-to-refresh. Of these, 1056, 1058 and 1060 are handled as failures and
     * the others as data.
     */
    @Override
    public void handleMsg(Message msg)
    {
        if(!isViewValid())
        {
            return;
        }
        switch(msg.what)
        {
        case 1055:
        case 1056:
        case 1057:
        case 1058:
        case 1059:
        case 1060:
            loading = false;
            if(refreshing)
            {
                if(refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
                refreshing = false;
                // After a refresh that ends with code 1057, the new-follow count in the notice is
                // reset to 0, listeners are told, and the reply's total is stored as the follow
                // count.
                if(msg.what == 1057)
                {
                    FollowNotice notice = followManager.getNotice();
                    notice.newFollowCount = 0;
                    notice.notifyListeners();
                    if(msg.obj instanceof UserListData)
                    {
                        UserListData data = (UserListData)msg.obj;
                        int followCount = data.total;
                        followManager.setFollowCount(followCount);
                    }
                }
            }
            if(msg.what == 1056 || msg.what == 1058 || msg.what == 1060)
            {
                showNotify(getString(R.string.get_content_fail), true);
                // The retry state is shown only when nothing is listed; otherwise the existing
                // rows stay.
                if (listData.items == null || listData.items.isEmpty()) {
                    showRetryState();
                }
            }
            else
            {
                // 1055 maps to type 0; 1057 and 1059 map to type 1.
                int index = msg.what == 1055 ? 0 : 1;
                onDataLoaded(msg.obj, index);
            }
            break;
        // 1005 applies the new relation; 1006 leaves the relation unchanged and later shows a
        // retry toast. Both clear loading and refresh the row.
        case 1005:
        case 1006:
            if(msg.obj instanceof FansUser)
            {
                FansUser user = (FansUser)msg.obj;
                if(msg.what == 1005)
                {
                    
                    // relation still holds the state before the request, so bit 1 set means an
                    // unfollow just completed and addFans gets -1; otherwise it gets +1.
                    followManager.addFans((user.relation & 1) != 0 ? -1 : 1);
                    
                    if((user.relation & 1) != 0)
                    {
                        new FollowUserThread(getActivity(), user.userId).start();
                        followManager.notifyRefreshTime(user.userId);
                    }
                    
                    // A follow sets the new relation to 1, or to 3 when user.following is set; an
                    // unfollow sets it to 2. Each case is logged with its own action name.
                    if((user.relation & 1) == 0)
                    {
                        if(!user.following)
                        {
                            user.relation = 1;
                            trackFollowAction("follow_one_way");
                        }
                        else
                        {
                            user.relation = 3;
                            trackFollowAction("follow_each_other");
                        }
                    }
                    else
                    {
                        user.relation = 2;
                        trackFollowAction("remove_follow");
                    }
                    
                }
                user.loading = false;
                
                // The row is found through item.extra, and its tag is compared with this user, so
                // a row recycled for another user is not touched. A failed cast or a null just
                // skips the row update.
                FollowFansAdapter.ViewHolder holder = null;
                FansUser tag = null;
                try
                {
                    holder = (FollowFansAdapter.ViewHolder)user.extra;
                    tag = (FansUser)holder.getTag();
                }
                catch(ClassCastException e)
                {
                }
                catch(NullPointerException e)
                {
                }
                if(tag == user && user != null && tag != null)
                {
                    if(msg.what != 1005)
                    {
                        ViewUtils.showToast(getActivity(), R.string.please_try_again);
                    }
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    // The success animation runs only when the new relation has the follow bit and
                    // the fragment is not a BlackListFragment. Setting animating to true keeps
                    // updateFollowButton from clearing the animation.
                    if((user.relation & 1) != 0 && !(this instanceof BlackListFragment))
                    {
                        holder.actionAnimView.setVisibility(View.VISIBLE);
                        holder.actionAnimView.startAnimation(holder.successAnim);
                        user.animating = true;
                    }
                    updateFollowButton(holder, user);
                }
                
            }
            break;
        default:
            break;
        }
    }
    
    protected final void trackFollowAction(String action)
    {
        EventLogger.onEvent(getActivity(), "follow", action);
    }
}
