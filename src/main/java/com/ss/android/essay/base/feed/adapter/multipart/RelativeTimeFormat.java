/*
 * Turns a past timestamp into a short label. Once a full day has passed it gives a yyyy-MM-dd
 * date; otherwise it gives whole hours or, under an hour, whole minutes followed by a localized
 * suffix. A null context gives an empty string.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.essay.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Format relative time
 */
public final class RelativeTimeFormat {

    private static final SimpleDateFormat dateFormat;
    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public static String format(Context context, long timestamp) {
        String result = "";
        if (context == null) {
            return result;
        }
        Resources res = context.getResources();
        String hoursBeforeText = res.getString(R.string.before_hours);
        String minutesBeforeText = res.getString(R.string.before_minutes);
        long now = System.currentTimeMillis();
        if (now - timestamp >= 24 * 60 * 60 * 1000) {
            result = dateFormat.format(new Date(timestamp));
        } else {
            int hours = (int) ((now - timestamp) / (60 * 60 * 1000));
            if (hours < 1) {
                int minutes = (int) ((now - timestamp) / (60 * 1000));
                // Truncation gives 0 for anything under a minute, so a time 30 seconds ago shows 1
                // minute. A future timestamp also lands here and shows 1.
                if (minutes < 1) {
                    minutes = 1;
                }
                result = minutes + minutesBeforeText;
            } else {
                // 几小时之前
                result = hours + hoursBeforeText;
            }
        }

        return result;
    }

}
