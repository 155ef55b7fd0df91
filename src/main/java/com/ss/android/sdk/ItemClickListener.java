/*
 * Passes every click on a platform row to PlatformAdapter.toggleItem, which reads the row's
 * position tag.
 */
package com.ss.android.sdk;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
   final PlatformAdapter adapter;

   ItemClickListener(PlatformAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public void onClick(View view) {
      this.adapter.toggleItem(view);
   }
}
