/*
 * Marks the pending expired-platform prompt as handled when its dismiss button is clicked: it
 * closes the dialog, stamps the platform's expireTime with the current time and clears the
 * manager's pending platform.
 */
package com.ss.android.sdk.app;

import android.content.DialogInterface;

class AuthDismissListener
  implements DialogInterface.OnClickListener
{
  final SpipeDataManager manager;

  AuthDismissListener(SpipeDataManager paramSpipeDataManager)
  {
    this.manager = paramSpipeDataManager;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    if (this.manager.expiredPlatform != null)
      this.manager.expiredPlatform.expireTime = System.currentTimeMillis();
    // Cleared in every case, so a later click cannot act on the same platform again.
    this.manager.expiredPlatform = null;
  }
}
