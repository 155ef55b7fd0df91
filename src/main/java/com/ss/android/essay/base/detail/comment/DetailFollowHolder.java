/*
 * Shows the author row of the essay detail screen, with a follow button and a line of post and
 * follower counts, and runs follow and unfollow requests. bindEssay stores the essay and decides
 * which parts show; openProfile draws the button. A tap goes through FollowClickListener to
 * handleFollowClick, which checks network and login and asks for confirmation before an unfollow
 * (FollowCancelListener). followEssay then shows the spinner and starts a UserInfoJob, which
 * replies through the handler to handleMsg. handleMsg applies the new state or shows a failure
 * toast, and only for the essay still bound.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.adapter.multipart.UserInfoHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.followfans.request.UserInfoJob;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;

final class DetailFollowHolder extends UserInfoHolder implements WeakHandler.HandlerCallback {

  /** 关注按钮 */
  private final TextView followButton;

  /** 关注按钮的布局 */
  private final View followLayout;

  /** 关注或取消关注时的圆形进度条 */
  private final ProgressBar progressBar;

  /** 用户下面的一行关注信息 */
  private final TextView followerCountView;

  /**
   * Receives the UserInfoJob replies; this holder is its callback, so they arrive in handleMsg.
   */
  private final WeakHandler handler = new WeakHandler(this);

  /** 当前显示的essay */
  private Essay essay;
  /**
   * Also read by FollowClickListener for event logging; handleMsg casts it to ActivityInterface,
   * so it must be an activity implementing that interface.
   */
  final Context context2;

  public DetailFollowHolder(Context context, View convertView, ColorFilter feedbackColorFilter,
      String eventTag) {
    super(context, convertView, feedbackColorFilter, eventTag);

    this.context2 = context;
    followLayout = convertView.findViewById(R.id.follow_layout);
    followButton = (TextView) convertView.findViewById(R.id.follow_btn);
    progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
    followerCountView = (TextView) convertView.findViewById(R.id.ugc_follower_count);
  }

  /**
   * essay follow
   */
  void followEssay(Essay essay, boolean follow) {
    // A null essay does nothing, so the button is not swapped for a spinner with no request to
    // restore it.
    if (essay != null) {
      // The button stays hidden until handleMsg gets the reply and swaps the spinner back; follow
      // is true to follow and false to unfollow.
      followButton.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      new UserInfoJob(context2, essay.userId, handler, follow, essay).start();
    }
  }

  final void handleFollowClick(Essay essay) {
    if (essay != null) {
      // The network check runs before the login check, so an offline user gets a toast rather than
      // the login screen.
      if (!NetworkUtils.isNetworkAvailable(context2)) {
        ViewUtils.showToast(context2, R.string.network_unavailable);
        return;
      }
      // 是否是登录用户
      if (!SpipeDataManager.getInstance().isLogin()) {
        Intent intent = new Intent(context2, EssayLoginActivity.class);
        context2.startActivity(intent);
        ViewUtils.showToast(context2, R.string.login_first);
        return;
      }
      // 是否是加关注还是取消关注
      if (essay.isFollowing) {
        Resources res = context2.getResources();
        OtherHomePageActivity.showConfirmDialog(context2,
            res.getString(R.string.confirm_to_unfollow),
            new FollowCancelListener(this, essay),
            null);
      } else {
        followEssay(essay, true);
      }
    }
  }

  public void setFollowerCount(int ugcCount, int follwerCount) {
    final Resources res = context2.getResources();
    // Both counts go through formatCount before filling the two placeholders of
    // ugc_follower_count.
    String text = res.getString(R.string.ugc_follower_count,
        ViewUtils.formatCount(ugcCount),
        ViewUtils.formatCount(follwerCount));
    followerCountView.setText(text);
  }

  /**
   * 根据user的基本信息(userId,relation)来确定显示“未关注”或者“已关注”按钮。
   */
  void openProfile(Essay essay) {
    // Besides the label, this resets the spinner and re-attaches a click listener bound to this
    // essay, so a tap always acts on the state shown.
    if (essay != null) {
      followButton.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
      if (essay.isFollowing) {
        followButton.setText(R.string.profile_following);
        followButton.setSelected(true);
      } else {
        followButton.setText(R.string.profile_add_follow);
        followButton.setSelected(false);
      }
      followButton.setOnClickListener(new FollowClickListener(this, essay));
    }
  }

  public void bindEssay(FeedItem data) {
    Essay essay = data.essay;
    this.essay = essay;

    super.bind(data, essay.label);
    // The count line is hidden for anonymous essays and for categoryId 6.
    if (essay.isAnonymous || essay.categoryId == 6L) {
      followerCountView.setVisibility(View.GONE);
    } else {
      followerCountView.setVisibility(View.VISIBLE);
      setFollowerCount(essay.ugcCount, essay.followers);
    }

    SpipeDataManager sm = SpipeDataManager.getInstance();
    // 检查数据是否需要关注
    if (essay.categoryId == 6L
        || (sm.isLogin() && sm.getUserId() == essay.userId) || essay.isAnonymous) {
      followLayout.setVisibility(View.GONE);
    } else {
      followLayout.setVisibility(View.VISIBLE);
      openProfile(essay);
    }
  }

  @Override
  public void handleMsg(Message msg) {
    // Once the activity's view is no longer valid, the reply is dropped so no views are touched.
    if (!((ActivityInterface) context2).isViewValid()) {
      return;
    }

    switch (msg.what) {
      case 1005:
      case 1006:
        Object object = msg.obj;
        if (object == null || !(object instanceof Essay)) {
          break;
        }

        {
          Essay essay = (Essay) object;
          // The comparison is by identity, so a late reply for an essay this holder no longer
          // shows changes nothing.
          if (essay != this.essay) {
            break;
          }
          progressBar.setVisibility(View.INVISIBLE);
          followButton.setVisibility(View.VISIBLE);
          if (msg.what == 1005) {
            // The state is flipped first and the count then follows it: isFollowing false with 10
            // followers becomes true with 11; true with 10 becomes false with 9.
            essay.isFollowing = !essay.isFollowing;
            essay.followers = essay.isFollowing ? essay.followers + 1 : essay.followers - 1;
            setFollowerCount(essay.ugcCount, essay.followers);
            essay.buildUserJson();
            // DetailActivity gets the new numbers so its other views for this user agree with this
            // row.
            if (context2 instanceof DetailActivity) {
              ((DetailActivity) context2).updateEssayStats(essay.userId, essay.ugcCount,
                  essay.followers, essay.isFollowing);
            }
            // Redraws the button text and selection for the flipped state.
            openProfile(essay);

            String action =
                essay.isFollowing ? "user_action:subscribe"
                    : "user_action:unsubscribe";

            // Sends the subscribe or unsubscribe event with the essay's remoteId and -1 as its
            // third argument.
            AppData.initAdSdkIfNeeded().dispatchWebEventWithTime(action, essay.remoteId, -1);
          } else {
            ViewUtils.showToast(context2, R.string.handle_failed);
          }
        }
        break;
      default:
        break;
    }
  }
}
