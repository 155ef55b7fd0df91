/*
 * Restores the window when a popup closes: alpha goes back to 1.0 through setAttributes, then
 * PopupDismissRunnable is posted on the input field to bring the keyboard back.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {


    final UgcPublishEssayActivity activity;
    final WindowManager.LayoutParams params;
    final Window window;


    PopupDismissListener(final UgcPublishEssayActivity activity, final WindowManager.LayoutParams params,
            final Window window) {
        this.activity = activity;
        this.params = params;
        this.window = window;
    }

    @Override
    public void onDismiss() {
        params.alpha = 1.0f;
        window.setAttributes(params);
        // Posting puts showKeyboard on the view's message queue, so it runs after this dismiss
        // callback has returned.
        activity.inputEditText.post(new PopupDismissRunnable(this));
    }


}
