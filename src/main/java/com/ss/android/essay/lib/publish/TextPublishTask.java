/*
 * Publishes text alone: execute hands the fields straight to PublishSender.send, with content type
 * and material id left at -1, and cancel aborts that request.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;

import com.ss.android.common.util.StringUtils;

public class TextPublishTask extends PublishTask {


    private final String text;

    public TextPublishTask(final Context context, final PublishSender sender, final String text, final String tag,
                           final String webUri, final int categoryId, final long activityId, final String apiUrl) {
        super(context, sender, tag, webUri, categoryId, activityId, apiUrl, -1);
        // A null or empty text is sent as an empty string.
        if (StringUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
    }

    @Override
    public void execute() {
        sender.send(tag, text, webUri, categoryId, apiUrl, activityId, anonymous);
    }

    @Override
    public void cancel() {
        sender.cancel();
    }

}
