/*
 * A PublishSender built from the application context of whatever context it is given, returning an
 * empty string for its account ids.
 */
package com.ss.android.essay.base.publish;

import android.content.Context;

import com.ss.android.essay.lib.publish.PublishSender;

public class ApplicationContextTextProvider extends PublishSender {
    public ApplicationContextTextProvider(Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected String getAccountIds() {
        return "";
    }
}
