/*
 * Collects timing and network data for one video playback session into a JSON record, then reports
 * it on a background task. A session is opened by initSession, filled in by the mark and put
 * methods and by player info events through onStateChanged, and closed by flushAndReport.
 * flushAndReport hands the record to a ReportTask and clears it. ReportTask may add client, local
 * DNS and server IP addresses before sending the record as the "video_playq" event. The client and
 * DNS addresses are cached in static fields, which ReportTask and FetchDnsTask share across all
 * instances. While a session is open and bit 0x1 of the video statistics flag is set, a
 * connectivity receiver is registered so that the cache is refreshed when the network changes.
 */
package com.ss.android.newmedia.videostats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.BackgroundTask;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatistics {


    /**
     * Record of the open session; it is null between flushAndReport and the next initSession, and
     * while it is null every put, mark and hasField call does nothing or returns false.
     */
    private JSONObject statsJson;
    /**
     * Buffering-start events seen in the session; it is copied into the ReportTask when the
     * session is flushed.
     */
    private int stallCount = 0;
    private boolean isApi17Plus = false;
    /**
     * Set only through setVideoUrl, so it is either null or an HTTP URL; ReportTask uses it to
     * look up the server IP.
     */
    private String videoUrl;
    private AppConfig appConfig = AppConfig.getInstance();
    private Context appContext;
    /**
     * Lets the receiver skip the first connectivity broadcast it gets after registration and react
     * only to later ones.
     */
    private boolean hasConnectivityChanged = false;


    private ConnectivityReceiver connectivityReceiver;


    /**
     * initSession runs before isApi17Plus is set, which is harmless because initSession does not
     * read that flag.
     */
    public VideoStatistics(Context context, String sessId) {
        appContext = context.getApplicationContext();
        initSession(sessId);
        isApi17Plus = Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Stores k and v in the nested "ex" object and creates that object on first use; if "ex"
     * already holds a value that is not an object, getJSONObject throws and nothing is added.
     */
    public static void addExtra(JSONObject json, String k, Object v) {
        if (json == null || StringUtils.isEmpty(k))
            return;
        try {
            JSONObject ex = null;
            if (json.has("ex"))
                ex = json.getJSONObject("ex");
            if (ex == null) {
                ex = new JSONObject();
                json.put("ex", ex);
            }
            ex.put(k, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addExtra, but one level deeper: json.ex[k][k2] = v2; for example, ReportTask uses it
     * to build ex.error.DNS_ERR.
     */
    public static void addNestedExtra(JSONObject json, String k, String k2, Object v2) {
        if (json == null || StringUtils.isEmpty(k) || StringUtils.isEmpty(k2))
            return;
        try {
            JSONObject ex = null;
            if (json.has("ex"))
                ex = json.getJSONObject("ex");
            if (ex == null) {
                ex = new JSONObject();
                json.put("ex", ex);
            }
            JSONObject obj = null;
            if (ex.has(k))
                obj = ex.getJSONObject(k);
            if (obj == null) {
                obj = new JSONObject();
                ex.put(k, obj);
            }
            obj.put(k2, v2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void markPlayTime() {
        markTime("pt");
    }

    public void markTime(String f) {
        putTime(f, System.currentTimeMillis());
    }

    /**
     * Below API 17 onStateChanged never marks the video start, so player readiness stands in as
     * the start time there.
     */
    public void markReady() {
        if (!isApi17Plus)
            markVideoStart();
    }

    public void markNetworkError() {
        addExtra(statsJson, "network_error", "timeout");
    }

    /**
     * Closes the session after stamping "lt" or "et" and reports it at once; this method is not
     * reversible, because flushAndReport clears the record.
     */
    public void markPhase(boolean isLive) {
        markTime(isLive ? "lt" : "et");

        // The stall count is written as "bc" only when the video started and ended normally; for
        // example, three buffering starts give bc = 3.
        if (hasField("vt") && hasField("et") && stallCount > 0) {
            putTime("bc", stallCount);
        }

        flushAndReport();
    }

    /**
     * Negative values are dropped, so this can also store non-negative counts such as "bc", but a
     * stall count of -1 is never written.
     */
    public void putTime(String k, long t) {
        if (!StringUtils.isEmpty(k) && t >= 0 && statsJson != null) {
            try {
                statsJson.put(k, t);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void putString(String k, String v) {
        if (!StringUtils.isEmpty(k) && v != null && statsJson != null) {
            try {
                statsJson.put(k, v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the current session as ended with "lt", then opens a new one for the retry and
     * stores the old session's "pt" as ex.retry_pt (0 when it was missing).
     */
    public void restart(String sessId, String videoUrl) {
        long lastPt = 0;
        if (statsJson != null) {
            lastPt = statsJson.optLong("pt");
        }
        markTime("lt");
        flushAndReport();

        // Because initSession does not reset this counter, the new session starts at -1; the first
        // buffering-start event after a retry therefore brings it to 0 and is not counted.
        stallCount = -1;
        statsJson = null;
        hasConnectivityChanged = false;
        initSession(sessId);
        setVideoUrl(videoUrl);
        markPlayTime();
        if (statsJson != null) {
            addExtra(statsJson, "retry_pt", lastPt);
        }
    }


    /**
     * On normal exit, "et" is stamped if the video started; otherwise "lt" is stamped unless it is
     * already present. On error, no time is stamped, but the record is still reported.
     */
    public void endSession(boolean error) {
        if (!error) {
            if (hasField("vt"))
                markTime("et");
            else if (!hasField("lt")) {
                markTime("lt");
            }
        }
        flushAndReport();
    }

    /**
     * Unregisters the receiver first, so no DNS refresh starts after the session ends; a second
     * call while statsJson is null only unregisters.
     */
    public void flushAndReport() {
        unregisterConnectivityReceiver();
        if (statsJson != null) {
            ReportTask task = new ReportTask(appContext, statsJson, videoUrl, stallCount);
            task.start();
            // The task now owns the JSON object; clearing the fields makes later puts do nothing
            // until initSession opens a new record.
            statsJson = null;
            stallCount = 0;
            videoUrl = null;
        }
    }

    /**
     * Replaces any open record without reporting it, records the session id and the current
     * network type and subtype, and registers the connectivity receiver when the flag allows it.
     */
    public void initSession(String sessId) {
        statsJson = new JSONObject();
        putString("sv", "1.0");

        putString("v", sessId);
        putString("n", NetworkUtils.getNetworkAccessType(appContext));
        putString("m", NetworkUtils.getNetworkSubtype(appContext));
        registerConnectivityReceiver();
    }

    /**
     * The extra argument is not read; only the state codes handled below change anything.
     */
    public void onStateChanged(int state, int extra) {
        /* MediaPlayer.MEDIA_INFO_BUFFERING_START */
        if (state == 701) {
            stallCount++;
        }
        /* MediaPlayer.MEDIA_INFO_BUFFERING_END */
        else if (state == 702) {
            // Only the first buffering end before a start time exists counts as the video start;
            // later ones leave "vt" alone.
            if (isApi17Plus && !hasField("vt"))
                markVideoStart();
        }
        /* MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START */
        else if (isApi17Plus && state == 3) {
            markVideoStart();
        }
    }

    /**
     * Removing "lt" keeps the record from holding both the no-start marker and a start time, and
     * so keeps ReportTask from treating a started session as dirty because of "lt".
     */
    public void markVideoStart() {
        if (hasField("lt")) {
            removeKey("lt");
        }
        markTime("vt");
    }

    private void removeKey(String f) {
        if (StringUtils.isEmpty(f))
            return;

        if (statsJson != null) {
            try {
                statsJson.remove(f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for an empty key or when no session is open.
     */
    public boolean hasField(String f) {
        return statsJson != null && !StringUtils.isEmpty(f) && statsJson.has(f);
    }

    /**
     * Any URL that is not HTTP is ignored, so both the field and the "vu" key stay unset.
     */
    public void setVideoUrl(String videoUrl) {
        if (UrlUtils.isHttpUrl(videoUrl) && statsJson != null) {
            this.videoUrl = videoUrl;
            putString("vu", videoUrl);
        }
    }

    /**
     * Shared by all instances and written from background tasks; ReportTask fetches again only
     * while localDnsIp is empty.
     */
    private static String clientIp;
    private static String localDnsIp;

    /**
     * @param info 0 - clientIP, 1 - localDNSIP, 2 - error
     */
    public static void fetchDnsInfo(String[] info) {
        // Tries the JSON lookup service first and falls back to scraping a diagnostic page only if
        // it leaves either address empty.
        if (info == null || info.length < 3)
            return;

        fetchLocalDnsInfo(info);
        // The fallback follows two nested iframe links, taking the text between the first pair of
        // quotes after each "<iframe", and then reads addresses from the third page.
        if (TextUtils.isEmpty(info[0]) || TextUtils.isEmpty(info[1])) {
            try {
                String body = NetworkUtils.executeGet(204800, "http://tools.fastweb.com.cn/Index/Diag", false, false);
                if (StringUtils.isEmpty(body)) {
                    return;
                }
                int startIndex, endIndex;
                startIndex = body.indexOf("<iframe");
                startIndex = body.indexOf("\"",  startIndex);
                endIndex = body.indexOf("\"", startIndex + 1);
                String nextUrl = body.substring(startIndex + 1, endIndex);
                if (!UrlUtils.isHttpUrl(nextUrl)) {
                    return;
                }

                body = NetworkUtils.executeGet(204800, nextUrl, false, false);
                if (StringUtils.isEmpty(body)) {
                    return;
                }

                startIndex = body.indexOf("<iframe");
                startIndex = body.indexOf("\"", startIndex);
                endIndex = body.indexOf("\"", startIndex + 1);
                nextUrl = body.substring(startIndex + 1, endIndex);
                if (!UrlUtils.isHttpUrl(nextUrl)) {
                    return;
                }

                body = NetworkUtils.executeGet(204800, nextUrl, false, false);
                if (StringUtils.isEmpty(body)) {
                    return;
                }

                // The first IPv4 address found is taken as the client IP and the second as the
                // local DNS IP; any that is missing stays as it was.
                Matcher m = matchIpAddress(body);
                if (m != null) {
                    if (m.find()) {
                        info[0] = m.group();
                    }
                    if (m.find()) {
                        info[1] = m.group();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("VideoStatistics", "error fetch DNSIP : " + e.toString());
                // Any failure, including a missing quote that makes substring throw, ends the
                // fallback; info[2] is set only when AppLog maps the exception to a positive code.
                int errCode = AppLog.getErrorCode(e, null);
                if (errCode > 0) {
                    info[2] = "ERR:" + errCode;
                }
            }
        }
    }

    /**
     * Fills info[0] and info[1] from the JSON fields; optString yields empty strings for missing
     * keys, and every error is ignored so that fetchDnsInfo can try its fallback.
     */
    private static void fetchLocalDnsInfo(String[] info) {
        if (info == null || info.length < 2)
            return;
        try {
            String body = NetworkUtils.executeGet(204800, "http://trace-ldns.ksyun.com/getlocaldns", false, false);
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                if (json != null) {
                    info[0] = json.optString("ClientIP");
                    info[1] = json.optString("LocalDnsIP");
                }
            }
        } catch (Exception e) {}
    }

    /**
     * @param url The url of the video being played
     * @param info The array to store query info: 0 - SI, 1 - redirect location (or the url itself), 2 - error
     */
    private static void fetchServerIp(String url, String[] info) {
        // Non-HTTP URLs leave info untouched. On success info[2] is left unset, because errorCode
        // ends as -1.
        if (UrlUtils.isHttpUrl(url)) {
            String si = "";
            int errorCode = -1;
            String loc = url;
            try {
                URL url2 = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
                // Redirects are not followed, so the GET branch can read the Location header that
                // names the redirect target.
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(5000);

                // With bit 0x4 of the flag set and a matching host, a HEAD request is sent and the
                // IP is taken from a response header; loc is then reset so info[1] still holds the
                // original URL.
                if ((AppConfig.getInstance().getVideoStatisticsFlag() & 4) > 0 && url.contains("video.cdn.example")) {
                    Logger.d("VideoStatistics", "Get SI by HEAD");
                    conn.setRequestMethod("HEAD");
                    conn.connect();
                    loc = conn.getHeaderField("Fw-Via");
                    if (!StringUtils.isEmpty(loc)) {
                        Matcher m = matchIpAddress(loc);
                        if (m != null && m.find()) {
                            si = m.group();
                        }
                    }
                    loc = url;
                } else {
                    Logger.d("VideoStatistics", "Get SI by GET");
                    conn.setRequestMethod("GET");
                    conn.connect();
                    // loc becomes the redirect target, which is null when there is no redirect; in
                    // that case matchIpAddress returns null and si stays empty.
                    loc = conn.getHeaderField("location");
                    Matcher m = matchIpAddress(loc);
                    if (m != null && m.find()) {
                        si = m.group();
                    }
                }
                conn.disconnect();
                errorCode = -1;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                errorCode = AppLog.getErrorCode(e, null);
            } catch (ProtocolException e) {
                e.printStackTrace();
                errorCode = AppLog.getErrorCode(e, null);
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = AppLog.getErrorCode(e, null);
            }
            // Assigned even after an exception, so si is empty and loc still holds its last value.
            info[0] = si;
            info[1] = loc;
            if (errorCode > 0) {
                info[2] = "ERR:" + errorCode;
            }
        }
    }

    private static Matcher matchIpAddress(String text) {
        final String regex = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
        Matcher m = null;
        if (!StringUtils.isEmpty(text)) {
            Pattern p = Pattern.compile(regex);
            if (p != null) {
                m = p.matcher(text);
            }
        }
        return m;
    }

    /**
     * Logs one key:value line per entry; if reading any entry throws, nothing is logged.
     */
    private static void logStatistics(JSONObject stat) {
        if (stat != null) {
            Iterator<String>iterator = stat.keys();
            StringBuffer sb = new StringBuffer();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key != null) {
                        sb.append(key).append(':').append(String.valueOf(stat.get(key))).append("\n");
                    }
                }
            } catch (Exception e) {
                sb = null;
            }
            if (sb != null) {
                Logger.d("VideoStatistics", "video statistics: \n" + sb.toString());
            }
        }
    }

    /**
     * The first broadcast after registration only sets the flag; each later connectivity change
     * starts a FetchDnsTask that refreshes the shared address cache.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (hasConnectivityChanged)
                    new FetchDnsTask().start();
            }
            hasConnectivityChanged = true;
        }

    }

    private void registerConnectivityReceiver() {
        Logger.d("VideoStatistics", "registerConnectivityReceiver");
        // Registers only when bit 0x1 of the video statistics flag is set, reusing any receiver
        // object that already exists.
        boolean needFetchDnsSi = (appConfig.getVideoStatisticsFlag() & 0x1) > 0;
        if (needFetchDnsSi) {
            if (connectivityReceiver == null)
                connectivityReceiver = new ConnectivityReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    /**
     * Nulling the field makes repeated calls safe, since unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private void unregisterConnectivityReceiver() {
        Logger.d("VideoStatistics", "unregisterConnectivityReceiver");
        if (connectivityReceiver != null) {
            appContext.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * Overwrites both cached addresses unconditionally, even with empty strings if the lookups
     * fail.
     */
    public static class FetchDnsTask extends BackgroundTask {

        @Override
        public void run() {
            Logger.d("VideoStatistics", "parse new DNSIP");
            String info[] = new String[3];
            fetchDnsInfo(info);
            clientIp = info[0];
            localDnsIp = info[1];
        }
    }


    /**
     * Enriches and sends one finished session record on a background thread, working from copies
     * of the session's URL and stall count that the parent object has already cleared.
     */
    public static class ReportTask extends BackgroundTask {
        private JSONObject json;
        private Context context;
        private String videoUrl;
        private int stallCount;

        public ReportTask(Context context, JSONObject json, String videoUrl, int stallCount) {
            this.context = context;
            this.json = json;
            this.videoUrl = videoUrl;
            this.stallCount = stallCount;
        }

        private boolean hasField(String f) {
            return json != null && !StringUtils.isEmpty(f) && json.has(f);
        }

        @Override
        public void run() {
            boolean needFetchDnsSi = (AppConfig.getInstance().getVideoStatisticsFlag() & 0x1) > 0;
            // A session counts as dirty if it stalled or ended before the video start was marked;
            // only dirty sessions trigger network lookups.
            boolean isDirty = (stallCount > 0 || hasField("lt"));

            String info[] = new String[3];
            // The DNS lookup runs only when the cache is empty, so one fetch serves later reports
            // until FetchDnsTask replaces the cache.
            if (needFetchDnsSi && isDirty && TextUtils.isEmpty(localDnsIp)) {
                Logger.d("VideoStatistics", "fetchDNSIP");
                fetchDnsInfo(info);
                clientIp = info[0];
                localDnsIp = info[1];
                try {
                    if (json != null && !StringUtils.isEmpty(info[2])) {
                        addNestedExtra(json, "error", "DNS_ERR", info[2]);
                    }
                } catch (Exception e) {
                    Logger.e("VideoStatistics", "error when fetch DNSIP : " + e.toString());
                }
            }
            // Cached addresses are attached to every report, whether or not this run fetched them.
            try {
                if (json != null && !StringUtils.isEmpty(clientIp)) {
                    json.put("ip", clientIp);
                }
                if (json != null && !StringUtils.isEmpty(localDnsIp)) {
                    json.put("dns", localDnsIp);
                }
            } catch (Exception e) {}

            try {
                // Server IP lookup is switched on separately by bit 0x2 of the flag.
                needFetchDnsSi = (AppConfig.getInstance().getVideoStatisticsFlag() & 0x2) > 0;
                isDirty = (stallCount > 0 || hasField("lt"));
                if (needFetchDnsSi && isDirty) {
                    Logger.d("VideoStatistics", "fetch ServerIP");
                    String[] serverInfo = new String[3];
                    fetchServerIp(videoUrl, serverInfo);
                    if (json != null && !StringUtils.isEmpty(serverInfo[0])) {
                        json.put("si", serverInfo[0]);
                    }
                    if (json != null && !StringUtils.isEmpty(serverInfo[1])) {
                        // Replaces the reported "vu" with the redirect target, or with the
                        // original URL on the HEAD path.
                        json.put("vu", serverInfo[1]);
                    }
                    if (json != null && !StringUtils.isEmpty(serverInfo[2])) {
                        addNestedExtra(json, "error", "SIP_ERR", serverInfo[2]);
                    }
                }
            } catch (Exception e) {}
            logStatistics(json);

            // Sent even when every lookup failed, so the timing data is always reported.
            if (json != null)
                AppLog.sendEvent(context, "video_playq", json);
        }
    }
}
