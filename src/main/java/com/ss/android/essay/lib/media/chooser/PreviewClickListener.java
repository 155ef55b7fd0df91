/*
 * Routes clicks from the preview's three buttons by view id: back cancels and finishes, the status
 * view toggles the current item, and the finish button ends with a result.
 */
package com.ss.android.essay.lib.media.chooser;

import android.view.View;

import com.ss.android.essaybase.lib.R;

class PreviewClickListener implements View.OnClickListener {
  final MediaPreviewFragment fragment;

  PreviewClickListener(MediaPreviewFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.back_view) {
      fragment.cancelAndFinish();
    } else if (id == R.id.selected_status) {
      fragment.toggleSelection();
    } else if (id == R.id.select_finish) {
      fragment.finishWithResult();
    }
  }
}
