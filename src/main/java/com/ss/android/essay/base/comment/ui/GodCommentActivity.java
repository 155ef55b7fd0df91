/*
 * Hosts a CommentListFragment for a fixed list id inside a title-bar screen. It shows the
 * fragment's tips under the title bar and reflects its loading state in the right-hand progress
 * view.
 */
package com.ss.android.essay.base.comment.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LoadingStatusListener;
import com.ss.android.essay.base.R;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.app.TipShower;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

public class GodCommentActivity extends BaseTitleBarActivity implements LoadingStatusListener, CommentHostActivity {

    private TipShower tipShower;

    @Override
    public void showTip(int iconId, int textAster) {
        // The TipShower is created on the first tip and released in onDestroy. Without a title
        // bar, no tip is shown.
        if(tipShower == null) {
            tipShower = new TipShower(this);
        }
        if(titleBar != null) {
            tipShower.showTip(titleBar, iconId, textAster);
        }
    }

    @Override
    public void onLoadingStatusChanged(BaseFragment fragment, boolean show) {
        if(rightProgress != null) {
            if(show) {
                rightProgress.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the progress view's layout space.
                rightProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        titleView.setText(R.string.god_comment_label);

        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        // No user_id is passed, so the fragment's userId stays 0 and every row shows the digg area
        // rather than the close button.
        args.putInt("list_id", 62);
        fragment.setArguments(args);

        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        if (tipShower != null)
            tipShower.release();
        super.onDestroy();
    }
}
