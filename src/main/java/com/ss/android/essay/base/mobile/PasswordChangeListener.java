/*
 * Shared handler for both buttons of the change-password dialog, holding the activity and the
 * string to pass on.
 */
package com.ss.android.essay.base.mobile;

import android.app.Activity;
import android.content.DialogInterface;

final class PasswordChangeListener
  implements DialogInterface.OnClickListener
{
  final Activity activity;
  final String password;

  PasswordChangeListener(Activity paramActivity, String paramString)
  {
    this.activity = paramActivity;
    this.password = paramString;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // -1 calls requestPasswordChange and dismisses, -2 only dismisses, and any other value leaves
    // the dialog open.
    if (paramInt == -1)
    {
      MobileLauncher.requestPasswordChange(this.activity, this.password);
      paramDialogInterface.dismiss();
    }
    while (paramInt != -2)
      return;
    paramDialogInterface.dismiss();
  }
}
