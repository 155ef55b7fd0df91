package com.ss.android.essay.base.followfans.ui;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.followfans.request.EssayUserInfoTask;
import com.ss.android.essay.base.followfans.request.UserListData;
import com.ss.android.essay.base.followfans.request.UserListPageTask;
import com.ss.android.essay.base.followfans.request.UserListRequest;
import com.ss.android.essay.base.followfans.user.FansUser;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;

/**
 * Reuses the follow/fans list for the blacklist. relation 1 shows the remove label, and a
 * successful action toggles relation between 1 and 2.
 */
public class BlackListFragment extends FollowFansFragment2 {

    @Override
    protected void loadTipStrings() {
        followTip = getString(R.string.remove_from_blacklist);
        followedTip = getString(R.string.add_to_blacklist);
    }

    @Override
    protected Runnable buildFollowTask(FansUser fansUser) {
        EssayUserInfoTask task = new EssayUserInfoTask();
        task.tag = fansUser;
        // Users not at relation 1 are sent with useAltUrl; selected stays true until a 1005 or
        // 1006 reply.
        task.useAltUrl = fansUser.relation != 1;
        task.context = context;
        task.singleUserId = fansUser.userId;
        task.handler = handler;
        fansUser.selected = true;
        return task;
    }

    @Override
    protected void setFollowText(TextView textView, FansUser fansUser) {
        textView.setText(fansUser.relation == 1 ? followTip : followedTip);
    }

    @Override
    protected void onViewHolderCreated(FollowFansAdapter.ViewHolder holder) {
        holder.descriptionView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.userNameView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        holder.userNameView.setLayoutParams(params);
        ViewUtils.setBackground(holder.actionButton, null);
    }

    @Override
    protected void bindDescription(FollowFansAdapter.ViewHolder holder, FansUser fansUser) {
    }

    @Override
    public void setCallback(OnFollowCountListener callback) {
        // The argument is always dropped, so this list never reports follow counts.
        this.callback = null;
    }

    @Override
    protected boolean onItemClicked(View view, FansUser fansUser) {
        // Returning true consumes the click, so tapping a row opens nothing.
        return true;
    }

    @Override
    protected boolean onActionClick(View view, FansUser fansUser) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ViewUtils.showToast(context, R.string.network_unavailable);
        } else {
            if (!accountManager.isLogin()) {
                ViewUtils.showToast(getActivity(), R.string.login_first);
            } else if (fansUser.relation == 2) {
                String tips = getString(R.string.confirm_to_add_black);
                OtherHomePageActivity.showConfirmDialog(getActivity(), tips, new ConfirmBlackListListener(this, fansUser), new CancelBlackListListener(this));
            } else {
                startFollowRequest(fansUser);
            }
        }
        return true;
    }

    @Override
    protected void showEmptyState() {
        noContentLayout.setVisibility(View.VISIBLE);
        noContentSubTipView.setVisibility(View.VISIBLE);

        noContentTipView.setText(R.string.have_empty_blacklist);

        int icon = AppData.initAdSdkIfNeeded().isNightMode() ? R.drawable.ic_no_blacklist_night : R.drawable.ic_no_blacklist;

        noContentTipView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        noContentSubTipView.setText(R.string.view_blacklist_here);
    }

    protected UserListRequest createRequest() {
        UserListRequest params = new UserListRequest();
        // Loading more continues after what is held. Example: 20 loaded gives offset 20 with a
        // page of 10.
        if (listData.items != null && loadingMore) {
            params.offset = listData.items.size();
        } else {
            params.offset = 0;
        }
        params.count = 10;
        params.hasMore = false;
        return params;
    }

    @Override
    protected UserListData buildRequestParams() {
        return createRequest();
    }

    @Override
    protected void requestData() {
        loading = true;
        UserListRequest request = createRequest();
        new UserListPageTask(handler, request).start();
    }

    private void handleResponse(Object response) {
        if (response instanceof UserListRequest) {
            UserListRequest data = (UserListRequest) response;

            // The empty state shows only when nothing was held and nothing arrived.
            if (CollectionUtils.isEmpty(listData.items) && CollectionUtils.isEmpty(data.users)) { // empty blacklist
                showEmptyState();
            } else {
                noContentLayout.setVisibility(View.GONE);
            }
            listData.hasMore = data.hasMore;
            // A first load or refresh replaces the list; loading more appends.
            if (!loadingMore) {
                listData.items = data.users;
            } else {
                listData.items.addAll(data.users);
            }

            if (adapter instanceof FollowFansAdapter) {
                ((FollowFansAdapter) adapter).setItems(listData.items);
            }
            loadingMore = false;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies arriving after the fragment became inactive are dropped.
        if (!isActive()) {
            return;
        }
        FansUser fansUser;
        FollowFansAdapter.ViewHolder holder;
        switch (msg.what) {

            case 1061:// list loaded
            case 1062:// list load failed
                loading = false;
                if (refreshing) {
                    refreshing = false;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                }
                if (msg.what == 1062) {
                    showNotify(getString(R.string.get_content_fail), true);
                } else {
                    handleResponse(msg.obj);
                }
                break;
            case 1005:// relation change succeeded
            case 1006:// relation change failed
                if (!(msg.obj instanceof FansUser))
                    return;
                fansUser = (FansUser) msg.obj;
                // Relation flips only on success; a failure keeps the old value.
                if (msg.what == 1005) {
                    fansUser.relation = (fansUser.relation == 1) ? 2 : 1;
                }
                fansUser.selected = false;

                holder = null;
                try {
                    // The holder may since have been rebound to another user; its tag must still
                    // be this user, or the view is left alone.
                    holder = (FollowFansAdapter.ViewHolder) fansUser.extra;
                    FansUser currentUser = (FansUser) holder.getTag();
                    if (currentUser != fansUser)
                        holder = null;
                } catch (ClassCastException | NullPointerException e) {
                    holder = null;
                }
                if (holder == null || fansUser == null) {
                    break;
                }

                if (msg.what != 1005) {
                    ViewUtils.showToast(getActivity(), R.string.please_try_again);
                }
                // The row's state was updated above even when no matching holder is found.
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                updateFollowButton(holder, fansUser);
                break;

            default:
                super.handleMsg(msg);
        }
    }
}
