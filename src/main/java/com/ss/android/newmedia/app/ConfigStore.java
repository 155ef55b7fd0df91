/*
 * Caches JS bridge configs in memory, keyed by host and client id, through a single process-wide
 * instance. find either returns a cached config or starts a background fetch, and the loading set
 * keeps concurrent calls from starting duplicates. The fetch thread makes the network request
 * outside the lock and stores the result under the same monitor that find uses. It then posts the
 * outcome, even a null one, to the main thread for JsBridge.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The JS bridge permissions of page clients, by host and client id. A config not known yet is
 * fetched in the background; the bridges are then told through JsBridge.notifyConfigLoaded.
 */
public class ConfigStore {
    private static final String CONFIG_URL = "https://api.example/client_auth/js_sdk/config/v1/";
    /**
     * Created lazily by getInstance, whose synchronization keeps a single instance across threads.
     */
    private static ConfigStore instance;

    private final Context context;
    private final Map<String, JsConfig> configs = new HashMap<String, JsConfig>();
    /**
     * Keys whose fetch is running; each key is removed when its fetch ends, whether it succeeded
     * or not.
     */
    private final Set<String> loading = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ConfigStore(Context context) {
        // The application context is kept, so the store does not hold on to the caller's activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /**
     * The known config of the client on host; null when it is not known yet, in which case a
     * fetch is started.
     */
    public synchronized JsConfig find(final String host, final String clientId) {
        final String key = JsConfig.buildKey(host, clientId);
        JsConfig config = configs.get(key);
        // An empty host returns null without a fetch; a key already in loading also returns null,
        // so at most one fetch per key runs at a time.
        if (config != null || StringUtils.isEmpty(host) || !loading.add(key)) {
            return config;
        }
        new Thread("JsConfigLoader") {
            @Override
            public void run() {
                final JsConfig loaded = load(host, clientId);
                // Same monitor as the synchronized find, so configs and loading are never changed
                // concurrently.
                synchronized (ConfigStore.this) {
                    loading.remove(key);
                    // A failed load is not cached, so the next find for that key fetches again.
                    if (loaded != null) {
                        configs.put(key, loaded);
                    }
                }
                // Posted to the main looper, so JsBridge is told on the UI thread, and it receives
                // null when the load failed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JsBridge.notifyConfigLoaded(key, loaded, host);
                    }
                });
            }
        }.start();
        return null;
    }

    private JsConfig load(String host, String clientId) {
        try {
            StringBuilder url = new StringBuilder(CONFIG_URL);
            // Both values are URL-encoded; for example, a host "a b" is sent as "a%20b".
            url.append("?client_id=").append(Uri.encode(clientId)).append("&partner_domain=").append(Uri.encode(host));
            UrlUtils.appendCommonParams(url);
            String response = NetworkUtils.executeGet(-1, url.toString());
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                // A response is accepted only when message is "success" and a data object is
                // present; anything else gives null.
                if ("success".equals(json.optString("message")) && data != null) {
                    return JsConfig.fromJson(data);
                }
            }
        } catch (Throwable e) {
            // Failures are logged as UrlUtils error codes, for example 14 for a read timeout, and
            // the method returns null.
            Logger.w("ConfigStore", "load js config failed: " + UrlUtils.getErrorCode(context, e));
        }
        return null;
    }
}
