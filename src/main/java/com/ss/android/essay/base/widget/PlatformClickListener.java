/*
 * Click handler for platform rows in CommentDialog; it passes the tapped row to onPlatformClick,
 * which reads the row's index tag.
 */
package com.ss.android.essay.base.widget;

import android.view.View;

class PlatformClickListener implements View.OnClickListener {
    final CommentDialog dialog;

    PlatformClickListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.onPlatformClick(view);
    }
}
