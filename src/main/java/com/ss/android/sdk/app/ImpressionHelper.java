/*
 * Keeps one shared registry of impression recorders keyed by name and moves their collected
 * impressions into the database helper from AppConfig. Recorders report changes through
 * onImpressionChanged, which schedules a delayed main-thread message; when it fires, packIfDue
 * writes the current session's groups, without clearing the recorders, if 25 seconds have passed
 * since the last pack. appendImpressions runs on a caller thread: it asks the main thread to
 * collect and clear every recorder, blocks on packState for up to 8 seconds for the result, and
 * stores it. It then reloads the session's groups and writes them under "item_impression" in the
 * given JSON object. reportImpression drains a single recorder straight to the database.
 */
package com.ss.android.sdk.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AbsDBHelper;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.sdk.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理feed等涉及到statistics统计的动作
 */

public class ImpressionHelper implements WeakHandler.HandlerCallback, ImpressionRecorder.ImpressionChangeListener {

    /**
     * No-op tracker returned when impressions are disabled for a type and key, so callers still
     * get a non-null ItemListenable; reportImpression ignores it because it is not an
     * ImpressionRecorder.
     */
    static class EmptyImpressionTracker implements ItemListenable {
        @Override
        public void addItemListener(ImpressionItem item) {

        }

        @Override
        public void removeItemListener(ImpressionItem item) {

        }

        @Override
        public void addContainerListener(ItemContainer container) {

        }

        @Override
        public void removeContainerListener(ItemContainer container) {

        }
    }

    /**
     * 打包impression时, 用于自定义每组impression数据的组装
     */
    public interface ImpressionPacker {
        /**
         * 添加impression信息到一个对象
         */
        void addImpressionInfo(JSONObject obj, ImpressionGroup group);

        /**
         * put key value 到一个对象中
         */
        void putField(JSONObject jsonObj, String key, Object val);

        /**
         * 额外添加一些参数
         */
        abstract void addImpressionExtra(JSONObject obj, ImpressionGroup group);
    }


    /**
     * Message codes handled in handleMsg: a one-shot collect-and-clear requested by
     * appendImpressions, and the delayed pack check scheduled by onImpressionChanged.
     */
    private static final int MSG_FLUSH_IMPRESSIONS = 100;
    private static final int MSG_IMPRESSION_CHANGED = MSG_FLUSH_IMPRESSIONS + 1;

    /**
     * 两次impression打包之间的最小间隔
     */
    private static final long IMPRESSION_PACK_INTERVAL = 25000;
    /**
     * 等待异步的打包操作的最大时间
     */
    private static final long IMPRESSION_PACK_WAIT_MAX = 8000;

    /**
     * Created lazily inside the class-locked getInstance.
     */
    private static ImpressionHelper instance;

    /**
     * Recorders keyed by key name; calling createTracker again with the same name replaces the
     * earlier recorder here. Entries whose key starts with "subject_" are removed when collected
     * with clearing.
     */
    private HashMap<String, ImpressionRecorder> trackers;
    private AtomicLong currentSession;
    /**
     * Set to 1 when appendImpressions posts a flush and back to 0 in handleMsg. It also serves as
     * the monitor that appendImpressions waits on and handleMsg notifies.
     */
    private final AtomicInteger packState;
    /**
     * Wall-clock millis of the last pack, compared against IMPRESSION_PACK_INTERVAL; it starts at
     * 0, so the first check is always due.
     */
    private long lastPackTime;
    /**
     * Result handed from the main thread to the waiting appendImpressions call; the reader sets it
     * back to null, so each result is consumed once.
     */
    private volatile List<ImpressionGroup> packedImpressions;
    /**
     * Stops repeated change events from rescheduling the delayed check; it is reset to false only
     * when a pack actually runs.
     */
    private boolean packScheduled;
    /**
     * Optional hook that builds each packed JSON object; when it is null, appendImpressions puts
     * the fields directly.
     */
    private ImpressionPacker packCallback;
    private EmptyImpressionTracker emptyTracker;

    private final Handler handler;

    private ImpressionHelper() {
        trackers = new HashMap<>();
        currentSession = new AtomicLong();
        packScheduled = false;
        packState = new AtomicInteger();
        handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static synchronized ImpressionHelper getInstance() {
        if (instance == null) {
            instance = new ImpressionHelper();
        }
        return instance;
    }

    /**
     * Appends one group per recorder that has a non-empty key and at least one collected
     * impression, stamping each group with sessionId. With clear true, each recorder's stats are
     * dropped after reading, and "subject_" recorders are unregistered even when they had nothing
     * to report.
     */
    private void collectImpressions(long sessionId, List<ImpressionGroup> collector, boolean clear) {
        if (trackers.isEmpty()) {
            return;
        }

        HashMap.Entry<String, ImpressionRecorder> entry;
        ImpressionRecorder tracker;
        for (Iterator<HashMap.Entry<String, ImpressionRecorder>> iter = trackers.entrySet().iterator(); iter.hasNext(); ) {
            entry = iter.next();
            tracker = entry.getValue();
            if (tracker == null) {
                continue;
            }

            String key = tracker.key;
            if (StringUtils.isEmpty(key)) {
                continue;
            }

            JSONArray employedImpressions = tracker.collectImpressions(clear);
            // Remove subject trackers once their impressions are cleared
            if (clear && key.startsWith("subject_")) {
                iter.remove();
            }

            if (employedImpressions == null || employedImpressions.length() <= 0) {
                continue;
            }

            ImpressionGroup group = new ImpressionGroup();
            group.key = key;
            group.listType = tracker.type;
            group.sessionId = sessionId;
            group.impressions = employedImpressions;
            collector.add(group);
        }
    }

    /**
     * Takes a snapshot without clearing, so recorders keep their stats and the same impressions
     * can be collected again later. Any exception from the database helper is swallowed.
     */
    private void flushImpressions(long sessionId) {
        List<ImpressionGroup> groups = new ArrayList<>();
        collectImpressions(sessionId, groups, false);

        if (!groups.isEmpty()) {
            try {
                AbsDBHelper dbHelper = AppConfig.getInstance().getDbHelper((ItemType) null);
                if (dbHelper != null) {
                    dbHelper.insertImpressions(groups);
                }
            } catch (Exception exception) {
                // Ignore
            }
        }
    }

    /**
     * If the config lookup throws, tracking is treated as enabled.
     */
    private boolean isTrackerEnabled(int type, String keyName) {
        try {
            return AppConfig.getInstance().isImpressionEnabled(type, keyName);
        } catch (Exception exception) {
            return true;
        }
    }

    /**
     * Lazily creates one no-op instance and reuses it for every disabled tracker.
     */
    private ItemListenable getEmptyTracker() {
        if (emptyTracker == null) {
            emptyTracker = new EmptyImpressionTracker();
        }
        return emptyTracker;
    }

    /**
     * Returns the shared no-op tracker when config disables this type and key; otherwise it
     * returns a new recorder registered under keyName.
     */
    public ItemListenable createTracker(int type, String keyName) {
        if (!isTrackerEnabled(type, keyName)) {
            return getEmptyTracker();
        }
        // Registered so flush and pack collect it; this helper listens for its changes.
        ImpressionRecorder recorder = new ImpressionRecorder(type, keyName, this);
        trackers.put(keyName, recorder);
        return recorder;
    }

    /**
     * Session read by packIfDue and reportImpression; packIfDue does nothing until the session is
     * positive.
     */
    public void setCurrentSession(long session) {
        currentSession.set(session);
    }

    /**
     * Blocks the calling thread. If no flush is already requested, it posts MSG_FLUSH_IMPRESSIONS
     * with the session, then waits up to IMPRESSION_PACK_WAIT_MAX for handleMsg to publish the
     * cleared groups. Those groups are inserted, the database then loads this session's groups
     * into the same list, and each group with impressions becomes one object in the
     * item_impression array. Returns at once if jsonObj or dbHelper is null.
     */
    public void appendImpressions(long session, String impressionSession, JSONObject jsonObj, AbsDBHelper dbHelper) {
        if (jsonObj == null
                || dbHelper == null) {
            return;
        }

        JSONArray impressionsInfo = new JSONArray();
        final long startTime = System.currentTimeMillis();
        List<ImpressionGroup> impressions;
        // The check, the post and the wait share one monitor, so the notify in handleMsg cannot
        // slip in before the wait starts. On a timeout, packedImpressions is usually still null
        // and only stored groups are used.
        synchronized (packState) {
            if (packState.compareAndSet(0, 1)) {
                Message message = handler.obtainMessage(MSG_FLUSH_IMPRESSIONS);
                // Boxed to Long; handleMsg treats a non-Long or non-positive value as having no
                // session.
                message.obj = session;
                handler.sendMessage(message);
            }
            try {
                packState.wait(IMPRESSION_PACK_WAIT_MAX);
            } catch (Exception e) {
            }
            impressions = packedImpressions;
            packedImpressions = null;
        }
        final long endTime = System.currentTimeMillis();
        if (Logger.debug()) {
            Logger.d("ImpressionHelper", "wait for pack impression take " + (endTime - startTime) + " ms");
        }
        if (impressions != null && !impressions.isEmpty()) {
            dbHelper.insertImpressions(impressions);
        }
        // loadImpressions is always given a non-null list.
        if (impressions == null) {
            impressions = new ArrayList<>();
        }
        dbHelper.loadImpressions(session, impressions);

        if (impressions != null && !impressions.isEmpty()) {
            try {
                JSONObject obj;

                for (ImpressionGroup group : impressions) {
                    if (!group.hasImpressions()) {
                        continue;
                    }

                    obj = new JSONObject();
                    // With a packer, every field goes through putField, and the packer can add
                    // info before and extras after the standard fields; without one, the same
                    // fields are put directly.
                    if (packCallback != null) {
                        packCallback.addImpressionInfo(obj, group);
                        packCallback.putField(obj, "key_name", group.key);
                        packCallback.putField(obj, "list_type", group.listType);
                        packCallback.putField(obj, "impression", group.impressions);
                        // session_id is added only for a non-empty impressionSession.
                        if (!StringUtils.isEmpty(impressionSession)) {
                            packCallback.putField(obj, "session_id", impressionSession);
                        }
                        packCallback.addImpressionExtra(obj, group);
                    } else {
                        obj.put("key_name", group.key);
                        obj.put("list_type", group.listType);
                        obj.put("impression", group.impressions);
                        if (!StringUtils.isEmpty(impressionSession)) {
                            obj.put("session_id", impressionSession);
                        }
                    }
                    impressionsInfo.put(obj);
                }

                Logger.d("ImpressionHelper", "batchImpression: " + impressionsInfo.toString());
            } catch (Exception e) {
                Logger.w("ImpressionHelper", "batch impression exception: " + e);
            }
        }
        // An empty array leaves jsonObj without an item_impression field.
        if (impressionsInfo.length() > 0) {
            try {
                jsonObj.put("item_impression", impressionsInfo);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Drains one recorder immediately and stores its impressions as a single group under the given
     * key and the current session, outside the pack schedule. Trackers that are not an
     * ImpressionRecorder, such as the no-op tracker, are ignored. The recorder is drained before
     * the database helper is checked for null.
     */
    public void reportImpression(ItemListenable impressionTracker, String key) {
        if (impressionTracker == null || StringUtils.isEmpty(key)) {
            return;
        }

        ImpressionRecorder tracker = impressionTracker instanceof ImpressionRecorder ? (ImpressionRecorder) impressionTracker : null;
        if (tracker == null) {
            return;
        }

        int listType = tracker.type;
        AbsDBHelper dbHelper = AppConfig.getInstance().getDbHelper((ItemType) null);
        JSONArray employedImpressions = tracker.drainImpressions();
        if (employedImpressions != null && dbHelper != null && employedImpressions.length() > 0) {
            ImpressionGroup group = new ImpressionGroup();
            group.key = key;
            group.listType = listType;
            group.impressions = employedImpressions;
            group.sessionId = getCurrentSession();

            List<ImpressionGroup> groups = new ArrayList<>();
            groups.add(group);
            dbHelper.insertImpressions(groups);
            if (Logger.debug()) {
                Logger.d("ImpressionHelper", listType + " " + key + " impression " + employedImpressions.toString());
            }
        }
    }

    /**
     * Schedules at most one delayed check, 25 seconds out, however many changes arrive before it
     * runs.
     */
    @Override
    public void onImpressionChanged(boolean isFirstItem) {
        if (!packScheduled) {
            if (!handler.hasMessages(MSG_IMPRESSION_CHANGED)) {
                handler.sendEmptyMessageDelayed(MSG_IMPRESSION_CHANGED, IMPRESSION_PACK_INTERVAL);
            }
            packScheduled = true;
        }
    }

    public long getCurrentSession() {
        return currentSession.get();
    }

    /**
     * 距离上次打包超过间隔时, 将当前session的impression写入数据库
     */
    public void packIfDue() {
        final long session = currentSession.get();
        // No pack happens until a positive session has been set.
        if (session <= 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Example: with lastPackTime at 100000 ms, a call at 120000 skips and a call at 125000
        // packs; a skipped call leaves packScheduled true.
        if (currentTime - lastPackTime >= IMPRESSION_PACK_INTERVAL) {
            // Any pending check is dropped because this pack covers it.
            handler.removeMessages(MSG_IMPRESSION_CHANGED);
            lastPackTime = currentTime;
            flushImpressions(session);
            packScheduled = false;
        }
    }

    /**
     * Runs on the main looper. For a flush with a positive session, it collects and clears every
     * recorder, hands the groups to the waiting appendImpressions, resets packState and restarts
     * the pack interval. Without a valid session, it only resets packState and wakes the waiter,
     * which then finds no new groups.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_FLUSH_IMPRESSIONS:
                final long session = msg.obj instanceof Long ? (Long) msg.obj : 0;
                if (session > 0) {
                    ArrayList<ImpressionGroup> groups = new ArrayList<ImpressionGroup>();
                    collectImpressions(session, groups, true);
                    synchronized (packState) {
                        // Publishing, resetting and notifying happen under the monitor, so the
                        // woken waiter reads this list.
                        packedImpressions = groups;
                        packState.set(0);
                        packState.notify();
                    }
                    handler.removeMessages(MSG_IMPRESSION_CHANGED);
                    lastPackTime = System.currentTimeMillis();
                    packScheduled = false;
                } else {
                    synchronized (packState) {
                        packState.set(0);
                        packState.notify();
                    }
                }
                break;
            case MSG_IMPRESSION_CHANGED:
                packIfDue();
                break;
            default:
                break;
        }
    }
}
