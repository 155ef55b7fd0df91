/*
 * Sends the pending item actions from a worker thread and stops once the server has answered them.
 * The worker reads the pending actions grouped by action code from the db helper. For each code
 * that has a name, it posts to the main-looper handler, which counts the batch in waiting and
 * starts an ActionThread. Each answer returns as message 1033 with an ActionDataBatch: the handler
 * records its actions through the db helper and decrements waiting. Because waiting changes only
 * on the main looper, its updates never interleave. The static sent flag makes later starts in the
 * same process stop at once until reset is called.
 */
package com.ss.android.newmedia;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.app.ActionData;
import com.ss.android.sdk.app.ActionDataBatch;
import com.ss.android.sdk.app.ActionThread;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends, once per app run, the item actions (digg, bury, repin...) the server has not accepted
 * yet, one batch per action. Accepted ones are no longer pending; the service stops when all
 * batches have answered.
 */
public class BatchActionService extends Service {
    /**
     * Static, so it outlives the service instance and lasts for the whole process.
     */
    private static boolean sent = false;
    private int waiting = 0;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1033 && msg.obj instanceof ActionDataBatch) {
                AbsDBHelper dbHelper = AppConfig.getInstance().getDbHelper((ItemType) null);
                for (ActionData data : ((ActionDataBatch) msg.obj).actions) {
                    int code = SpipeDataManager.getActionCode(data.key);
                    // An action is recorded only when a db helper exists, its key maps to a
                    // positive code, and it carries a group item.
                    if (dbHelper != null && code > 0 && data.groupItem != null) {
                        dbHelper.onItemActionUpdated(code, data.createdAt, data.groupItem, data.actionCount == 1005);
                    }
                }
                // Using <= 0 keeps an extra answer from leaving the service running.
                if (--waiting <= 0) {
                    stopSelf();
                }
            }
        }
    };

    /**
     * Lets the next app run send the pending actions again.
     */
    public static void reset() {
        sent = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sent) {
            stopSelf();
            // A repeated start in the same process sends nothing and is not restarted by the
            // system.
            return START_NOT_STICKY;
        }
        sent = true;
        new Thread("BatchAction") {
            @Override
            public void run() {
                AbsDBHelper dbHelper = AppConfig.getInstance().getDbHelper((ItemType) null);
                // Without a db helper the map is empty, so only the final stop check is posted.
                Map<Integer, List<MediaItem>> pending = dbHelper != null ? dbHelper.queryPendingActions()
                        : new HashMap<Integer, List<MediaItem>>();
                for (final Map.Entry<Integer, List<MediaItem>> entry : pending.entrySet()) {
                    final String name = SpipeDataManager.getActionName(entry.getKey());
                    // Codes without a name are skipped and never counted in waiting.
                    if (name != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waiting++;
                                new ActionThread(BatchActionService.this, handler, name, System.currentTimeMillis(),
                                        entry.getValue(), null).start();
                            }
                        });
                    }
                }
                // with nothing sent the service has no answer to wait for
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted after every start runnable on the same looper, so it runs after
                        // all the increments and stops the service only when no batch was started.
                        if (waiting <= 0) {
                            stopSelf();
                        }
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
