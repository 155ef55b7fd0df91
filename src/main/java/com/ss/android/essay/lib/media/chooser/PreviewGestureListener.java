/*
 * Toggles the preview's title and operation bars only on a confirmed single tap, so a double tap
 * does not flip them.
 */
package com.ss.android.essay.lib.media.chooser;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
  final MediaPreviewFragment fragment;

  PreviewGestureListener(MediaPreviewFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onSingleTapConfirmed(MotionEvent e) {
    fragment.toggleBars();
    return true;
  }
}
