/*
 * Starts sharing one essay either through a dialog or straight to a given channel. Both paths
 * build a new EssayShareContent and a new EssayShareController from the same essay, description
 * and optional callback. The dialog path installs the controller and shows the dialog, while the
 * direct path calls supports itself.
 */
package com.ss.android.essay.base.share.essay;

import android.app.Activity;

import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.share.interfaces.channel.ShareChannelType;

public class EssayShareLauncher {
    private final Activity activity;
    private final Essay essay;
    private final String description;
    private final ShareResultCallback callback;

    public EssayShareLauncher(Activity activity, Essay essay, String description) {
        // Without a callback the share result is not reported.
        this(activity, essay, description, (ShareResultCallback)null);
    }

    public EssayShareLauncher(Activity activity, Essay essay, String description, ShareResultCallback callback) {
        this.activity = activity;
        this.essay = essay;
        this.description = description;
        this.callback = callback;
    }

    public void showShareDialog(MoreActionDialog dialog) {
        EssayShareContent content = new EssayShareContent(this.activity, this.essay, this.description);
        dialog.setController(new EssayShareController(this.activity, content, this.essay, this.callback));
        dialog.show();
    }

    public void shareDirectly(ShareChannelType channel) {
        // The result of supports is dropped here and reaches only the callback, if one was given.
        EssayShareContent content = new EssayShareContent(this.activity, this.essay, this.description);
        (new EssayShareController(this.activity, content, this.essay, this.callback)).supports(channel);
    }
}
