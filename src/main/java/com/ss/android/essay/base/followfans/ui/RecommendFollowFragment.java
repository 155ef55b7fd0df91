/*
 * Specializes the follow/fans list for recommended users. It sends a recommend request whose
 * result goes back to the shared handler, uses its own layout and empty-state texts, turns off
 * refreshing, and logs clicks under a recommend label.
 */
package com.ss.android.essay.base.followfans.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.followfans.request.RecommendListTask;
import com.ss.android.essay.base.followfans.request.UserListData;

public class RecommendFollowFragment extends FollowFansFragment2
{
	@Override
	protected void requestData() {
		// The loading flag is raised before the task is sent, so it is already set when handler
		// receives the result.
		loading = true;
		// The parameters come from the parent's buildRequestParams, and the task posts its result
		// to the parent's handler.
		UserListData data=buildRequestParams();
		new RecommendListTask(handler, data).start();
	}
	@Override
	protected int getLayoutId(){
		return R.layout.fragment_recommend_friend_layout;
	}
	@Override
	protected void showEmptyState() {
		noContentLayout.setVisibility(View.VISIBLE);
		// The sub tip is made visible here so that the second line of text shows under the main
		// tip.
		this.noContentSubTipView.setVisibility(View.VISIBLE);
		this.noContentTipView.setText(R.string.have_no_recommend_following);
		this.noContentSubTipView.setText(R.string.come_later);
	}
	
	/**
	 * Does nothing, matching isRefreshable returning false for this screen.
	 */
	@Override
	protected void refreshData(boolean fromUser) {
	}
	
	@Override
	protected boolean isRefreshable(){
		return false;
	}
	
	@Override
	protected void trackClick(String tag){
		EventLogger.onEvent(context, tag, "recommend_follow");
	
	}
	@Override
	protected boolean showRecommendHeader(){
		return true;
	}
}
