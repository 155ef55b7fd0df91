/*
 * Measures how long each feed group stays on screen and logs a stay_time event when a stay lasts
 * more than one second. Callers report an enter and later an exit for the same essay, each with a
 * timestamp. The enter stores the start time keyed by the essay's remoteId, and the matching exit
 * removes that entry and computes the duration.
 */
package com.ss.android.essay.base.impression;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.feed.data.Essay;

public class ImpressionTracker {

    /**
     * Start times keyed by group id; an entry lives from an enter call until the matching exit
     * call.
     */
    private LongSparseArray<Long> stayStartTimes = new LongSparseArray<Long>();

    private static ImpressionTracker instance;

    /**
     * Creates the instance on the first call, so every caller shares one start-time map.
     */
    public static ImpressionTracker getInstance() {
        if (instance == null) {
            instance = new ImpressionTracker();
        }
        return instance;
    }

    public void trackGroupImpression(Context context, Essay essay, long time, boolean enter) {
        if (essay == null || context == null) {
            return;
        }
        long groupId = essay.remoteId;

        if (Logger.debug()) {
            if (enter) {
                Logger.d("impression", "group id enter " + groupId + " user name "  + essay.userName);
            } else {
                Logger.d("impression", "group id exit " + groupId + " user name "  + essay.userName);
            }
        }

        if (enter) {
            // A second enter for the same id before an exit overwrites the earlier start time.
            stayStartTimes.put(groupId, time);
        } else {
            Long start = stayStartTimes.get(groupId);

            // An exit with no recorded enter is ignored.
            if (start == null) {
                return;
            }
            stayStartTimes.remove(groupId);
            // Example: enter at 5000 and exit at 6500 gives 1500 ms, which is logged; an exit at
            // 5800 gives 800 ms, which is dropped.
            long stayTime = time - start;

            if (stayTime > 1000) { //ignore stay times of 1000 ms or less
                if (Logger.debug()) {
                    Logger.d("impression", "group id " + groupId + " user name "  + essay.userName + " stay duration " + stayTime);
                }

                EventLogger.onEvent(context, "stay_time", "feed_list", groupId, stayTime);
            }

        }
    }
}
