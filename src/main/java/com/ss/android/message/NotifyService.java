/*
 * Keeps one socket to the push server for the apps registered with it, and routes the server's
 * messages back to them. onCreate loads the stored app records, builds one observer per setting
 * key, registers the setting receiver and wires the heartbeat and schedule listeners. Start
 * intents, triggers and setting changes all end in checkState, which opens the connection when
 * push is allowed and apps exist, and closes it otherwise. The connection thread sends one
 * registration frame per app, then posts every received frame to the main thread, where deliver
 * hands it to the app it names. pushSocket, guarded by the service monitor, is the only connection
 * state.
 */
package com.ss.android.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.message.push.core.PushListenerHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.msgpack.MessagePack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own push service. Apps bind it and register themselves (NotifyServiceStub); the
 * records are kept across restarts. Push settings live in MultiProcessSharedProvider; a changed
 * setting is announced with ACTION_SETTING_CHANGED and reaches the observer of its key. When push
 * is no longer allowed and the settings say so, the service stops itself. Heartbeat and schedule
 * intents (PushIntents) make it check its state again. Each start intent goes to WakeUpManager,
 * which wakes the partner apps the server names and counts the wake-ups partners send here.
 */
public class NotifyService extends Service {
    public static final String ACTION_SETTING_CHANGED = "com.ss.android.message.SETTING_CHANGED";
    public static final String KEY_ALLOW_NETWORK = "allow_network";
    public static final String KEY_NOTIFY_ENABLE = "notify_enable";
    public static final String KEY_ALLOW_PUSH_SERVICE = "allow_push_service";
    public static final String KEY_HTTP_MONITOR_PORT = "http_monitor_port";
    public static final String KEY_SHUT_PUSH_ON_STOP_SERVICE = "shut_push_on_stop_service";
    public static final String KEY_UNINSTALL_QUESTION_URL = "uninstall_question_url";
    public static final String KEY_LOCATION = "loc";
    public static final String KEY_SSID = "ssid";
    private static final String TAG = "PushService";
    static final String PUSH_HOST = "push.example";
    static final int PUSH_PORT = 9000;

    /**
     * Set in onCreate and cleared in onDestroy; it reflects only the instance in this process.
     */
    private static volatile boolean running = false;

    class PushAppRecord {
        long appId;
        int versionCode;
        String versionName;
        String channel;
        String packageName;
        String appName;
        String deviceId;
    }

    /**
     * Keyed by app id, so one record per id; persisted as JSON under push_apps.
     */
    final Map<Long, PushAppRecord> appRecords = new HashMap<Long, PushAppRecord>();
    PushScheduler settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled once in onCreate; the setting receiver looks observers up here by key.
     */
    private final Map<String, ContentObserver> observers = new HashMap<String, ContentObserver>();
    private final PushListenerHost heartbeatHost = new PushListenerHost();
    private final PushListenerHost scheduleHost = new PushListenerHost();
    /**
     * Non-null while a connection is open or being opened; assigned and cleared only under the
     * service lock.
     */
    private volatile Socket pushSocket;
    private final BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A key without an observer, or a missing extra, is ignored.
            ContentObserver observer = observers.get(intent.getStringExtra("key"));
            if (observer != null) {
                observer.dispatchChange(false);
            }
        }
    };

    public static boolean isServiceRunning() {
        return running;
    }

    /**
     * Tells a running NotifyService that a push setting changed.
     */
    public static void notifySettingChanged(Context context, String key) {
        // Only a running service has the receiver registered, so a broadcast sent while it is
        // stopped has no effect.
        Intent intent = new Intent(ACTION_SETTING_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        settings = PushScheduler.getInstance();
        // Reuses the shared scheduler when one exists; otherwise this service creates it and
        // publishes it.
        if (settings == null) {
            settings = new PushScheduler(null);
            PushScheduler.setInstance(settings);
        }
        settings.tryInit(this);
        loadAppRecords();
        observers.put(KEY_ALLOW_PUSH_SERVICE, new AllowChangeObserver(this, handler));
        observers.put(KEY_NOTIFY_ENABLE, new EnableChangeObserver(this, handler));
        observers.put(KEY_HTTP_MONITOR_PORT, new HttpMonitorChangeObserver(this, handler));
        observers.put(KEY_LOCATION, new LocationChangeObserver(this, handler));
        observers.put(KEY_ALLOW_NETWORK, new NetworkChangeObserver(this, handler));
        observers.put(KEY_SHUT_PUSH_ON_STOP_SERVICE, new ShutPushObserver(this, handler));
        observers.put(KEY_SSID, new SsidChangeObserver(this, handler));
        observers.put(KEY_UNINSTALL_QUESTION_URL, new UninstallUrlObserver(this, handler));
        // Registered after the observers map is filled, so an incoming broadcast always finds its
        // observer.
        registerReceiver(settingReceiver, new IntentFilter(ACTION_SETTING_CHANGED));
        heartbeatHost.addListener(new PushTriggerListenerA(this));
        scheduleHost.addListener(new PushTriggerListenerB(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including one with a null intent, is recorded; the flag is true only for
        // the first start request this instance receives.
        WakeUpManager.getInstance(this).recordWakeUp(intent, startId == 1);
        // A null intent gives a null action and falls through to checkState.
        String action = intent != null ? intent.getAction() : null;
        if ("push_heart_beat".equals(action)) {
            heartbeatHost.trigger();
        } else if ("pull_do_schedule".equals(action)) {
            scheduleHost.trigger();
        } else {
            checkState();
        }
        // After the system kills the service, it is not recreated unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new NotifyServiceStub(this);
    }

    @Override
    public void onDestroy() {
        running = false;
        // Closing the socket makes the connection thread's blocking read fail, which ends that
        // thread.
        disconnect();
        try {
            unregisterReceiver(settingReceiver);
        } catch (Exception e) {
            // not registered
        }
        super.onDestroy();
    }

    private long getSetting(String key, long defaultValue) {
        return MultiProcessSharedProvider.getPreferences(this).getLong(key, defaultValue);
    }

    /**
     * Stops the service when push is not allowed and the settings ask the service to stop then.
     */
    private void checkState() {
        // Missing settings count as allowed. For example, allow_network 1 with notify_enable 0
        // gives false; the connection is closed, and the service stops only when
        // shut_push_on_stop_service is above 0 (default 0).
        boolean allowed = getSetting(KEY_ALLOW_NETWORK, 1) > 0 && getSetting(KEY_NOTIFY_ENABLE, 1) > 0
                && getSetting(KEY_ALLOW_PUSH_SERVICE, 1) > 0;
        Logger.d(TAG, "push allowed " + allowed + ", apps " + appRecords.size());
        if (!allowed) {
            disconnect();
            if (getSetting(KEY_SHUT_PUSH_ON_STOP_SERVICE, 0) > 0) {
                stopSelf();
            }
        } else if (!appRecords.isEmpty()) {
            connect();
        }
    }

    /**
     * Opens the push server connection, if none is open, and registers every app on it. Each frame
     * either way is a msgpack map led by its length (four bytes, little-endian).
     */
    private synchronized void connect() {
        // A connection already open or being opened wins, so repeated checkState calls never start
        // a second thread.
        if (pushSocket != null) {
            return;
        }
        final Socket socket = new Socket();
        // Set before the thread starts, so a concurrent connect sees it and returns.
        pushSocket = socket;
        // A snapshot, so the thread never iterates the live map while the main thread changes it.
        final Map<Long, PushAppRecord> records = new HashMap<Long, PushAppRecord>(appRecords);
        new Thread("PushConnection") {
            @Override
            public void run() {
                try {
                    // Timeout in milliseconds; a failure here lands in the IOException catch and
                    // clears pushSocket.
                    socket.connect(new InetSocketAddress(PUSH_HOST, PUSH_PORT), 15000);
                    OutputStream out = socket.getOutputStream();
                    for (PushAppRecord record : records.values()) {
                        PushUtils.Payload payload = new PushUtils.Payload();
                        payload.values.put("app_id", record.appId);
                        payload.values.put("device_id", record.deviceId);
                        payload.values.put("package", record.packageName);
                        writeFrame(out, payload);
                    }
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The loop ends only by an IOException, such as end of stream or the close
                    // issued by disconnect.
                    while (true) {
                        final PushUtils.Payload payload = readFrame(in);
                        // deliver runs on the main thread, where the live appRecords map is read.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(payload);
                            }
                        });
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "push connection closed: " + e);
                }
                // Cleared only if the field still holds this socket, so a newer connection opened
                // after a disconnect is not wiped out.
                synchronized (NotifyService.this) {
                    if (pushSocket == socket) {
                        pushSocket = null;
                    }
                }
            }
        }.start();
    }

    /**
     * Nulls the field itself, so a later connect can start at once without waiting for the old
     * thread to finish.
     */
    private synchronized void disconnect() {
        if (pushSocket != null) {
            try {
                pushSocket.close();
            } catch (IOException e) {
                PushUtils.logException(e);
            }
            pushSocket = null;
        }
    }

    private static void writeFrame(OutputStream out, PushUtils.Payload payload) throws IOException {
        // The body is packed into a buffer first because its size must be written ahead of it; a
        // 37-byte body goes out as 4 length bytes followed by 37 bytes.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        new PushUtils.PayloadTemplate().writePayload(new MessagePack().createPacker(body), payload, true);
        out.write(PushUtils.intToBytes(body.size(), 4));
        body.writeTo(out);
        out.flush();
    }

    private static PushUtils.Payload readFrame(DataInputStream in) throws IOException {
        byte[] length = new byte[4];
        // readFully blocks until all bytes arrive, and throws EOFException if the stream ends
        // first.
        in.readFully(length);
        // The body buffer is sized from the header, so a 37 in the header reads exactly 37 further
        // bytes.
        byte[] body = new byte[PushUtils.bytesToInt(length)];
        in.readFully(body);
        InputStream stream = new ByteArrayInputStream(body);
        return new PushUtils.PayloadTemplate().readPayload(new MessagePack().createUnpacker(stream), null, true);
    }

    /**
     * Hands a pushed message to the app it is for, as the own channel's action com.ss.android.message.
     */
    private void deliver(PushUtils.Payload payload) {
        Object appId = payload.values.get("app_id");
        Object message = payload.values.get("message");
        // Checking Number instead of one boxed type accepts whichever integer type the unpacker
        // produced.
        PushAppRecord record = appId instanceof Number ? appRecords.get(((Number) appId).longValue()) : null;
        // Frames for unknown app ids, or without a byte-array message, are dropped without notice.
        if (record == null || !(message instanceof byte[])) {
            return;
        }
        Intent intent = new Intent("com.ss.android.message");
        intent.setPackage(record.packageName);
        // The raw bytes are decoded as UTF-8 into the message_obj extra.
        intent.putExtra("message_obj", new String((byte[]) message, StandardCharsets.UTF_8));
        startService(intent);
    }

    private void loadAppRecords() {
        // With nothing stored, the empty default makes the JSONArray constructor throw, and the
        // map stays empty.
        String stored = MultiProcessSharedProvider.getPreferences(this).getString("push_apps", "");
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                PushAppRecord record = new PushAppRecord();
                // Absent fields come back as 0 or an empty string.
                record.appId = json.optLong("app_id");
                record.versionCode = json.optInt("version_code");
                record.versionName = json.optString("version_name");
                record.channel = json.optString("channel");
                record.packageName = json.optString("package");
                record.appName = json.optString("app_name");
                record.deviceId = json.optString("device_id");
                // A later entry with the same app id replaces the earlier one.
                appRecords.put(record.appId, record);
            }
        } catch (Exception e) {
            // nothing stored yet
        }
    }

    /**
     * Rewrites the whole list in the format loadAppRecords reads; if a put throws, the entries
     * added before it are still saved.
     */
    void onAppRecordsChanged() {
        JSONArray array = new JSONArray();
        try {
            for (PushAppRecord record : appRecords.values()) {
                JSONObject json = new JSONObject();
                json.put("app_id", record.appId);
                json.put("version_code", record.versionCode);
                json.put("version_name", record.versionName);
                json.put("channel", record.channel);
                json.put("package", record.packageName);
                json.put("app_name", record.appName);
                json.put("device_id", record.deviceId);
                array.put(json);
            }
        } catch (Exception e) {
            PushUtils.logException(e);
        }
        MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getPreferences(this).edit();
        editor.putString("push_apps", array.toString());
        // apply writes asynchronously and returns at once.
        editor.apply();
    }

    /**
     * This hook and the ones below re-run checkState, so the connection follows the latest
     * settings and app list.
     */
    void onPushAppRegistered() {
        checkState();
    }

    void onAllowChanged() {
        checkState();
    }

    void onEnableChanged() {
        checkState();
    }

    void onAllowNetworkChanged() {
        checkState();
    }

    void onShutPushOnStopServiceChanged() {
        checkState();
    }

    void handleSsidChange() {
        checkState();
    }

    void onPushTriggered() {
        checkState();
    }

    /**
     * This hook and the two below only log the new value and leave the connection as it is.
     */
    void onAllowHttpMonitorChanged() {
        Logger.d(TAG, "http monitor port " + getSetting(KEY_HTTP_MONITOR_PORT, 0));
    }

    void onLocationChanged() {
        Logger.d(TAG, "location " + MultiProcessSharedProvider.getPreferences(this).getString(KEY_LOCATION, ""));
    }

    void onUninstallQuestionUrlChanged() {
        Logger.d(TAG, "uninstall question url "
                + MultiProcessSharedProvider.getPreferences(this).getString(KEY_UNINSTALL_QUESTION_URL, ""));
    }
}
