/*
 * Base for profile message lists that adds a user id and an update type to
 * BaseMessageListFragment. Subclasses supply the list loader through createLoader and the reply
 * request through createRequest. onActivityCreated reads both values from the arguments before the
 * base setup runs. initViews and the login result (request 1003) share one reply flow built from
 * currentItem.
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.MediaItem;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.model.Comment;

public abstract class ProfileListFragment<T extends MessageItemDetail, V extends BaseAdapter>
        extends BaseMessageListFragment<T, V> {

    protected long userId;
    protected int updateType;
    protected View progressView;
    protected T currentItem;
    protected int pageType = -1;

    protected ProfileListFragment(boolean enableLoadMore) {
        super(enableLoadMore);
    }

    @Override
    protected UserListManager<T> createModel(Context context) {
        return createLoader(context, userId, updateType);
    }

    protected abstract UserListManager<T> createLoader(Context context, long userId, int updateType);

    /**
     * The progress view appears only for load-more lists, and only while loading with no rows to
     * show; in every other case it is hidden.
     */
    @Override
    protected void onLoadingChanged(boolean isLoading) {
        if (canLoadMore() && progressView != null) {
            if (isLoading && (adapter == null || adapter.isEmpty())) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only update type 1 on an own or logged-out profile can auto-refresh, and that depends on the
     * feed cache for pageType; every other case returns false.
     */
    @Override
    protected boolean canAutoRefresh(Context context) {
        if(updateType == 1 && userId <=0){
            AppData appData = AppData.initAdSdkIfNeeded();
            //如果本地有缓存，则自动刷新
            return appData.getOrCreateFeedCache(context, false, pageType).getCount() > 0;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social_profile_fragment;
    }

    protected abstract MediaItem createRequest(long cursor);

    protected MediaItem createRequestForType(long cursor, int type) {
        return createRequest(cursor);
    }

    protected void onPrepare2() {}

    @Override
    protected boolean isLoginRequired() {
        return userId <= 0;
    }

    /**
     * Maps the update type to an empty-state image: 2, then 1, 4, 5 or 6, then 3 each have one,
     * and any other value, such as the default 0, gets the general image.
     */
    @Override
    protected int getEmptyImageRes() {
        if (updateType == 2)
            return R.drawable.social_error_tip_no_repin;
        if (updateType == 1
                || updateType == 4
                || updateType == 5
                || updateType == 6)
            return R.drawable.social_error_tip_no_message;
        if (updateType == 3)
            return R.drawable.social_error_tip_no_comment;
        return R.drawable.social_error_tip_no_update;
    }

    /**
     * Replies to currentItem when it is valid. When logged in, it clears currentItem and shows the
     * reply helper with a prefix, using commentId when positive and diggId otherwise. When logged
     * out, it keeps currentItem and starts login with request 1003 so onActivityResult can resume.
     */
    @Override
    protected void initViews() {
        if (currentItem == null || !currentItem.isValid())
            return;
        FragmentActivity activity = getActivity();
        T item = currentItem;
        if (accountManager.isLogin()) {
            currentItem = null;
            Comment comment = new Comment();
            comment.commentId = item.commentId > 0 ? item.commentId : item.diggId;
            comment.userName = item.userName;
            comment.userId = item.userId;
            comment.text = item.text;
            String comment1 = comment.getReplyPrefix(accountManager);

            MediaItem request = createRequestForType(item.groupId, item.type);
            listHelper.setLoading(true);
            listHelper.show(request, comment1, comment.commentId);
        } else {
            Intent intent = new Intent(activity, EssayLoginActivity.class);
            startActivityForResult(intent, 1003);
        }
    }

    /**
     * userId, updateType and onPrepare2 are set up before super.onActivityCreated, so they are
     * ready when the base class's setup runs; missing arguments leave both values at 0.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("user_id", 0);
            updateType = bundle.getInt("update_type", 0);
        }
        onPrepare2();
        super.onActivityCreated(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003) {
            if (currentItem != null) {
                T item = currentItem;
                // Unlike initViews, this does not clear currentItem, and it skips the dialog if
                // the helper is already showing.
                if (accountManager.isLogin() && !listHelper.isShowing()) {
                    Comment comment = new Comment();
                    comment.commentId = item.commentId > 0 ? item.commentId : item.diggId;
                    comment.userName = item.userName;
                    comment.userId = item.userId;
                    comment.text = item.text;
                    String comment1 = comment.getReplyPrefix(accountManager);
                    MediaItem request = createRequestForType(item.groupId, item.type);
                    listHelper.setLoading(true);
                    listHelper.show(request, comment1, comment.commentId);
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // progressView comes from the base layout, and onLoadingChanged copes with it being null.
        progressView = root.findViewById(R.id.progress);
        return root;
    }
}
