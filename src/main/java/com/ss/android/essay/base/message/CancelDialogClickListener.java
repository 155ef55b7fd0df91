package com.ss.android.essay.base.message;

import android.content.DialogInterface;

/**
 * Dialog button handler that calls deleteCurrent on the fragment; the button index is not checked.
 */
class CancelDialogClickListener
  implements DialogInterface.OnClickListener
{
  final ProfileCommentFragment fragment;

  CancelDialogClickListener(ProfileCommentFragment paramProfileCommentFragment)
  {
    this.fragment = paramProfileCommentFragment;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.fragment.deleteCurrent();
  }
}
