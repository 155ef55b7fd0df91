/*
 * Holds a feed tip; handleClick shows its text as a toast when given an activity and the text is
 * not empty.
 */
package com.ss.android.newmedia.data;

import android.app.Activity;

import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;

/**
 * A tip shown over a feed for durationSeconds; a tap opens openUrl or webUrl.
 */
public class NoticeData {
    public String text;
    public int durationSeconds;
    public String openUrl;
    public String webUrl;

    /**
     * A tap with nothing to open shows the tip's text once more.
     */
    public void handleClick(Activity activity) {
        // A null activity or empty text makes the tap do nothing.
        if (activity != null && !StringUtils.isEmpty(text)) {
            ViewUtils.showToast(activity, text);
        }
    }
}
