/*
 * Shows the share dialog for one activity item: each call builds fresh share content from the item
 * and source text, wraps it in an ActivityShareController and installs that on the dialog before
 * showing it.
 */
package com.ss.android.essay.base.share.activity;

import android.app.Activity;

import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;

public class ShareDialogLauncher {
    private final Activity activity;
    private final ActivityItem essay;
    private final String source;

    public ShareDialogLauncher(Activity activity, ActivityItem essay, String source) {
        this.activity = activity;
        this.essay = essay;
        this.source = source;
    }

    public void showShareDialog(MoreActionDialog dialog) {
        EssayShareContentData content = new EssayShareContentData(this.activity, this.essay, this.source);
        dialog.setController(new ActivityShareController(this.activity, this.essay, content));
        dialog.show();
    }
}
