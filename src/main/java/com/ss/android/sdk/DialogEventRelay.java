/*
 * Relays dialog lifecycle callbacks to the owning BaseCommentDialog. Show events reach onShown and
 * dismiss events reach onDismissed, while cancel events are dropped here.
 */
package com.ss.android.sdk;

import android.content.DialogInterface;

import com.ss.android.sdk.app.DialogLifecycleListener;

class DialogEventRelay implements DialogLifecycleListener {
   final BaseCommentDialog dialog;

   DialogEventRelay(BaseCommentDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onCancel(DialogInterface dialogInterface) {
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      this.dialog.onDismissed();
   }

   @Override
   public void onShow(DialogInterface dialogInterface) {
      this.dialog.onShown();
   }
}
