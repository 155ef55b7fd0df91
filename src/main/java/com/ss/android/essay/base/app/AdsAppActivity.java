/*
 * Turns an incoming deep link into an Intent for the matching screen and starts it. launch builds
 * an Intent aimed at this activity and hands it to the inherited startAdsApp. startTargetActivity,
 * an override of the base class, asks buildSchemeIntent to map the inherited host and uri to a
 * target. When no host matches, or a detail link lacks a valid id, it falls back to the package's
 * launch intent instead.
 */
package com.ss.android.essay.base.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.essay.base.activity.ui.ActivityDetailActivity;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.followfans.ui.FollowFansActivity;
import com.ss.android.essay.base.message.MessageActivity;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.settings.recommend.RecommendActivity;
import com.ss.android.newmedia.data.AdsAppBaseActivity;
import com.ss.android.newmedia.recommend.BaseRecommendActivity;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;

public class AdsAppActivity extends AdsAppBaseActivity {

  /**
   * Returns whatever startAdsApp reports; id and launchFrom are passed straight to it.
   */
  public static boolean launch(Context context, String id, String launchFrom) {
    Intent intent = new Intent(context, AdsAppActivity.class);
    return startAdsApp(context, intent, id, launchFrom);
  }

  private Intent buildSchemeIntent() {
    if (uri != null) {
      Logger.d("scheme", "scheme is " + uri.toString());
    }
    Intent intent = null;

    IntentAppData data = IntentAppData.getAppData();
    // Hosts not matched by any branch below leave intent null, which startTargetActivity replaces
    // with the package launch intent.
    if (("comments".equals(host)) || ("detail".equals(host))) {
      intent = buildDetailIntent();
    } else if ("my_tab".equals(host)) {
      long uid = 0L;
      // A missing or non-numeric uid lands in the catch and keeps 0, so the link opens
      // ProfileActivity instead of OtherHomePageActivity.
      try {
        uid = Long.parseLong(uri.getQueryParameter("uid"));
      } catch (Exception exception) {
      }
      if (uid > 0L) {
        intent = OtherHomePageActivity.createIntent(this, uid, "", "", "");
      } else {
        intent = new Intent();
        intent.setClass(this, ProfileActivity.class);
      }
    } else if ("post_joke".equals(host)) {
      intent = new Intent(this, UgcPublishEssayActivity.class);
    } else if ("review_joke".equals(host)) {
      // review_joke and private_message both reuse IntentAppData's launch intent and differ only
      // in the tab_name extra.
      intent = data.newLaunchIntent();
      intent.putExtra("tab_name", "audit");
    } else if ("applist".equals(host)) {
      intent = new Intent(this, RecommendActivity.class);
      String category = AppData.initAdSdkIfNeeded().getCommonConfig().getAppName();
      Bundle bundle = new Bundle();
      BaseRecommendActivity.putRecommendArgs(this, bundle, category);
      intent.putExtras(bundle);
    } else if ("notification".equals(host)) {
      intent = new Intent(this, MessageActivity.class);
      intent.putExtra("message_list_type", 10);
    } else if ("activity".equals(host)){
      intent = new Intent(this, ActivityDetailActivity.class);
      long detailId = -1L;
      // When activity_id is absent or unparsable, the extra is still sent, with the value -1.
      try {
        detailId = Long.parseLong(uri.getQueryParameter("activity_id"));
      } catch (Exception exception) {
      }
      intent.putExtra("activity_id", detailId);
    } else if ("system_notification".equals(host)) {
      intent = new Intent(this, MessageActivity.class);
      intent.putExtra("message_list_type", 11);
    } else if ("private_message".equals(host)) {
      intent = data.newLaunchIntent();
      intent.putExtra("tab_name", "message");
    } else if ("relation".equals(host)) {
      intent = new Intent(this, FollowFansActivity.class);
      // The user id comes from SpipeDataManager at the moment the link is handled, and
      // current_item is set to 1.
      intent.putExtra("user_id", SpipeDataManager.getInstance().getUserId());
      intent.putExtra("current_item", 1);
    }
    return intent;
  }

  /**
   * Returns null unless groupid parses to a positive number; for example, groupid=0 and
   * groupid=abc both give null. If groupid fails to parse, type is never read. A missing type
   * query makes getQueryParameter return null, so the item stays ESSAY. Only the exact value
   * "image" switches it to IMAGE.
   */
  private Intent buildDetailIntent() {
    Intent intent = null;
    long id = 0L;
    String type = "essay";
    try {
      id = Long.parseLong(uri.getQueryParameter("groupid"));
      type = uri.getQueryParameter("type");
    } catch (Exception exception) {
    }
    if (id > 0L) {
      ItemType itemType = ItemType.ESSAY;
      if ((!StringUtils.isEmpty(type)) && ("image".equals(type))) {
        itemType = ItemType.IMAGE;
      }
      intent = new Intent(this, DetailActivity.class);
      intent.putExtra("get_detail_by_id", true);
      intent.putExtra("detail_id", id);
      intent.putExtra("detail_type", itemType.getValue());
    }
    return intent;
  }

  /**
   * The incoming intent is ignored: a logged-in user gets AccountActivity2, and anyone else gets
   * EssayLoginActivity.
   */
  @Override
  protected Intent buildLoginIntent(Intent intent) {
    if (app.isLogin() == true) {
      return new Intent(this, AccountActivity2.class);
    }
    return new Intent(this, EssayLoginActivity.class);
  }

  @Override
  protected void startTargetActivity() {
    Intent intent = buildSchemeIntent();
    if (intent == null) {
      intent = PackageUtils.getLaunchIntent(this, getPackageName());
    }
    try {
      // Launches from a notification are tagged with from_notification, and two hosts are also
      // logged under the apn category. my_comments is logged here although buildSchemeIntent has
      // no branch for it, so that host opens the launch intent.
      if (fromNotification) {
        intent.putExtra("from_notification", true);
        if ("my_comments".equals(host)) {
          onEvent("comments");
        }
        if ("notification".equals(host)) {
          onEvent("notification");
        }
      }
      if (!inAppTask) {
        // FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(268435456);
      }
      // Any exception thrown while tagging or starting is logged and swallowed, so a failed launch
      // never reaches the caller.
      startActivity(intent);
    } catch (Exception exception) {
      Logger.e("adsapp start", "error=" + exception.toString());
    }
  }

  /**
   * Logs tag as an event in the apn category.
   */
  public void onEvent(String tag) {
    EventLogger.onEvent(this, "apn", tag);
  }
}
