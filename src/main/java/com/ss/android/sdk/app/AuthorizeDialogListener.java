/*
 * Handles the authorize button of the expired-platform prompt: it closes the dialog and, if the
 * manager still holds an expired platform, opens AuthorizeActivity for that platform's name.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ss.android.sdk.activity.AuthorizeActivity;

class AuthorizeDialogListener
  implements DialogInterface.OnClickListener
{
  final SpipeDataManager manager;
  final Context context;

  AuthorizeDialogListener(SpipeDataManager paramSpipeDataManager, Context paramContext)
  {
    this.manager = paramSpipeDataManager;
    this.context = paramContext;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (this.manager.expiredPlatform != null) {
      // The intent is built from the application context but launched through the stored context;
      // no new-task flag is set, so that context should be an Activity.
      Intent localIntent = new Intent(this.manager.appContext, AuthorizeActivity.class);
      localIntent.putExtra("platform", this.manager.expiredPlatform.name);
      this.context.startActivity(localIntent);
    }
    // Cleared even when no platform was pending, so this click and the dismiss listener never both
    // act on one platform.
    this.manager.expiredPlatform = null;
  }
}
