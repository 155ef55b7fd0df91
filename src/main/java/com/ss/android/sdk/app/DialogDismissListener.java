/*
 * Closes the clicked dialog and then tells the settings helper through onDismiss, in that order.
 */
package com.ss.android.sdk.app;

import android.content.DialogInterface;

class DialogDismissListener
  implements DialogInterface.OnClickListener
{
  final SettingsHelper helper;

  DialogDismissListener(SettingsHelper paramSettingsHelper)
  {
    this.helper = paramSettingsHelper;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.helper.onDismiss();
  }
}
