/*
 * Supplies the task that PublishManager.start runs with its new sender.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;

public interface PublishTaskFactory {

    public PublishTask create(final Context context, final PublishSender sender);
}
