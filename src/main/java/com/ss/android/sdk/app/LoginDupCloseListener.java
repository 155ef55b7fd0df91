/*
 * Records an analytics event under the "xiangping" tag when the close button of the
 * duplicate-login alert is clicked.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class LoginDupCloseListener
  implements DialogInterface.OnClickListener
{
  final Activity activity;

  LoginDupCloseListener(Activity paramActivity)
  {
    this.activity = paramActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Only logs; this listener does not call dismiss on the dialog itself.
    EventLogger.onEvent(this.activity, "xiangping", "login_dup_alert_close");
  }
}
