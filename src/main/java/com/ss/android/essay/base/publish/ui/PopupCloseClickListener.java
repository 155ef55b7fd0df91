/*
 * Close button for a popup window: it dismisses the popup only while it is showing, so a tap after
 * it has closed does nothing.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;
import android.widget.PopupWindow;

class PopupCloseClickListener implements View.OnClickListener {

    final UgcPublishEssayActivity activity;
    final PopupWindow popup;

    PopupCloseClickListener(final UgcPublishEssayActivity activity, final PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(final View v) {
        if (this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

}
