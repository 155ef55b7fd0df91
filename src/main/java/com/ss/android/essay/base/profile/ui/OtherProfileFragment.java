/*
 * Shows another user's profile and drives its follow, private message and report actions. Clicks
 * arrive through one shared listener. Follow changes start a UserInfoJob that is given
 * messageHandler. handleMsg then flips userInfo.visible, adjusts counts and redraws the toolbar
 * through setLoading and refreshToolbar. userInfo.visible is read throughout as "already
 * following". Actions that need an account open login with request code 1002 or 1003, and
 * onActivityResult resumes that action once the account is logged in.
 */
package com.ss.android.essay.base.profile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.followfans.request.FollowUserThread;
import com.ss.android.essay.base.followfans.request.UserInfoJob;
import com.ss.android.essay.base.pm.ui.PMSessionActivity;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.essay.base.widget.ImageViewerDialog;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.ItemInfo;

import java.util.Iterator;
import java.util.List;

public class OtherProfileFragment extends AbsProfileFragment {
    /** 关注按钮 */
    private View leftLayout;
    /** 私信按钮 */
    private View rightLayout;
    /** 左按钮图标 */
    private ImageView leftImage;
    /** 左按钮显示文字 */
    private TextView leftText;
    /** 关注请求进行中显示的进度条 */
    private ProgressBar progressBar;
    /** 右按钮图标 */
    private ImageView rightImage;
    /** 右按钮显示文字 */
    private TextView rightText;
    /**
     * The report entry; it shares toolbarClickListener and is shown in initViews.
     */
    private TextView reportView;
    /**
     * Taken from profileInfoView rather than from this fragment's own layout.
     */
    private View toolbarView;
    /**
     * A single listener serves the left button, the right button and the report view, and tells
     * them apart by view id.
     */
    private View.OnClickListener toolbarClickListener = new OtherProfileClickListener(this);
    /**
     * Set in onActivityCreated. handleMsg uses it to update fan counts and refresh times after a
     * successful follow change.
     */
    private SocialData followManager;

    /**
     * Builds and shows a yes/cancel dialog. A null listener just lets that button dismiss the
     * dialog, as toggleFollow does for cancel.
     */
    public static void showConfirmDialog(Context context, CharSequence charSequence, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setMessage(charSequence);
        builder.setPositiveButton(context.getResources().getText(R.string.yes), ok);
        builder.setNegativeButton(context.getResources().getText(R.string.cancel), cancel);
        builder.show();
    }

    /**
     * Starts a UserInfoJob for userId with msgHandler. Callers pass true to follow and false to
     * unfollow.
     */
    public static void requestFollow(Context context, boolean follow, long userId, Handler msgHandler) {
        new UserInfoJob(context, userId, msgHandler, follow).start();
    }

    /** 初始化关注，私信显示布局 */
    private void initToolbar(View root) {
        // The views come from profileInfoView.toolbarView, so the root argument is not used.
        this.toolbarView = this.profileInfoView.toolbarView;
        this.leftLayout = this.toolbarView.findViewById(R.id.profile_toolbar_left_layout);
        this.rightLayout = this.toolbarView.findViewById(R.id.profile_toolbar_right_layout);
        this.leftText = ((TextView)this.toolbarView.findViewById(R.id.profile_toolbar_left_text));
        this.rightText = ((TextView)this.toolbarView.findViewById(R.id.profile_toolbar_right_text));
        this.leftImage = ((ImageView)this.toolbarView.findViewById(R.id.profile_toolbar_left_image));
        this.rightImage = ((ImageView)this.toolbarView.findViewById(R.id.profile_toolbar_right_image));
        this.progressBar = ((ProgressBar)this.toolbarView.findViewById(R.id.left_progress));
        // Both buttons share the listener, which maps their ids to followOrLogin and
        // openPrivateMessage.
        this.leftLayout.setOnClickListener(this.toolbarClickListener);
        this.rightLayout.setOnClickListener(this.toolbarClickListener);
        this.toolbarView.setVisibility(View.VISIBLE);
    }

    /**
     * Callers check that userInfo is non-null first. Unfollowing needs confirmation through
     * FollowDialogClickListener, while following is requested at once without a dialog.
     */
    private void toggleFollow(Context context) {
        if (userInfo.visible) {
            showConfirmDialog(context, context.getResources().getText(R.string.confirm_to_unfollow), new FollowDialogClickListener(this, context), null);
        } else {
            EventLogger.onEvent(context, "follow", "other_profile");
            requestFollow(context, true,this.userId, this.messageHandler);
        }
    }

    /**
     * Passing false also refreshes the button icons and text through refreshToolbar.
     */
    final void setLoading(boolean isLoading) {
        // Loading hides the left label and icon behind the progress bar. handleMsg later ends it
        // with setLoading(false) on success, or by restoring the views directly on failure.
        if (isLoading) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.leftText.setVisibility(View.GONE);
            this.leftImage.setVisibility(View.GONE);
            return;
        }
        this.progressBar.setVisibility(View.GONE);
        this.leftText.setVisibility(View.VISIBLE);
        this.leftImage.setVisibility(View.VISIBLE);
        this.refreshToolbar();
    }

    final void followOrLogin() {
        // Nothing happens until user info is bound, because toggleFollow reads userInfo.visible.
        if (this.userInfo != null) {
            FragmentActivity activity = getActivity();
            if (accountManager.isLogin()) {
                toggleFollow(getActivity());
            } else {
                ViewUtils.showToast(activity, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
                // Request code 1003 makes onActivityResult retry the follow toggle once login
                // succeeds.
                startActivityForResult(new Intent(activity, EssayLoginActivity.class), 1003);
            }
        }
    }

    final void openPrivateMessage() {
        FragmentActivity activity = getActivity();
        if (accountManager.isLogin()) {
            EventLogger.onEvent(activity, "other_profile", "enter_chat");
            Intent intent = new Intent(activity, PMSessionActivity.class);
            intent.putExtra("user_id", this.userId);
            intent.putExtra("user_name", this.userName);
            intent.putExtra("user_avatar_url", this.avatarUrl);
            startActivity(intent);
            return;
        }

        ViewUtils.showToast(activity, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
        // Request code 1002 makes onActivityResult open the chat after login, with the same three
        // extras as above.
        startActivityForResult(new Intent(activity, EssayLoginActivity.class), 1002);
    }

    final void reportUser() {
        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("bundle_id", this.userId);
        intent.putExtra("bundle_type", 1);
        startActivity(intent);
    }

    /** 按夜间模式和关注状态刷新关注、私信按钮 */
    private void refreshToolbar() {
        // Resets both buttons to the not-following look first, then overrides the left button only
        // when following. For example, night mode while following gives the night unfollow icon,
        // the following label and the already-follow background, which has no night variant.
        boolean nightMode = this.appData.isNightMode();
        int leftImgResId = nightMode ? R.drawable.ic_profile_follow_night : R.drawable.ic_profile_follow;
        int rightImgResId = nightMode ? R.drawable.ic_profile_pm_night : R.drawable.ic_profile_pm;
        Resources resources = this.getResources();
        int leftTxtRsId = nightMode ? resources.getColor(R.color.profile_header_info_text_night) : resources.getColor(R.color.profile_header_info_text_day);
        this.leftText.setTextColor(leftTxtRsId);
        this.rightText.setTextColor(leftTxtRsId);
        this.leftText.setText(R.string.profile_follow);
        this.rightText.setText(R.string.profile_private_message);
        this.leftImage.setImageResource(leftImgResId);
        this.rightImage.setImageResource(rightImgResId);
        // A null userInfo is drawn as not following.
        if (userInfo != null && userInfo.visible) {
            this.leftImage.setImageResource(nightMode ? R.drawable.ic_profile_unfollow_night : R.drawable.ic_profile_unfollow);
            this.leftText.setText(R.string.profile_following);
            this.leftLayout.setBackgroundResource(R.drawable.bg_profile_header_already_follow);
            return;
        }

        this.leftLayout.setBackgroundResource(nightMode ? R.drawable.bg_profile_header_add_follow_night : R.drawable.bg_profile_header_add_follow);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        // initToolbar takes its views from profileInfoView, so it runs after super.initViews
        // rather than before.
        initToolbar(getProfileInfoView());
        this.reportView = ((TextView)view.findViewById(R.id.report));
        // Report clicks go through the toolbar listener, which maps R.id.report to reportUser.
        this.reportView.setOnClickListener(this.toolbarClickListener);
        this.reportView.setVisibility(View.VISIBLE);
        this.profileInfoView.profileInfoLayout.setVisibility(View.VISIBLE);
        this.profileInfoView.followInfoLayout.setVisibility(View.VISIBLE);
        this.descriptionLayout.setVisibility(View.VISIBLE);
        this.profileInfoView.sexIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void reportEvent(String string) {
        EventLogger.onEvent(this.getActivity(), "other_profile", string);
    }

    @Override
    protected void onUserInfoBound(ItemInfo itemInfo) {
        super.onUserInfoBound(itemInfo);
        // The sex icon picks its image from its drawable level, here set from itemInfo.itemType.
        this.profileInfoView.sexIcon.getDrawable().setLevel(itemInfo.itemType);
    }

    @Override
    protected void onHeaderStuckChanged(boolean stuck) {
        super.onHeaderStuckChanged(stuck);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_other_profile;
    }

    @Override
    public void handleMsg(Message message) {
        // Messages that arrive after the view is gone are dropped before even the superclass sees
        // them.
        if (!this.isViewValid()) {
            return;
        } else {
            super.handleMsg(message);
            // Follow results need userInfo, so they are ignored until it is bound. super.handleMsg
            // has already run by this point.
            if (this.userInfo == null) {
                return;
            }

            FragmentActivity activity = this.getActivity();
            // Captured before any change, so both cases know the follow state the request started
            // from.
            boolean wasFollowing = this.userInfo.visible;
            // Only 1005, which applies a completed follow change, and 1006, which restores the
            // button after a failed one, are handled. Other codes stop after super.handleMsg.
            switch (message.what) {
                case 1005:
                    // Moves the count one step against the old state. For example, following with
                    // count 10 becomes not following with count 9, and not following with 9
                    // becomes following with 10.
                    int woffset = wasFollowing ? -1 : 1;
                    this.userInfo.count += woffset;
                    this.userInfo.visible = !this.userInfo.visible;
                    // setLoading(false) also redraws the toolbar from the already flipped state
                    // before the profile is refreshed.
                    this.setLoading(false);
                    this.refreshUserInfo(this.userInfo);
                    // After an unfollow, a FollowUserThread runs for this user and followManager
                    // records a refresh time for them.
                    if (!this.userInfo.visible) {
                        FollowUserThread thd = new FollowUserThread(activity, this.userId);
                        thd.start();
                        this.followManager.notifyRefreshTime(this.userId);
                    }

                    // Only a new follow shows a toast; a successful unfollow shows none.
                    if (!wasFollowing) {
                        ViewUtils.showToast(activity, R.string.followed_tip);
                    }

                    // The fan count in followManager moves by the same one-step offset, but only
                    // while an account is logged in.
                    if (this.accountManager != null && this.accountManager.isLogin()) {
                        int offset = wasFollowing ? -1 : 1;
                        this.followManager.addFans(offset);
                    }
                    return;
                case 1006:
                    // Clears the loading state without calling refreshToolbar.
                    this.progressBar.setVisibility(View.GONE);
                    this.leftLayout.setVisibility(View.VISIBLE);
                    this.leftText.setVisibility(View.VISIBLE);
                    this.leftImage.setVisibility(View.VISIBLE);
                    if (wasFollowing) {
                        ViewUtils.showToast(activity, R.string.follow_fail_tip);
                        return;
                    }
                    ViewUtils.showToast(activity, R.string.unfollow_fail_tip);
                    return;
            }
        }
    }

    @Override
    protected void onPostTabClicked() {
        // 53 is the list id that getDefaultListId also falls back to.
        this.switchFragment(53);
        this.reportEvent("enter_post");
    }

    @Override
    protected void onFavTabClicked() {
        this.switchFragment(55);
        this.reportEvent("enter_fav");
    }

    @Override
    protected void onCommentTabClicked() {
        this.switchFragment(57);
        this.reportEvent("enter_comment");
    }

    /**
     * 查看头像大图
     */
    @Override
    protected void onAvatarClicked() {
        if (this.userInfo != null) {
            ImageViewerDialog dlg = null;

            // Shows the avatar in a new viewer dialog with saving enabled.
            if (dlg == null) {
                ShareIconManager manager = new ShareIconManager(this.getActivity());
                dlg = new ImageViewerDialog(getActivity(), manager);
            }

            dlg.setSaveEnabled(true);
            // A non-empty remark is shown instead of imageUrl.
            if (StringUtils.isEmpty(this.userInfo.remark)) {
                dlg.showSingleImage(this.userInfo.imageUrl);
            } else {
                dlg.showSingleImage(this.userInfo.remark);
            }
            dlg.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // followManager stays null until this runs, and handleMsg relies on it after a successful
        // follow change.
        this.followManager = SocialData.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked for 1002 and 1003; only whether the account is now logged in
        // decides whether the pending action resumes.
        switch (requestCode) {
        case 1002:
            if (this.accountManager != null && this.accountManager.isLogin()) {
                Intent intent = new Intent(this.getActivity(), PMSessionActivity.class);
                intent.putExtra("user_id", this.userId);
                intent.putExtra("user_name", this.userName);
                intent.putExtra("user_avatar_url", this.avatarUrl);
                this.startActivity(intent);
                return;
            }

            return;
        case 1003:
            if (this.accountManager != null && this.accountManager.isLogin()) {
                // userInfo may still be unbound after login, in which case the follow toggle is
                // skipped.
                if (this.userInfo != null) {
                    this.toggleFollow(getActivity());
                }
            }

            return;
        default:
            // Any other code is passed to each non-null child fragment, then to the superclass.
            List<Fragment> fragments = this.getChildFragmentManager().getFragments();
            if (fragments != null) {
                Iterator<Fragment> iter = fragments.iterator();
                while (iter.hasNext()) {
                    Fragment fragment = iter.next();
                    if (fragment != null)
                        fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    protected void onBindingDone() {
        super.onBindingDone();
        // Redraws the toolbar once binding finishes, so the buttons match the loaded follow state
        // and the current night mode.
        this.refreshToolbar();
    }

    @Override
    protected boolean shouldLoadProfile() {
        FragmentActivity activity = this.getActivity();
        // Without an activity or a network, the profile is not loaded.
        return activity != null && NetworkUtils.isNetworkAvailable(activity);
    }

    @Override
    protected int getDefaultListId() {
        // -1 means no list has been chosen yet. In that case the post tab's list 53 is used.
        return currentListId != -1 ? currentListId : 53;
    }
}
