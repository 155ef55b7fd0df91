package com.ss.android.essay.base.followfans.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.followfans.request.FansListTask;
import com.ss.android.essay.base.followfans.request.UserListData;

public class FansFragment extends FollowFansFragment2 {

    @Override
    protected void trackClick(String eventName) {
        // Events are tagged "fans" so they can be told apart from other lists.
        EventLogger.onEvent(context, eventName, "fans");
    }

    @Override
    protected void showEmptyState() {
        noContentLayout.setVisibility(View.VISIBLE);
        noContentSubTipView.setVisibility(View.VISIBLE);

        // Own-profile wording applies only when logged in as the viewed user; other users get no
        // sub-tip.
        if (accountManager.isLogin() && accountManager.getUserId() == userId) {
            noContentTipView.setText(R.string.have_no_fans);
            noContentSubTipView.setText(R.string.how_to_get_more_fans);
        } else {
            noContentTipView.setText(R.string.other_have_no_fans);
            noContentSubTipView.setText("");
        }

    }

    @Override
    protected void requestData() {
        loading = true;
        UserListData params = buildRequestParams();
        new FansListTask(userId, handler, params).start();
    }

}
