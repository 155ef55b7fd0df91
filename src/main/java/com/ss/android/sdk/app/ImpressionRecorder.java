/*
 * Accumulates per-item view time for one list key and turns it into a JSON array of impressions. A
 * showing starts when resumeImpression stamps the item's startTime and ends when pauseImpression
 * adds the elapsed time to the stats for its impressionKey; whole containers are resumed or paused
 * by walking their items. Changes are reported to an ImpressionChangeListener, and
 * collectImpressions reads the stats, optionally clearing them.
 */
package com.ss.android.sdk.app;

import android.os.SystemClock;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A impression recorder instance tracks and saves impressions of items
 */

public class ImpressionRecorder implements ItemListenable {

    /**
     * Told when items start (true) or stop (false) being counted.
     */
    public interface ImpressionChangeListener {
        void onImpressionChanged(boolean shouldPack);
    }

    /**
     * this class holds the pure statistics information of an impression process
     */
    private static class ImpressionStats {
        public String itemId;
        public int itemType;

        /**
         * elapsedRealtime of the pause that created this entry, not the start of the showing;
         * collectImpressions converts it to wall-clock seconds.
         */
        public long firstSeenTime;
        /**
         * 总时长
         */
        public long totalDuration;
        /**
         * 最大时长
         */
        public long maxDuration;
        public String value;
        public String extraLongKey;
        public long extraLongValue;
        public String extraIntKey;
        public int extraIntValue;
    }

    public final int type;
    public final String key;

    /**
     * Stats per impressionKey; items with equal keys add into one entry until it is cleared.
     */
    private final Map<String, ImpressionStats> statsByKey;
    private final ImpressionChangeListener listener;

    public ImpressionRecorder(int type, String key, ImpressionChangeListener changeListener) {
        this.statsByKey = new HashMap<>();
        this.type = type;
        this.key = key;
        this.listener = changeListener;
    }

    /**
     * Resumes or pauses every non-null item the container reports. On resume, a container whose
     * hasItems is false is skipped, and items it rejects through insertItem get startTime 0 and
     * are not counted. Per-item notifications are suppressed, and the listener is told once, only
     * if at least one item was handled.
     */
    private void applyToSource(ItemContainer source, boolean isResume) {
        if (source == null || (isResume && !source.hasItems())) {
            return;
        }

        ImpressionItem item;
        if (Logger.debug()) {
            Logger.d("ImpressionRecorder", (isResume ? "resume" : "pause") + "AllImpression " + key);
        }
        List<ImpressionItem> items = source.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean handled = false;
        final int size = items.size();
        for (int idx = 0; idx < size; idx++) {
            item = items.get(idx);
            if (item == null) {
                continue;
            }

            //容器不接受的item不计入展示
            if (isResume && !source.insertItem(idx, item)) {
                item.startTime = 0;
                continue;
            }
            handled = true;
            if (isResume) {
                resumeImpression(item, false);
            } else {
                pauseImpression(item, false);
            }
        }

        if (handled && listener != null) {
            listener.onImpressionChanged(isResume);
        }
    }

    private void resumeImpression(ImpressionItem item, boolean notify) {
        if (item == null) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("ImpressionRecorder", "resumeImpression " + item.impressionKey + " " + key + " invokeHook " + notify);
        }
        long currentTime = SystemClock.elapsedRealtime();
        // A repeat resume within 1000 ms of a running start is ignored. An older unpaused start is
        // overwritten, and its time so far is not counted. Example: with startTime 5000, a resume
        // at 5600 returns, while a resume at 6200 sets startTime to 6200.
        if (item.startTime > 0) {
            if (currentTime >= item.startTime && (currentTime - item.startTime) < 1000) {
                return;
            }
            if (Logger.debug()) {
                Logger.v("ImpressionRecorder", "try to resume un-paused impression: " + item.itemId + " " + item.type + " " + item.startTime);
            }
        }
        item.startTime = currentTime;
        if (notify && this.listener != null) {
            this.listener.onImpressionChanged(true);
        }
    }

    private void pauseImpression(ImpressionItem item, boolean notify) {
        // Items never resumed or already paused have startTime 0 and add nothing.
        if (item == null || item.impressionKey == null || item.startTime <= 0) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("ImpressionRecorder", "pauseImpression " + item.impressionKey + " " + key);
        }

        long currentTime = SystemClock.elapsedRealtime();
        ImpressionStats stats = statsByKey.get(item.impressionKey);
        if (stats == null) {
            stats = new ImpressionStats();
            stats.itemId = item.itemId;
            stats.itemType = item.type;
            stats.firstSeenTime = currentTime;
            stats.totalDuration = 0;
            stats.maxDuration = 0;
            stats.value = item.itemValue;
            stats.extraLongKey = item.extraLongKey;
            stats.extraLongValue = item.extraLongValue;
            stats.extraIntKey = item.extraIntKey;
            stats.extraIntValue = item.extraIntValue;
            statsByKey.put(item.impressionKey, stats);
        }
        // Clamped at 0 in case startTime is later than now. Example: a start at 5000 and a pause
        // at 7500 add 2500 to totalDuration and raise maxDuration to 2500 if it was smaller.
        long duration = currentTime - item.startTime;
        if (duration < 0) {
            duration = 0;
        }
        if (stats.maxDuration < duration) {
            stats.maxDuration = duration;
        }
        stats.totalDuration += duration;

        item.startTime = 0;
        if (notify && this.listener != null) {
            this.listener.onImpressionChanged(false);
        }
    }

    /**
     * Collect employed impressions. Then all internal stats will be dropped.
     *
     * @return employed impressions in a {@link JSONArray}
     */
    public JSONArray drainImpressions() {
        return collectImpressions(true);
    }

    /**
     * Builds one JSON object per stats entry. The time field is wall-clock seconds, estimated by
     * moving now back by the elapsedRealtime gap since firstSeenTime; e.g. now 100,000,000 ms with
     * an entry 30,000 ms old gives 99,970. duration appears only when positive, max_duration only
     * when positive and different from the total, and extra keys only when non-empty. A failure
     * keeps the objects already built, and the stats are still cleared when cleanStats is true.
     */
    public JSONArray collectImpressions(boolean cleanStats) {
        JSONArray impressions = new JSONArray();
        try {
            long currentTimeMillis = SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis();
            for (ImpressionStats value : statsByKey.values()) {
                if (value.firstSeenTime > 0) {
                    JSONObject json = new JSONObject();
                    json.put("id", value.itemId);
                    json.put("type", value.itemType);
                    long time = now;
                    if (currentTimeMillis > value.firstSeenTime) {
                        time -= (currentTimeMillis - value.firstSeenTime);
                    }
                    json.put("time", time / 1000);
                    if (value.totalDuration > 0) {
                        json.put("duration", value.totalDuration);
                    }
                    if (value.maxDuration > 0 && value.maxDuration != value.totalDuration) {
                        json.put("max_duration", value.maxDuration);
                    }
                    if (value.value != null) {
                        json.put("value", value.value);
                    }
                    if (!StringUtils.isEmpty(value.extraLongKey)) {
                        json.put(value.extraLongKey, value.extraLongValue);
                    }
                    if (!StringUtils.isEmpty(value.extraIntKey)) {
                        json.put(value.extraIntKey, value.extraIntValue);
                    }
                    impressions.put(json);
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        if (cleanStats) {
            statsByKey.clear();
        }
        return impressions;
    }

    @Override
    public void addContainerListener(ItemContainer container) {
        applyToSource(container, true);
    }

    @Override
    public void addItemListener(ImpressionItem item) {
        resumeImpression(item, true);
    }

    @Override
    public void removeContainerListener(ItemContainer container) {
        applyToSource(container, false);
    }

    @Override
    public void removeItemListener(ImpressionItem item) {
        // Pauses without notifying the listener, whereas addItemListener notifies on every resume.
        pauseImpression(item, false);
    }
}
