/*
 * Forwards every click on the attached view to the dialog's onActionClick, whichever view was
 * clicked.
 */
package com.ss.android.sdk;

import android.view.View;

class ButtonClickRelay implements View.OnClickListener {
   final BaseCommentDialog dialog;

   ButtonClickRelay(BaseCommentDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      this.dialog.onActionClick();
   }
}
