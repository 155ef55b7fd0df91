/*
 * Header view for a profile page. It fades its parts and slides up as the content beneath it
 * scrolls. init must run once after inflation: it looks up the child views, inflates one of two
 * view stubs depending on profileType, and derives the pixel thresholds for the fades from
 * dimension resources. alignToView and resetPosition then compute a top and bottom edge, and pass
 * them to updatePosition. updatePosition sets the alphas, lays the view out at those edges and
 * stores the top as the FrameLayout top margin. setData loads the avatar and a blurred copy of it
 * as the header background.
 */
package com.ss.android.essay.base.profile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.BlurPostprocessor;

/**
 * 个人资料界面顶部信息栏
 * <p/>
 * Custom view with avatar, background image, profile info, and other view
 * inflated by view stub.
 */
public class UserProfileView extends RelativeLayout {

    protected View loginView;
    protected View profileInfoLayout;
    protected View followInfoLayout;

    protected SimpleDraweeView headerImage;
    protected SimpleDraweeView avatarImage;

    protected ImageView sexIcon;
    protected TextView locationView;

    protected TextView scoreView;
    protected TextView followingView;
    protected TextView followerView;
    protected View toolbarView;
    /**
     * The pixel thresholds and heights from here on are filled in by init; before init they are
     * zero and the child view fields are null.
     */
    private int statusBarHeight;
    private int titleBarHeight;
    private int avatarFadeRange;
    private int infoFadeRange;
    private int initHeight;
    private int userInfoOffset;
    /**
     * Cleared by init when the caller's title bar height differs from the resource value.
     * alignToView then stops subtracting the status bar height from the target's window position.
     */
    private boolean adjustForStatusBar = true;

    public UserProfileView(Context context) {
        super(context);
    }

    public UserProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ary holds the top and bottom edges. Each alpha is linear in the matching edge and clamped at
     * 0. For example, with avatarFadeRange 100, a top of -40 gives 0.6 and a top of -150 gives 0.
     * The follow info uses the bottom edge: with height 300 and titleBarHeight 50, a bottom of 175
     * gives 125 / 250 = 0.5.
     */
    private void updatePosition(int[] ary) {
        int height = getMeasuredHeight();

        // 头像随顶部坐标上移而渐隐
        float percent = (float) (ary[0] + avatarFadeRange) / avatarFadeRange;
        if (percent < 0) {
            percent = 0;
        }
        avatarImage.setAlpha(percent);
        sexIcon.setAlpha(percent);
        if (loginView.getVisibility() == View.VISIBLE) {
            loginView.setAlpha(percent);
        }
        percent = (float) (ary[0] + infoFadeRange) / infoFadeRange;
        if (percent < 0) {
            percent = 0;
        }
        profileInfoLayout.setAlpha(percent);
        toolbarView.setAlpha(percent);

        // 底部坐标接近标题栏时关注信息渐隐
        percent = (float) (ary[1] - titleBarHeight) / (height - titleBarHeight);
        if (percent < 0) {
            percent = 0;
        }
        followInfoLayout.setAlpha(percent);

        // The view is placed directly at the new edges, and the top margin is stored so the
        // position survives the parent's next layout pass; the casts require a FrameLayout parent.
        layout(0, ary[0], getMeasuredWidth(), ary[1]);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        params.topMargin = ary[0];
    }

    /**
     * Collapses the header so that only the title bar height of it stays
     * visible.
     */
    public void resetPosition() {
        // With a height of 300 and a title bar of 50 this is top -250 and bottom 50. The update is
        // skipped when the stored margin already equals that top.
        int[] values = {0 - getMeasuredHeight() + titleBarHeight, titleBarHeight};
        if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin != values[0]) {
            updatePosition(values);
        }
    }

    public void init(int profileType, int topTitleBarHeight, View.OnClickListener clickListener) {
        loginView = findViewById(R.id.login_view);

        profileInfoLayout = findViewById(R.id.profile_info_layout);
        followInfoLayout = findViewById(R.id.follow_info_layout);

        headerImage = (SimpleDraweeView) findViewById(R.id.header_image);
        avatarImage = (SimpleDraweeView) findViewById(R.id.profile_avatar);
        sexIcon = (ImageView) findViewById(R.id.sex);
        locationView = (TextView) findViewById(R.id.location);

        scoreView = (TextView) findViewById(R.id.score);
        followingView = (TextView) findViewById(R.id.following);
        followerView = (TextView) findViewById(R.id.follower);

        avatarImage.setOnClickListener(clickListener);
        loginView.setOnClickListener(clickListener);
        followingView.setOnClickListener(clickListener);
        followerView.setOnClickListener(clickListener);
        scoreView.setOnClickListener(clickListener);


        // Only profileType 0 gets the publish stub; every other value inflates the follow stub.
        // The same choice picks the height used in infoFadeRange below.
        if (profileType == 0) {
            ViewStub stub = (ViewStub) findViewById(R.id.profile_publish_viewstub);
            stub.inflate();
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.profile_follow_viewstub);
            stub.inflate();
        }

        toolbarView = findViewById(R.id.profile_toolbar);

        Resources resources = getResources();
        statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
        titleBarHeight = resources.getDimensionPixelOffset(R.dimen.top_title_bar_height);

        // 用户信息Layout 在顶部信息栏中的偏移
        userInfoOffset = resources.getDimensionPixelSize(R.dimen.size_default_height)
                - resources.getDimensionPixelSize(R.dimen.profile_user_layout_height);

        // 计算头像渐渐消失的阀值
        avatarFadeRange = userInfoOffset + resources.getDimensionPixelSize(R.dimen.my_avatar_size)
                + resources.getDimensionPixelOffset(R.dimen.profile_icon_padding_top)
                - titleBarHeight;

        // 计算头像和个人信息文字都渐渐消失的阀值
        int paddingTop = resources.getDimensionPixelSize(R.dimen.profile_info_layout_padding_top);
        int heightIndex = resources.getDimensionPixelOffset(profileType == 0
                ? R.dimen.profile_publish_height :  R.dimen.profile_follow_height)
                + resources.getDimensionPixelSize(R.dimen.profile_follow_and_publish_padding_top);
        infoFadeRange = avatarFadeRange + paddingTop + heightIndex;

        // A caller whose title bar height differs from the resource value gets their height used
        // for every threshold, and this view's layout height grows by the status bar height. That
        // grown height becomes initHeight.
        if (titleBarHeight != topTitleBarHeight) {
            adjustForStatusBar = false;
            titleBarHeight = topTitleBarHeight;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height += statusBarHeight;
            initHeight = params.height;
        }
        // Without that adjustment, initHeight falls back to the default height dimension.
        if (initHeight == 0) {
            initHeight = getResources().getDimensionPixelOffset(R.dimen.size_default_height);
        }
    }

    /**
     * Update position and transparency depending on {@code targetView}. If
     * {@code targetView} scrolls above the title bar, the profile header
     * collapses.
     *
     * @param targetView The view to which the header view aligned.
     */
    public void alignToView(View targetView) {
        int[] ary = new int[2];
        int height = getMeasuredHeight();
        // Only the target's window y is used; it becomes this view's top, and the bottom is that
        // top plus the measured height.
        targetView.getLocationInWindow(ary);
        // 顶部对齐目标View，底部为顶部加上自身高度
        ary[0] = ary[1] - (adjustForStatusBar ? statusBarHeight : 0);
        ary[1] = ary[0] + height;

        // Once the bottom would pass above the title bar, the view is pinned with exactly
        // titleBarHeight showing. For example, with height 300 and title bar 50, a computed top of
        // -280 and bottom of 20 become -250 and 50, the same edges resetPosition uses.
        if (ary[1] < titleBarHeight) {
            ary[1] -= ary[0];
            ary[0] = 0 - height + titleBarHeight;
            ary[1] += ary[0];
        }

        updatePosition(ary);
    }

    /**
     * Returns the initial height of this view.
     */
    public int getInitHeight() {
        return initHeight;
    }

    /**
     * A null URL leaves both images unchanged. Otherwise the avatar shows the URL as is, and the
     * header image loads the same URI through BlurPostprocessor with 4 iterations.
     */
    public void setData(String headerUrl) {
        if (headerUrl != null) {
            Uri headerUri = Uri.parse(headerUrl);
            avatarImage.setImageURI(headerUri);


            final int ITERATIONS = 4;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(headerUri)
                    .setPostprocessor(new BlurPostprocessor(getContext(), ITERATIONS))
                    .build();
            // Passing the header's current controller as the old controller lets the pipeline
            // reuse it when the image is replaced.
            com.facebook.drawee.backends.pipeline.PipelineDraweeController controller =
                    (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(headerImage.getController())
                    .build();

            headerImage.setController(controller);
        }
    }
}
