/*
 * Title-bar activity for inviting friends, showing one share dialog that is built on first request
 * and reused afterwards.
 */
package com.ss.android.essay.base.settings.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class FriendRecommendActivity extends BaseTitleBarActivity {

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.friend_invite_title);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.friend_recommend_layout;
    }

    /**
     * Null until showAppShareDialog first runs; onDestroy dismisses it so the dialog does not stay
     * attached to a finished activity.
     */
    FriendShareDialog shareDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * It has the single-View click-handler shape, but the view argument is not read.
     */
    public void showAppShareDialog(View view) {
        if (shareDialog == null) {
            shareDialog = new FriendShareDialog(this);
        }
        shareDialog.show();
    }

     class FriendShareDialog extends Dialog {

         public FriendShareDialog(Context context) {
            // The more_action_dialog style resource sets this dialog's look.
            super(context, R.style.more_action_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

     }
}
