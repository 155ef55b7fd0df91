package com.ss.android.essay.base.message;

import android.content.DialogInterface;

/**
 * Dialog button handler that deletes the selected items; the button index is not checked.
 */
class ConfirmDialogClickListener
  implements DialogInterface.OnClickListener
{
  final ProfileCommentFragment fragment;

  ConfirmDialogClickListener(ProfileCommentFragment paramProfileCommentFragment)
  {
    this.fragment = paramProfileCommentFragment;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.fragment.deleteSelected();
  }
}
