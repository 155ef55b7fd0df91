/*
 * Turns a past timestamp in milliseconds into a short label relative to now. It uses localized
 * strings for now, minutes and hours, and a month-day time pattern for older times. One Calendar,
 * Date and SimpleDateFormat are reused across calls, so an instance must not be shared between
 * threads.
 */
package com.ss.android.sdk.app;

import android.content.Context;

import com.ss.android.newmedia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter
{

    public RelativeTimeFormatter(Context context)
    {
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        minuteLabel = context.getString(R.string.ss_time_minute);
        hourLabel = context.getString(R.string.ss_time_hour);
        nowLabel = context.getString(R.string.ss_time_now);
        date = new Date();
        calendar = Calendar.getInstance();
    }

    public String formatTime(long time)
    {
        long now = System.currentTimeMillis();
        // Whole seconds elapsed; e.g. 150000 ms ago gives 150, shown as 2 plus the minute label,
        // and a future time gives a negative value that shows the now label.
        long seconds = (now - time) / 1000L;
        boolean withinMinute = seconds < 60L;
        String s;
        if (withinMinute)
        {
            s = nowLabel;
        } else
        {
            boolean withinHour = seconds < 3600L;
            if (withinHour)
            {
                s = seconds / 60L + minuteLabel;
            } else
            {
                // 0x15180 is 86400 seconds, one day.
                boolean withinDay = seconds < 0x15180L;
                if (withinDay)
                {
                    // hours are shown only for times since the start of today
                    calendar.setTimeInMillis(now);
                    // 11, 12 and 13 are the Calendar hour-of-day, minute and second fields.
                    calendar.set(11, 0);
                    calendar.set(12, 0);
                    calendar.set(13, 0);
                    long startOfDay = calendar.getTimeInMillis();
                    // e.g. at 01:00 a time from 23:00 yesterday is under a day old but before
                    // midnight, so it falls through to the date format.
                    boolean today = time >= startOfDay;
                    if (today)
                        return seconds / 3600L + hourLabel;
                }
                date.setTime(time);
                s = dateFormat.format(date);
            }
        }
        return s;
    }

    final Calendar calendar;
    final Date date;
    private final SimpleDateFormat dateFormat;
    final String hourLabel;
    final String minuteLabel;
    final String nowLabel;
}
