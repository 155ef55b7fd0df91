/*
 * Handles the help button of the duplicate-login alert by opening the feedback screen at a fixed
 * help anchor, then logging an analytics event.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.feedback.FeedbackActivity;

final class LoginDupHelpListener
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  /**
   * Passed to the feedback screen as "use_anim"; swipe below goes as "use_swipe".
   */
  final boolean flipAnim;
  final boolean swipe;

  LoginDupHelpListener(Activity paramActivity, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.activity = paramActivity;
    this.flipAnim = paramBoolean1;
    this.swipe = paramBoolean2;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // The feedback screen receives the app key from the shared AppConfig, both display flags, tab
    // 2 and the fixed anchor string.
    Intent localIntent = new Intent(this.activity, FeedbackActivity.class);
    localIntent.putExtra("key_appkey", AppConfig.getInstance().getCommonConfig().getAppKey());
    localIntent.putExtra("use_anim", this.flipAnim);
    localIntent.putExtra("use_swipe", this.swipe);
    localIntent.putExtra("tab_name", 2);
    localIntent.putExtra("anchor", "faq-76");
    this.activity.startActivity(localIntent);
    // Logged after startActivity, so the event is recorded once the launch has been requested.
    EventLogger.onEvent(this.activity, "xiangping", "login_dup_alert_help");
  }
}
