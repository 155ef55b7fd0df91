/*
 * Keeps the app's advertising state: splash image ads, area rules, bound-app promotions and
 * launcher ads. This state comes from a server response, is stored in the "ss_splash_ad"
 * preferences and is handed to callers on request. init restores the last saved response and the
 * launcher bookkeeping from preferences. fetchSplashAd downloads and parses a fresh response and
 * posts it to a main-looper handler, which swaps in the new AdData, starts image preloading and
 * notifies listeners. The find, poll and next methods return only ads whose time window, frequency
 * limits and cached image allow display. Shown launcher ads and pending launcher intents are
 * written back through handler messages 103 and 104, and every preference write here is serialized
 * on LOCK.
 */
package com.ss.android.newmedia.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.common.ApiThread;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.MessageIdCache;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.api.InstantAdApiThread;
import com.ss.android.newmedia.ad.api.InstantAdCallbacks;
import com.ss.android.newmedia.ad.api.InstantAdResult;
import com.ss.android.newmedia.ad.launcher.DownloadLauncherAd;
import com.ss.android.newmedia.ad.launcher.LauncherAd;
import com.ss.android.newmedia.ad.launcher.OpenUrlLauncherAd;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class AdManager implements WeakHandler.HandlerCallback {
    private static final Object LOCK = new Object();
    /**
     * Bound to the main looper, so handleMsg and everything it calls run on the main thread
     * whichever thread posts the message. That includes applying new data, persisting state and
     * calling the callbacks.
     */
    final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdManager INSTANCE = null;
    private final ListenerList<AdListener> listeners = new ListenerList<AdListener>();
    private final android.graphics.Point screenSize = new android.graphics.Point();
    Context context;
    /**
     * Set by applyAdData when fetched data arrives. tryFetchAd waits an hour from it, and
     * resetFetchTime zeroes it so the next tryFetchAd is not held back by that hour.
     */
    private long lastFetchTime = 0l;
    /**
     * Set when tryFetchAd starts a fetch, so failed fetches are not retried within two minutes.
     */
    private long lastRetryTime = 0l;
    /**
     * True from the moment tryFetchAd starts a fetch until handleMsg receives message 10 or 11.
     * While it is set, tryFetchAd returns at once, so only one fetch runs at a time.
     */
    private boolean fetching = false;
    /**
     * Makes init run its preference loading once per instance.
     */
    private boolean initialized = false;
    /**
     * The current ad snapshot. It starts empty and is only ever replaced by a non-null AdData, so
     * readers such as getAppAdList can dereference it directly.
     */
    private AdData adData = new AdData();
    /**
     * Launcher ads already shown. It is restored in init, added to by pollPendingAd, checked by
     * parseLauncherAds and pollPendingAd, and persisted under launcher_ads_handled on message 103.
     */
    final MessageIdCache shownAdCache = new MessageIdCache(50);
    /**
     * Maps a package name to an intent URI string that launchPendingIntents may turn into a
     * shortcut. It is persisted under launcher_ads_handled_intent in the form
     * pkg|intent@pkg|intent.
     */
    private final java.util.Map<String, String> launcherIntents = new java.util.HashMap<String, String>();
    /**
     * Receives the results carried by messages 105 and 106. It is set by queryInstantAd or
     * setStateCallback.
     */
    private InstantAdCallbacks.ResultCallback instantCallback;
    /**
     * Receives the results carried by messages 107 and 108.
     */
    private InstantAdCallbacks.ResultListener stateCallback;

    private AdManager(Context context) {
        // Keeps the application context, because this singleton outlives any Activity that might
        // be passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Called on the main thread by applyAdData after a fetched snapshot has been installed.
     */
    public interface AdListener {
        void onAdUpdated();
    }

    /**
     * Subclasses put their work in doWork, and run swallows any Throwable it throws, Errors
     * included, so the thread ends quietly.
     */
    static class AdWorkerThread extends Thread {
        public void doWork() {
            // Do nothing
        }

        @Override
        public final void run() {
            try {
                doWork();
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * After parseAppConfig, the three intervals are in milliseconds. canFetchAd reads showMode as
     * follows: 0 allows both splash and non-splash, 1 allows splash only, 2 allows non-splash
     * only.
     */
    public static class AdConfig {
        public long interval;
        public long splashInterval;
        public long leaveInterval;
        public int showMode = 0;
        public ArrayList<AppAdInfo> appAds = new ArrayList<AppAdInfo>();
    }

    /**
     * parseAreaRule keeps a rule only when both areaName and type are non-empty.
     */
    public static class AdAreaRule {
        public String areaName;
        public String type;
        public long interval;
        public String title;
        public String wapAppUrl;
    }

    /**
     * parseAppConfig creates an entry only when appName, packageName and downloadUrl are all
     * non-empty. The url field is the cover image checked by isAppAdValid and hasNextAppAd.
     */
    public static class AppAdInfo {
        public String appName;
        public String packageName;
        public String downloadUrl;
        public String hintText;
        public String buttonText;
        public int width;
        public int height;
        public int buttonTop;
        public int ruleId;
        public String url;
    }

    /**
     * Extends the package-level AdData class, not the private inner AdData of this manager.
     */
    public static class ImageAd extends com.ss.android.newmedia.ad.AdData {
        public ImageInfo imageInfo;

        /**
         * These stay -1 until display_density is parsed, so an ad without that field fails
         * isValid.
         */
        public int width = -1;
        public int height = -1;
        public int bannerMode = 0;
        public long displayTimeSec;
        public long displayTimeMs;
        public long maxDisplayTimeMs;
        public int repeat = 0;
        public int clickButton = 0;
        public int skipButton = 1;

        @Override
        public void parse(JSONObject json) {
            // The base parse runs first so that webUrl and webTitle it fills are kept. The
            // "action" and "title" fields below only fill them when they are still empty.
            super.parse(json);

            // image_info {...}
            imageInfo = ImageInfo.fromJson(json.optJSONObject("image_info"), false);

            // "display_time", "display_time_ms"
            // (if only display_time is specified, use display_time seconds
            // else use display_time_ms)
            displayTimeSec = json.optLong("display_time");
            // Both durations are stored, and getDisplayDurationMs decides which one wins.
            displayTimeMs = json.optLong("display_time_ms");
            maxDisplayTimeMs = json.optLong("max_display_time_ms");

            // "repeat"
            repeat = json.optInt("repeat");

            // "banner_mode"
            bannerMode = json.optInt("banner_mode");

            // "action"
            if (StringUtils.isEmpty(webUrl)) {
                webUrl = json.optString("action");
            }

            // title
            if (StringUtils.isEmpty(webTitle)) {
                webTitle = json.optString("title");
            }

            // Missing fields default to no click button (0) and a shown skip button (1).
            clickButton = json.optInt("click_btn", 0);

            skipButton = json.optInt("skip_btn", 1);

            // "display_density": "<width>x<height>"
            final String densityText = json.optString("display_density");
            // Example: "640x960" gives pos 3, width 640 and height 960. A value with no "x", or
            // with "x" as the last character, leaves both at -1.
            final int pos = densityText.indexOf("x");
            if (pos >= 0 && pos + 1 < densityText.length()) {
                // A non-numeric part such as "abcx960" makes Integer.parseInt throw
                // NumberFormatException, which leaves parse and reaches the caller's catch.
                width = Integer.parseInt(densityText.substring(0, pos));
                height = Integer.parseInt(densityText.substring(pos + 1));
            }
        }

        @Override
        public boolean isValid() {
            // Valid ads need the base checks, an image_info object and positive dimensions from
            // display_density.
            return super.isValid() && imageInfo != null && width > 0 && height > 0;
        }

        public long getDisplayDurationMs() {
            // display_time_ms wins when positive; otherwise display_time in seconds is used.
            // Example: ms 0 and sec 3 gives 3000. Sec 50 gives 50000, which is clamped to 40000.
            // Both 0 gives 0, which is raised to 1000.
            long displayMs = displayTimeMs > 0 ? displayTimeMs : displayTimeSec * 1000l;

            // display duration: 1000 - 40000
            if (displayMs < 1000) {
                displayMs = 1000;
            } else if (displayMs > 40000) {
                displayMs = 40000;
            }

            return displayMs;
        }

        /**
         * Only banner_mode 1 counts as banner mode. showSplashAd uses it to decide whether extView
         * carries banner text.
         */
        public boolean isBannerMode() {
            return bannerMode == 1;
        }
    }

    /**
     * Interval and delay fields are in seconds, while fetchTime is epoch milliseconds taken when
     * the response arrived.
     */
    public static class SplashAd extends ImageAd {
        /**
         * networkMask is a bit set matched by isNetworkAllowed.
         */
        public int networkMask = 0; // 1 wifi, 4 3g, 8 2g, 16 mobile
        long leaveIntervalSeconds;
        long splashIntervalSeconds;
        long expireSeconds;
        long fetchTime;
        long displayAfterSeconds;

        public void parseSplashAd(JSONObject json, long fetchTime) {
            // Runs the full ImageAd.parse before reading the splash-only fields.
            super.parse(json);

            // the fetch time is passed in, not read from the json
            this.fetchTime = fetchTime;

            // 1 - wifi, 4 - 3g, 8 - 2g, 16 - mobile
            // wifi only by default
            networkMask = json.optInt("predownload", 1);

            // leave_interval": 600s
            leaveIntervalSeconds = clampLeaveInterval(json.optLong("leave_interval", 10 * 60));

            // "splash_interval": 14400s
            splashIntervalSeconds = clampSplashInterval(json.optLong("splash_interval", 4 * 60 * 60));

            // display after seconds
            displayAfterSeconds = json.optLong("display_after", 0);

            // expire_seconds counted from the fetch time
            expireSeconds = json.optLong("expire_seconds");
        }

        /**
         * Raises anything under 30 seconds to 30. Example: 10 becomes 30, and 600 stays 600.
         */
        public long clampLeaveInterval(long seconds) {
            if (seconds < 30) {
                seconds = 30;
            }
            return seconds;
        }

        /**
         * Raises anything under 60 seconds to 60. Example: 5 becomes 60.
         */
        public long clampSplashInterval(long seconds) {
            if (seconds < 60) {
                seconds = 60;
            }
            return seconds;
        }

        public long getDisplayStartTime() {
            // Example: fetchTime 1,000,000 ms with display_after 60 gives 1,060,000 ms.
            return fetchTime + displayAfterSeconds * 1000;
        }

        public long getExpireTime() {
            // With expire_seconds absent (0), the expire time equals fetchTime.
            return fetchTime + expireSeconds * 1000;
        }

        public long getLeaveIntervalMs() {
            return leaveIntervalSeconds * 1000;
        }

        public long getSplashIntervalMs() {
            return splashIntervalSeconds * 1000;
        }

        public boolean isNetworkAllowed(NetworkUtils.NetworkType type) {
            // Example: on MOBILE_3G the value is 4. A networkMask of 5 (wifi and 3g) gives 4 & 5 =
            // 4 > 0, so it is allowed. A mask of 1 gives 0, so it is refused. Any type not listed,
            // such as MOBILE_4G, keeps value 0 and is refused.
            int value = 0;
            switch (type) {
            case WIFI:
                value = 1;
                break;
            case MOBILE:
                value = 16;
                break;
            case MOBILE_2G:
                value = 8;
                break;
            case MOBILE_3G:
                value = 4;
                break;
            }
            return (value & networkMask) > 0;
        }
    }

    /**
     * A complete snapshot of one server response. fetchSplashAd builds it off the handler, and the
     * manager swaps it in as a whole, so readers never see half-parsed data.
     */
    private class AdData {
        public final List<SplashAd> splashAds = new ArrayList<SplashAd>();
        public final List<AdAreaRule> areaAds = new ArrayList<AdAreaRule>();
        public final AdConfig config = new AdConfig();
        public final Queue<LauncherAd> launcherAds = new LinkedList<LauncherAd>();
        /**
         * Filled from show_adsage_close_button_delay on a fetch, or from adsage_close_protect when
         * restored in init.
         */
        public long closeDelayMs = 0;

        public void parseLauncherAds(JSONArray ads) {
            // When launcher ads are disabled in AppConfig, the queue stays empty whatever the
            // response holds.
            if (ads != null && AppConfig.getInstance().isLauncherAdsAllowed()) {
                try {
                    final int length = ads.length();
                    for (int i = 0; i < length; ++i) {
                        final JSONObject json = ads.optJSONObject(i);
                        if (json != null) {
                            // Type 0 builds a download ad and type 1 an open-URL ad. Any other
                            // type, or a missing one (-1), is skipped.
                            final int type = json.optInt("type", -1);
                            LauncherAd ad = null;
                            if (type == 0) {
                                ad = new DownloadLauncherAd(0);
                            } else if (type == 1) {
                                ad = new OpenUrlLauncherAd(1);
                            }
                            if (ad != null) {
                                ad.bindJson(json);
                                // Ads whose id is already in shownAdCache, or that fail isValid,
                                // are not queued. This is why init loads the shown cache before
                                // parsing.
                                MessageIdCache.MessageId item = createTimeRange(ad.id, System.currentTimeMillis());
                                if (!shownAdCache.contains(item) && ad.isValid()) {
                                    launcherAds.add(ad);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        public void parseAppConfig(JSONObject config) {
            try {
                if (config != null) {
                    // optInt gives seconds, and multiplying by 1000l in long keeps large values
                    // from overflowing int. Example: "interval": 3600 becomes 3,600,000 ms.
                    this.config.interval = config.optInt("interval") * 1000l;
                    this.config.splashInterval = config.optInt("splash_interval") * 1000l;
                    this.config.leaveInterval = config.optInt("leave_interval") * 1000l;
                    this.config.showMode = config.optInt("show_mode");
                    JSONArray appList = config.optJSONArray("app_list");
                    if (appList != null && appList.length() > 0) {
                        // The surrounding try covers the whole loop, so an exception on one entry
                        // stops the remaining entries and is printed. Entries added before it are
                        // kept.
                        for (int i = 0; i < appList.length(); ++i) {
                            JSONObject app = appList.optJSONObject(i);
                            String name = app.optString("name");
                            String pack = app.optString("package");
                            String url = app.optString("download_url");
                            // Entries lacking any of name, package or download_url are silently
                            // dropped.
                            if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(pack)
                                    && !StringUtils.isEmpty(url)) {
                                AppAdInfo info = new AppAdInfo();
                                info.appName = name;
                                info.packageName = pack;
                                info.downloadUrl = url;
                                info.ruleId = app.optInt("rule_id");
                                info.url = app.optString("url");
                                info.width = app.optInt("width");
                                info.height = app.optInt("height");
                                info.buttonTop = app.optInt("button_top");
                                info.buttonText = app.optString("button_text");
                                info.hintText = app.optString("hint_text");
                                this.config.appAds.add(info);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void parseSplashAds(JSONArray ads, long fetchTime) {
            if (ads != null) {
                try {
                    final int length = ads.length();
                    // The try wraps the whole loop, so an exception from one ad, such as a bad
                    // display_density, ends parsing for the rest. Ads added so far are kept.
                    for (int i = 0; i < length; ++i) {
                        final JSONObject json = ads.optJSONObject(i);
                        if (json != null) {
                            final SplashAd ad = new SplashAd();
                            ad.parseSplashAd(json, fetchTime);
                            // Only ads passing ImageAd.isValid are kept, meaning they need image
                            // info and positive dimensions.
                            if (ad.isValid()) {
                                splashAds.add(ad);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

        public void parseAreaRules(JSONArray ads) {
            if (ads != null) {
                try {
                    final int length = ads.length();
                    for (int i = 0; i < length; ++i) {
                        final JSONObject json = ads.optJSONObject(i);
                        if (json != null) {
                            // parseAreaRule returns null for rules lacking an area or type, and
                            // those rules are skipped.
                            AdAreaRule rule = parseAreaRule(json);
                            if (rule != null) {
                                areaAds.add(rule);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Callers pass the launcher ad id as startMs and the current time as endMs. MessageIdCache
     * then compares these id/time pairs.
     */
    MessageIdCache.MessageId createTimeRange(long startMs, long endMs) {
        // MessageId is an inner class of MessageIdCache, so it needs the cache instance to be
        // created.
        MessageIdCache.MessageId obj = shownAdCache.new MessageId();
        obj.id = startMs;
        obj.time = endMs;
        return obj;
    }

    /**
     * Rebuilds an AdData from the JSON strings saved by saveSplashToPrefs. Each section has its
     * own try, so a malformed string loses only that section.
     */
    private AdData parseAdData(String splashJson, String areaJson, String configJson,
                               String launcherJson, long fetchTime, long closeDelay) {
        AdData data = new AdData();

        if (!StringUtils.isEmpty(splashJson)) {
            try {
                JSONArray splash = new JSONArray(splashJson);
                data.parseSplashAds(splash, fetchTime);
            } catch (Exception ignored) {
            }
        }

        if (!StringUtils.isEmpty(areaJson)) {
            try {
                JSONArray ad_areas = new JSONArray(areaJson);
                data.parseAreaRules(ad_areas);
            } catch (Exception ignored) {
            }
        }

        if (!StringUtils.isEmpty(configJson)) {
            try {
                JSONObject appConfig = new JSONObject(configJson);
                data.parseAppConfig(appConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!StringUtils.isEmpty(launcherJson)) {
            try {
                JSONArray launcher_ads = new JSONArray(launcherJson);
                data.parseLauncherAds(launcher_ads);
            } catch (Exception ignored) {
            }
        }

        // The close delay is restored unconditionally, including 0 when nothing was saved.
        data.closeDelayMs = closeDelay;
        return data;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. The context matters only
     * on the first call; later arguments are ignored.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AdManager(context);
        }
        return INSTANCE;
    }

    private String buildAdUrl(String url, int bannerHeight) {
        StringBuilder builder = new StringBuilder(url);
        // Starts the query with a fixed first parameter so every later parameter can be appended
        // with "&".
        builder.append("?_unused=0");
        try {
            // Carrier fields are best effort. Any exception, for example from a missing telephony
            // service, skips both fields and the URL is still built.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String text = manager.getNetworkOperatorName();
            if (!StringUtils.isEmpty(text)) {
                builder.append("&carrier=").append(Uri.encode(text));
            }
            text = manager.getNetworkOperator();
            if (!StringUtils.isEmpty(text)) {
                builder.append("&mcc_mnc=").append(Uri.encode(text));
            }
        } catch (Exception ignored) {
        }

        try {
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // ad_area leaves out the status bar while display_density is the full screen. Example:
            // 1080x1920 with a 75 px status bar gives ad_area=1080x1845 and
            // display_density=1080x1920.
            builder.append("&ad_area=").append(dm.widthPixels);
            builder.append("x").append(dm.heightPixels - ViewUtils.getStatusBarHeight(context));
            // bh is sent only for a positive banner height, so getSplashHeight's -1-free results
            // always include it.
            if (bannerHeight > 0) {
                builder.append("&bh=").append(bannerHeight);
            }
            builder.append("&display_density=").append(dm.widthPixels);
            builder.append("x").append(dm.heightPixels);
            builder.append("&display_dpi=").append(dm.densityDpi);
            builder.append("&density=").append(dm.density);
        } catch (Exception e) {
            Logger.w("AdManager", "can not get display metrics: " + e);
        }

        String access = NetworkUtils.getNetworkAccessType(context);
        if (!StringUtils.isEmpty(access)) {
            builder.append("&access=").append(access);
        }
        return builder.toString();
    }

    /**
     * Waits for the GET to return and parses the result on the calling thread. Only message
     * posting touches the handler.
     */
    void fetchSplashAd(int bannerHeight, boolean bypassProxy) {
        try {
            final String url = buildAdUrl("", bannerHeight);
            final String result = NetworkUtils.executeGet(-1, url);
            if (!StringUtils.isEmpty(result)) {
                // fetchTime is taken once the response arrives. Every SplashAd uses it to anchor
                // display_after and expire_seconds.
                final long fetchTime = System.currentTimeMillis();
                final JSONObject json = new JSONObject(result);
                if (com.ss.android.common.ResponseUtils.isSuccess(json)) {
                    final JSONObject data = json.getJSONObject("data");
                    final JSONArray splash = data.optJSONArray("splash");
                    final JSONArray ad_areas = data.optJSONArray("ad_area");
                    final JSONObject appConfig = data.optJSONObject("app_bind");
                    final JSONArray launcher_ads = data.optJSONArray("launcher_ads");
                    // The snapshot is fully parsed here, so the main thread only has to swap the
                    // reference in applyAdData.
                    AdData adData = new AdData();
                    adData.closeDelayMs = data.optLong("show_adsage_close_button_delay");
                    adData.parseSplashAds(splash, fetchTime);
                    adData.parseAreaRules(ad_areas);
                    adData.parseAppConfig(appConfig);
                    adData.parseLauncherAds(launcher_ads);
                    // Persists the raw sections so that init can rebuild the same snapshot on the
                    // next start.
                    saveSplashData(splash, ad_areas, appConfig, launcher_ads, fetchTime, adData.closeDelayMs);
                    // Messages are handled in order. 10 applies the data and clears fetching, then
                    // 103 and 104 persist the shown-ad cache and pending intents.
                    Message msg = handler.obtainMessage(10);
                    msg.obj = adData;
                    handler.sendMessage(msg);

                    handler.sendEmptyMessage(103);

                    handler.sendEmptyMessage(104);
                    return;
                }
            }
            // An empty body or a non-success response ends the fetch with message 11 and error
            // code 18.
            Message msg = handler.obtainMessage(11);
            msg.arg1 = 18;
            handler.sendMessage(msg);
        } catch (Throwable e) {
            // Any Throwable is turned into an error code and sent with message 11. This clears
            // fetching, so a later tryFetchAd can try again after the retry gap.
            int error = UrlUtils.getErrorCode(context, e);
            Logger.d("AdManager", "get ad error:" + e);
            Message msg = handler.obtainMessage(11);
            msg.arg1 = error;
            handler.sendMessage(msg);
        }
    }

    /**
     * The callback is stored before the request starts so that handleMsg can forward messages 105
     * and 106 to it. The query matches a normal fetch with the current splash height.
     */
    private void queryInstantAd(InstantAdCallbacks.ResultCallback callback) {
        instantCallback = callback;
        String url = buildAdUrl("", getSplashHeight());
        new InstantAdApiThread(url, handler).start();
        if (Logger.debug()) {
            Logger.d("instantAd", "api query start " + System.currentTimeMillis());
        }
    }

    private void applyAdData(AdData adData) {
        // lastFetchTime is updated even when adData is null, which holds off tryFetchAd for
        // another hour.
        lastFetchTime = System.currentTimeMillis();

        // Image preloading for the new snapshot starts before the snapshot is installed and before
        // listeners hear about it.
        preloadAds(adData);

        if (adData != null) {
            this.adData = adData;
        }
        for (AdListener listener : listeners) {
            if (listener != null) {
                listener.onAdUpdated();
            }
        }
    }

    /**
     * Null sections become empty strings. saveSplashToPrefs skips empty splash, area and bind
     * sections, so their previous values stay stored, but it clears the launcher section.
     */
    private void saveSplashData(JSONArray splash, JSONArray ad_areas, JSONObject appConfig,
                                JSONArray launcherAds, long fetchTime, long closeDelay) {
        try {
            /**
             * store the information for future use
             */
            String splashJson = "";
            if (splash != null) {
                splashJson = splash.toString();
            }
            String areaJson = "";
            if (ad_areas != null) {
                areaJson = ad_areas.toString();
            }
            String configJson = "";
            if (appConfig != null) {
                configJson = appConfig.toString();
            }
            String launcherJson = "";
            if (launcherAds != null) {
                launcherJson = launcherAds.toString();
            }
            saveSplashToPrefs(splashJson, areaJson, configJson, launcherJson, fetchTime,closeDelay);
        } catch (Exception ignored) {
        }
    }

    private void notifyInstantCallback(boolean done, InstantAdResult result) {
        if (instantCallback != null) {
            instantCallback.onResult(done, result);
        }
    }

    /**
     * Returns true when the image is already in avatarCache, or when a download into its file, gif
     * or png paths succeeds. A failed first download is retried once when cacheToDisk holds. A
     * non-retryable error code clears cacheToDisk, so no second attempt is made.
     */
    final boolean ensureImageCached(AvatarCache avatarCache, ImageInfo imageInfo, boolean cacheToDisk) {
        boolean ready = false;
        if (imageInfo != null) {
            try {
                final String key = imageInfo.mKey;
                final String keyFile =  avatarCache.getImageDir(key);
                final String gifFile =  avatarCache.getInternalImageDir(key);
                final String pngFile =  avatarCache.getImageName(key);
                if (avatarCache.isCached(key)) {
                    ready = true;
                } else {
                    try {
                        // The first attempt. An exception here leaves ready false and decides
                        // below whether to retry.
                        ready = UrlUtils.downloadImage(null, -1, imageInfo.mUri, imageInfo.mUrlList, keyFile, gifFile, pngFile, null, null);
                    } catch (Throwable e) {
                        int error = UrlUtils.getErrorCode(context, e);
                        if (!UrlUtils.isRetryableError(error)) {
                            cacheToDisk = false;
                        }
                    }
                    // The second attempt runs when the first returned false without throwing, or
                    // threw a retryable error.
                    if (!ready && cacheToDisk) {
                        ready = UrlUtils.downloadImage(null, -1, imageInfo.mUri, imageInfo.mUrlList, keyFile, gifFile, pngFile, null, null);
                    }
                }
            } catch (Throwable e) {
            }
        }
        return ready;
    }

    /**
     * Only checks the cache and never downloads. A null image info or an empty key counts as not
     * cached.
     */
    private boolean isImageCached(ImageInfo imageInfo) {
        if (imageInfo != null && !StringUtils.isEmpty(imageInfo.mKey)) {
            return isKeyCached(imageInfo.mKey);
        }
        return false;
    }

    /**
     * Checks the cache and downloads on a miss, with one retry allowed. It blocks while
     * downloading.
     */
    boolean isImageReady(AvatarCache cache, ImageInfo imageInfo) {
        return ensureImageCached(cache, imageInfo, true);
    }

    private static AdAreaRule parseAreaRule(JSONObject json) {
        try {
            AdAreaRule rule = new AdAreaRule();
            rule.areaName = json.optString("area");
            rule.type = json.optString("type");
            rule.interval = json.optLong("interval");
            rule.title = json.optString("title");
            rule.wapAppUrl = json.optString("wap_app_url");
            // Both area and type are required, so a rule missing either is dropped by
            // parseAreaRules.
            if (!TextUtils.isEmpty(rule.areaName) && !TextUtils.isEmpty(rule.type)) {
                return rule;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Preloading needs a snapshot, an available network and a writable AvatarCache. Otherwise
     * nothing is started and images are fetched on some later call.
     */
    private void preloadAds(AdData adData) {
        // preload
        if (adData != null && NetworkUtils.isNetworkAvailable(context)) {
            try {
                AvatarCache avatarCache = new AvatarCache(context);
                if (AvatarCache.canWrite()) {
                    final List<SplashAd> splashAds = adData.splashAds;
                    final ArrayList<AppAdInfo> appAds = adData.config.appAds;
                    final Queue<LauncherAd> launcherAds = adData.launcherAds;
                    // The task receives the live lists of the snapshot, so it sees the same
                    // objects the finders use once the snapshot is installed.
                    AdPreloadTask preloadTask = new AdPreloadTask(this, splashAds, avatarCache, appAds, launcherAds);
                    preloadTask.start();
                }
            } catch (Exception e) {
            }
        }
    }

    private void saveSplashToPrefs(String splashJson, String areaJson, String bindJson,
                                   String adsJson, long fetchTime, long closeDelay) {
        synchronized (LOCK) {
            try {
                SharedPreferences refs = context.getSharedPreferences("ss_splash_ad", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = refs.edit();
                // Empty strings leave the stored splash, area and bind values untouched, so an
                // older value survives a response without that section.
                if (!TextUtils.isEmpty(splashJson)) {
                    editor.putString("splash_str", splashJson);
                }
                if (!TextUtils.isEmpty(areaJson)) {
                    editor.putString("ad_area_str", areaJson);
                }
                if (!TextUtils.isEmpty(bindJson)) {
                    editor.putString("bind_app_str", bindJson);
                }
                // The launcher list is always written, and an empty value clears previously stored
                // launcher ads.
                if (!TextUtils.isEmpty(adsJson)) {
                    editor.putString("launcher_ads_str", adsJson);
                } else {
                    editor.putString("launcher_ads_str", "");
                }
                // fetch_time and adsage_close_protect are written on every save, so they describe
                // the latest fetch even when older section strings are kept.
                editor.putLong("fetch_time", fetchTime);
                editor.putLong("adsage_close_protect", closeDelay);
                SharedPrefsCompat.apply(editor);
            } catch (Exception e) {
            }
        }
    }

    private void notifyStateCallback(boolean ok, InstantAdResult instantAd) {
        if (stateCallback != null) {
            stateCallback.onResult(ok, instantAd);
        }
    }

    /**
     * The cache is restored only while launcher ads are allowed. When they are not, shown ids from
     * earlier runs are not loaded.
     */
    private void markAdShown(String json) {
        if (!StringUtils.isEmpty(json) && AppConfig.getInstance().isLauncherAdsAllowed()) {
            shownAdCache.loadFromString(json);
        }
    }

    private boolean isUrlCached(String url) {
        // Converts the URL to the same cache key AvatarCache uses, then checks that key.
        final String key = com.ss.android.utility.KeyUtils.toCacheKey(url);
        return isKeyCached(key);
    }

    private boolean isKeyCached(String key) {
        if (!StringUtils.isEmpty(key)) {
            AvatarCache cache = new AvatarCache(context);
            return cache.isCached(key);
        }
        return false;
    }

    private String buildIntentString() {
        String intentStr = "";
        if (launcherIntents != null && !launcherIntents.isEmpty()) {
            try {
                synchronized (LOCK) {
                    final StringBuilder builder = new StringBuilder();
                    final java.util.Set<java.util.Map.Entry<String, String>> entrySet = launcherIntents.entrySet();
                    int i = 0;
                    for (java.util.Map.Entry<String, String> entry : entrySet) {
                        String key = entry.getKey();
                        String intent = entry.getValue();
                        if (!StringUtils.isEmpty(intent)) {
                            // The "@" separator is omitted when the running count of written
                            // entries reaches the map size minus one, which makes that entry the
                            // last.
                            if (i != entrySet.size() - 1) {
                                builder.append(key).append("|").append(intent).append("@");
                            } else {
                                builder.append(key).append("|").append(intent);
                            }
                            ++i;
                        }
                    }
                    intentStr = builder.toString();
                    if (Logger.debug()) {
                        Logger.d("launcher_ad", "getLauncherAdHandledIntentStr = " + intentStr);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return intentStr;
    }

    private void saveShownAds() {
        if (shownAdCache != null) {
            // The cache is serialized outside the lock, and only the preference write is
            // serialized with the other writers.
            String adsJson = shownAdCache.toStorageString();
            synchronized (LOCK) {
                try {
                    SharedPreferences refs = context.getSharedPreferences("ss_splash_ad", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = refs.edit();
                    if (!TextUtils.isEmpty(adsJson)) {
                        editor.putString("launcher_ads_handled", adsJson);
                    } else {
                        editor.putString("launcher_ads_handled", "");
                    }
                    SharedPrefsCompat.apply(editor);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void saveLauncherIntents() {
        if (launcherIntents != null) {
            String intentStr = buildIntentString();
            synchronized (LOCK) {
                try {
                    SharedPreferences refs = context.getSharedPreferences("ss_splash_ad", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = refs.edit();
                    // An empty string is written explicitly, so removing the last pending intent
                    // also clears the stored value.
                    if (!TextUtils.isEmpty(intentStr)) {
                        editor.putString("launcher_ads_handled_intent", intentStr);
                    } else {
                        editor.putString("launcher_ads_handled_intent", "");
                    }
                    SharedPrefsCompat.apply(editor);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Computes the banner height sent as bh. With splash_fit_xy it scales the screen height;
     * otherwise it uses the splash_banner drawable's intrinsic height. If that is not positive, it
     * falls back to a density table.
     */
    private int getSplashHeight() {
        int height;
        Resources resources = context.getResources();
        boolean boolFitXY = resources.getBoolean(R.bool.splash_fit_xy);
        boolean boolFullScreen = resources.getBoolean(R.bool.splash_full_screen);
        if (boolFitXY) {
            height = calcSplashHeight(boolFullScreen);
        } else {
            Drawable splashBanner = resources.getDrawable(R.drawable.splash_banner);
            int bannerHeight = -1;
            if (splashBanner != null) {
                bannerHeight = splashBanner.getIntrinsicHeight();
            }
            height = bannerHeight;
            if (height <= 0) {
                float density = context.getResources().getDisplayMetrics().density;
                // Fallback examples: density 1.0 gives 100, 1.5 gives 160, 3.0 gives 200*3/2 =
                // 300, and 2.0 or 5.0 give 200.
                if (density <= 1.1) {
                    height = 100;
                } else if (density <= 1.6) {
                    height = 160;
                } else {
                    if (density > 2.1 && density < 5.0f) {
                        height = (int) (200.0f * density / 2.0f);
                    } else {
                        height = 200;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Returns the first rule whose area matches. An empty type matches any type, so
     * findAdArea("feed", null) returns the first "feed" rule. An empty area returns null.
     */
    public AdAreaRule findAdArea(String area, String type) {
        if (adData != null && !StringUtils.isEmpty(area)) {
            boolean hasType = !StringUtils.isEmpty(type);
            try {
                for (AdAreaRule rule : adData.areaAds) {
                    if (area.equals(rule.areaName)) {
                        if (!hasType || type.equals(rule.type)) {
                            return rule;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns the first ad, in response order, that passes every check in turn. These are the
     * display window, the leave interval since lastPauseTime (unless ignoreFrequency), the splash
     * interval since the last splash, shouldSkipDownload, a cached image, and a portrait shape.
     */
    public SplashAd findSplashAd(boolean ignoreFrequency, long lastPauseTime) {
        final long curTime = System.currentTimeMillis();
        final long lastShown = AppConfig.getInstance().getLastSplashTime();
        if (adData != null && adData.splashAds != null) {
            try {
                for (SplashAd ad : adData.splashAds) {
                    // The ad must lie inside its window: fetchTime plus display_after up to
                    // fetchTime plus expire_seconds, both ends inclusive.
                    boolean isShow = ad.getDisplayStartTime() <= curTime && ad.getExpireTime() >= curTime;
                    if (!isShow) {
                        continue;
                    }
                    // Example: a 600 s leave interval and a pause 300 s ago skip the ad unless
                    // ignoreFrequency is set.
                    boolean bool = ignoreFrequency || curTime - lastPauseTime >= ad.getLeaveIntervalMs();
                    if (!bool) {
                        continue;
                    }
                    // This check applies even when ignoreFrequency is set. With a 4 h splash
                    // interval and a splash shown 1 h ago, no ad is returned.
                    bool = curTime - lastShown >= ad.getSplashIntervalMs();
                    if (!bool) {
                        continue;
                    }
                    bool = ad.shouldSkipDownload(context);
                    if (bool) {
                        continue;
                    }
                    // Only images already on disk qualify, because nothing is downloaded here.
                    bool = isImageCached(ad.imageInfo);
                    if (!bool) {
                        continue;
                    }
                    // Only portrait ads, with height greater than width, are returned. A 640x960
                    // ad passes and a square one does not.
                    bool = ad.height > ad.width;
                    if (!bool) {
                        continue;
                    }
                    return ad;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Removes and returns the pending intent for pkg, or null if there is none. It then posts
     * message 104, so the removal is persisted even when nothing was found.
     */
    public String takeLauncherIntent(String pkg) {
        if (StringUtils.isEmpty(pkg)) {
            return null;
        }
        String intentStr = null;
        try {
            synchronized (LOCK) {
                final String intent = launcherIntents.remove(pkg);
                intentStr = intent;
            }
            if (Logger.debug()) {
                Logger.d("launcher_ad", "getLauncherAdIntentStr intentStr = " + intentStr);
            }
            handler.sendEmptyMessage(104);
        } catch (Exception ignored) {

        }
        return intentStr;
    }

    /**
     * Restores the saved state once. Preference values are read under LOCK, and everything after
     * the read runs without it.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        String splashAdsJson;
        String adAreaJson;
        String bindAppJson;
        String launcherAdsJson;
        String launcherAdsHandledJson;
        String launcherAdsHandledIntentJson;
        long fetchTime;
        long leaveTimeMs;
        synchronized (LOCK) {
            SharedPreferences refs = context.getSharedPreferences("ss_splash_ad", Context.MODE_PRIVATE);
            splashAdsJson = refs.getString("splash_str", "");
            adAreaJson = refs.getString("ad_area_str", "");
            bindAppJson = refs.getString("bind_app_str", "");
            launcherAdsJson = refs.getString("launcher_ads_str", "");
            launcherAdsHandledJson = refs.getString("launcher_ads_handled", "");
            launcherAdsHandledIntentJson = refs.getString("launcher_ads_handled_intent", "");
            fetchTime = refs.getLong("fetch_time", 0);
            leaveTimeMs = refs.getLong("adsage_close_protect", 0);
        }
        // Shown ids must be loaded before parseAdData so that parseLauncherAds can drop launcher
        // ads that were already shown.
        try {
            if (!StringUtils.isEmpty(launcherAdsHandledJson)) {
                try {
                    markAdShown(launcherAdsHandledJson);
                } catch (Exception ignored) {
                }
            }
            if (!StringUtils.isEmpty(launcherAdsHandledIntentJson)) {
                try {
                    parseLauncherIntents(launcherAdsHandledIntentJson);
                } catch (Exception ignored) {
                }
            }
            final AdData adData = parseAdData(splashAdsJson, adAreaJson, bindAppJson, launcherAdsJson, fetchTime,leaveTimeMs);
            if (adData != null) {
                this.adData = adData;
            }
            // Restored snapshots are preloaded too, so images missing from an earlier run get
            // another chance.
            preloadAds(adData);
        } catch (Exception ignored) {
        }
    }

    public void addAdListener(AdListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns true only when the ad's image was put into splashView. Required inputs are context,
     * ad and splashView, and a writable AvatarCache. isGifFormat must hold at least one slot,
     * because element 0 is written.
     */
    @SuppressLint("UseSparseArrays")
    public boolean showSplashAd(final Context context, final ImageAd ad, final ImageView extView, final ImageView splashView,
                                final pl.droidsonroids.gif.h gifListener, final Boolean[] isGifFormat) {
        if (context == null || ad == null || splashView == null)
            return false;

        try {
            Resources resources = context.getResources();
            boolean boolFitXY = resources.getBoolean(R.bool.splash_fit_xy);
            boolean boolFullScreen = resources.getBoolean(R.bool.splash_full_screen);
            // extView carries banner text only for banner-mode ads. With splash_fit_xy it is
            // resized to calcSplashHeight and stretched.
            boolean boolHasText = extView != null && ad.isBannerMode();
            if (boolHasText && boolFitXY) {
                ViewGroup.LayoutParams lp = extView.getLayoutParams();
                lp.height = calcSplashHeight(boolFullScreen);
                extView.setScaleType(ImageView.ScaleType.FIT_XY);
                extView.setLayoutParams(lp);
            }
            final String imageKey = ad.imageInfo != null ? ad.imageInfo.mKey : null;
            if (StringUtils.isEmpty(imageKey)) {
                return false;
            }
            AvatarCache ac = new AvatarCache(context);
            if (!AvatarCache.canWrite()) {
                return false;
            }
            // Tries the external image file first and falls back to the internal path when that
            // file is missing.
            String imagePath = ac.getImagePath(imageKey);
            if (!(new File(imagePath)).isFile()) {
                imagePath = ac.getInternalImagePath(imageKey);
            }

            boolean isGif = FileUtils.isGif(new File(imagePath));
            isGifFormat[0] = isGif;
            Bitmap bitmap = null;
            boolean shown = false;
            // A GIF is shown as an animated drawable with gifListener attached. If building it
            // fails, shown stays false and the bitmap path below is tried.
            if (isGif) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(imagePath);
                    gifDrawable.addAnimationListener(gifListener);
                    splashView.setImageDrawable(gifDrawable);
                    // Only repeat 0 changes the loop count. Other values keep the drawable's own
                    // setting.
                    if (ad.repeat == 0) {
                        gifDrawable.setLoopCount(0);
                    }
                    shown = true;
                } catch (Throwable t) {
                }
            }

            if (!shown) {
                try {
                    // The bitmap is decoded with bounds 640x960. A null result means the image is
                    // not ready, and the method returns false before recording a show.
                    bitmap = ac.getBitmap(imageKey, 640, 960);
                    if (bitmap == null) {
                        Logger.d("SplashActivity", "splash ad not ready");
                    }
                } catch (Throwable t) {
                    Logger.d("SplashActivity", "load splash bitmap exception: " + t);
                }

                if (bitmap == null) {
                    return false;
                }
                splashView.setImageBitmap(bitmap);
            }
            // The show time, the event and the tracking URLs are recorded only after an image is
            // on screen.
            AppConfig.getInstance().setSplashShowTime(System.currentTimeMillis());

            JSONObject extJson = null;
            try {
                if (!StringUtils.isEmpty(ad.logExtra)) {
                    extJson = new JSONObject();
                    extJson.put("log_extra", ad.logExtra);
                }
            } catch (Exception e) {
                extJson = null;
            }
            EventLogger.onEvent(context, "splash_ad", "show", ad.adId, 0, extJson);
            UrlUtils.sendTrackUrls(ad.trackUrls, context);

            if (extView != null) {
                // Banner ads with fit-xy leave extView INVISIBLE, still taking space. Banner ads
                // without fit-xy show it. Non-banner ads hide it with GONE.
                extView.setVisibility(boolHasText ? (boolFitXY ? View.INVISIBLE : View.VISIBLE) : View.GONE);
            }
            splashView.setVisibility(View.VISIBLE);
            return true;

        } catch (Exception e) {
            Logger.w("AdManager", "tryShowSplash exception: " + e);
        }

        return false;
    }

    /**
     * Each call installs a new InstantAdQueryCallback as the instant ad callback.
     */
    public boolean setStateCallback(InstantAdCallbacks.ResultListener callback) {
        // stateCallback is the listener handleMsg calls for messages 107 and 108. There is no
        // failure path, so true is returned every time.
        instantCallback = new InstantAdQueryCallback(this);
        stateCallback = callback;
        return true;
    }

    /**
     * A launcher ad counts as valid here only when its icon URL is already cached.
     */
    public boolean isPendingAdValid(LauncherAd ad) {
        if (ad != null) {
            final String icon = ad.icon;
            return isUrlCached(icon);
        }
        return false;
    }

    public boolean isAppAdValid(AppAdInfo ad) {
        if (ad != null) {
            final String cover = ad.url;
            return isUrlCached(cover);
        }

        return false;
    }

    /**
     * Allows a fetch only when the network is up and three gaps exceed their configured intervals:
     * since the last guide-app show, since the last splash and since the last resume. showMode
     * must also permit the requested kind. The comparisons are strict, so a gap exactly equal to
     * an interval fails.
     */
    public boolean canFetchAd(boolean splash) {
        final long curTime = System.currentTimeMillis();
        final AppConfig appConfig = AppConfig.getInstance();
        final long lastResumeTime = appConfig.getLastResumeTime();
        final long lastSplashTime = appConfig.getLastSplashTime();
        final long lastGuideAppTime = appConfig.getLastShowGuideAppTime();
        AdData adData = getInstance(context).adData;
        long leaveInterval = this.adData.config.leaveInterval;
        long guideAppInterval = adData.config.interval;
        long splashInterval = adData.config.splashInterval;
        int showMode = adData.config.showMode;

        boolean networkOk = NetworkUtils.isNetworkAvailable(context);
        boolean guideAppOk = curTime - lastGuideAppTime > guideAppInterval;
        boolean splashOk = curTime - lastSplashTime > splashInterval;
        boolean resumeOk = curTime - lastResumeTime > leaveInterval;

        if (splash) {
            // showMode 0 allows both kinds and 1 allows splash only. Any other value, such as 2,
            // refuses splash.
            boolean show = showMode == 0 || showMode == 1;
            return show && networkOk && guideAppOk && splashOk && resumeOk;
        } else {
            // For the non-splash kind, showMode 0 or 2 is allowed.
            boolean show = showMode == 0 || showMode == 2;
            return show && networkOk && guideAppOk && splashOk && resumeOk;
        }
    }

    public void resetFetchTime() {
        lastFetchTime = 0;
    }

    /**
     * Replaces launcherIntents with the entries parsed from a "pkg|intent@pkg|intent" string.
     * Pieces that do not split into exactly two parts are dropped, so an intent containing "|" or
     * "@" cannot be restored.
     */
    public void parseLauncherIntents(String launcherAdsHandledIntentJson) {
        if (!StringUtils.isEmpty(launcherAdsHandledIntentJson)) {
            try {
                if (Logger.debug()) {
                    Logger.d("launcher_ad", "parseLauncherAdHandledIntentStr = " + launcherAdsHandledIntentJson);
                }
                // The map is cleared before parsing, so the stored string replaces rather than
                // merges with what is in memory.
                launcherIntents.clear();
                String[] splitStr = launcherAdsHandledIntentJson.split("@");
                if (splitStr != null) {
                    for (String s : splitStr) {
                        // The pipe is escaped because split takes a regular expression.
                        String[] entryStr = s.split("\\|");
                        if (entryStr != null && entryStr.length == 2) {
                            String pkg = entryStr[0];
                            String intent = entryStr[1];
                            launcherIntents.put(pkg, intent);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Ignores empty arguments. The put replaces any intent already stored for the package, and
     * message 104 persists the change.
     */
    public void addLauncherIntent(String pkgName, String intentJson) {
        if (!StringUtils.isEmpty(pkgName) && !StringUtils.isEmpty(intentJson)) {
            synchronized (LOCK) {
                launcherIntents.put(pkgName, intentJson);
            }
            handler.sendEmptyMessage(104);
        }
    }

    /**
     * Uses the last resume time as the pause time for the leave-interval check.
     */
    public boolean hasSplashReady(boolean ignoreFrequency) {
        AppConfig config = AppConfig.getInstance();
        long lastResumeTime = config.getLastResumeTime();
        SplashAd splashAd = findSplashAd(ignoreFrequency, lastResumeTime);
        if (splashAd != null)
            return isImageCached(splashAd.imageInfo);
        return false;
    }

    /**
     * Scales the usable screen height by 200/localHeight, where localHeight is 100 for density ≤
     * 1.1, 160 for ≤ 1.6 and 960 otherwise. Example: 1920 px full screen at density 3.0 gives
     * 1920*200/960 = 400. 480 px at density 1.0 with a 25 px status bar gives 455*200/100 = 910.
     */
    public int calcSplashHeight(boolean fullScreen) {
        ViewUtils.getScreenSize(context, screenSize);
        float density = context.getResources().getDisplayMetrics().density;
        int localHeight = 960;
        if (density <= 1.1) {
            localHeight = 100;
        } else if (density <= 1.6) {
            localHeight = 160;
        }
        int height = screenSize.y;
        if (!fullScreen) {
            height -= ViewUtils.getStatusBarHeight(context);
        }

        // Integer math throughout, so the result is truncated. 1000*200/960 gives 208.
        return height * 200 / localHeight;
    }

    /**
     * Starts at most one background fetch, and only when nothing is in flight and the network is
     * available. It also needs more than an hour since data was last applied and more than two
     * minutes since the last attempt.
     */
    public void tryFetchAd() {
        if (fetching)
            return;

        long curTime = System.currentTimeMillis();
        // Example: a fetch applied 30 minutes ago blocks this call. An attempt 90 s ago also
        // blocks it, even if the last success was hours ago.
        if (curTime - lastFetchTime > 3600000l && curTime - lastRetryTime > 120000l) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                fetching = true;
                lastRetryTime = curTime;
                final int bannerHeight = getSplashHeight();
                final boolean bypassProxy = context.getResources().getBoolean(R.bool.splash_full_screen);
                new AdRunnableTask(this, "AppAd-Thread", ApiThread.Priority.LOW, bannerHeight, bypassProxy).start();
            }
        }
    }

    /**
     * Ignores frequency limits but still requires the display window, the splash interval, a
     * cached image and a portrait shape.
     */
    public SplashAd getCurrentSplashAd() {
        final AppConfig appConfig = AppConfig.getInstance();
        final long pauseTime = appConfig.getLastResumeTime();
        return findSplashAd(true, pauseTime);
    }

    /**
     * Returns the snapshot's live list, which is replaced as a whole when new data is applied.
     */
    public ArrayList<AppAdInfo> getAppAdList() {
        return adData.config.appAds;
    }

    /**
     * Looks only at the head of the queue. A head already shown or invalid is removed and null is
     * returned for this call. A head whose canShow is false stays queued. A head that can show is
     * dequeued, recorded in shownAdCache, persisted through message 103 and returned.
     */
    public LauncherAd pollPendingAd() {
        final AppConfig appConfig = AppConfig.getInstance();
        boolean alarmEnabled = appConfig.isLauncherAdsAllowed();
        if (alarmEnabled) {
            if (adData == null) {
                return null;
            }
            if (adData.launcherAds == null || adData.launcherAds.isEmpty()) {
                return null;
            }
            LauncherAd ad = adData.launcherAds.peek();
            if (ad == null) {
                return null;
            } else {
                boolean bool = false;
                MessageIdCache.MessageId item = createTimeRange(ad.id, System.currentTimeMillis());
                if (shownAdCache.contains(item) || !ad.isValid()) {
                    adData.launcherAds.remove(ad);
                } else {
                    bool = ad.canShow(context);
                }
                if (bool) {
                    adData.launcherAds.poll();
                    shownAdCache.add(item);
                    handler.sendEmptyMessage(103);
                    return ad;
                }
            }
        }
        return null;
    }

    public void launchPendingIntents() {
        if (launcherIntents != null) {
            if (!launcherIntents.isEmpty()) {
                try {
                    boolean hasChange = false;
                    final Iterator<java.util.Map.Entry<String, String>> iterator = launcherIntents.entrySet().iterator();
                    while (iterator.hasNext()) {
                        java.util.Map.Entry<String, String> entry = iterator.next();
                        String pkg = entry.getKey();
                        String intentStr = entry.getValue();
                        if (!StringUtils.isEmpty(pkg) && !StringUtils.isEmpty(intentStr)) {
                            // Intent.parseUri throws on a malformed string, and the outer catch
                            // then ends the whole pass without posting message 104.
                            Intent intent = Intent.parseUri(intentStr, 0);
                            String schema = intent.getStringExtra("name");
                            if (!StringUtils.isEmpty(schema)) {
                                // When the target app is installed, the shortcut is added and the
                                // entry dropped. Otherwise the entry is dropped only if no
                                // shortcut with that name exists. Entries without a "name" extra
                                // are left in place.
                                boolean bool = PackageUtils.isAppInstalled(context, pkg);
                                if (bool) {
                                    PackageUtils.addShortcut(context, intent, schema);
                                    iterator.remove();
                                    hasChange = true;
                                } else {
                                    bool = PackageUtils.hasShortcut(context, schema);
                                    if (!bool) {
                                        iterator.remove();
                                        hasChange = true;
                                    }
                                }
                            }
                        }
                    }
                    // The map is persisted only when at least one entry was removed.
                    if (hasChange) {
                        handler.sendEmptyMessage(104);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Rotates through the bound apps that are not installed. Example: not-installed [A, B, C] with
     * B shown last returns C, with C last it wraps to A, and with no match it returns A. Returns
     * null when every app is installed.
     */
    public AppAdInfo getNextAppAd() {
        AppConfig appConfig = AppConfig.getInstance();
        final String lastShowGuideApp = appConfig.getLastShowGuideApp();
        ArrayList<AppAdInfo> adList = adData.config.appAds;

        ArrayList<AppAdInfo> showList = new ArrayList<AppAdInfo>();
        for (AppAdInfo app : adList) {
            boolean bool = PackageUtils.isAppInstalled(context, app.packageName);
            if (!bool) {
                showList.add(app);
            }
        }

        if (showList.size() > 0) {
            int guideAppIndex = -1;
            for (int i = 0; i < showList.size(); ++i) {
                AppAdInfo info = showList.get(i);
                boolean lastShown = !StringUtils.isEmpty(lastShowGuideApp) &&
                        !StringUtils.isEmpty(info.packageName) &&
                        lastShowGuideApp.equals(info.packageName);
                if (lastShown) {
                    guideAppIndex = i;
                    break;
                }
            }

            if (guideAppIndex >= 0) {
                guideAppIndex += 1;
                if (guideAppIndex < 0 || guideAppIndex >= showList.size()) {
                    guideAppIndex = 0;
                }
            } else {
                guideAppIndex = 0;
            }

            return showList.get(guideAppIndex);
        }

        return null;
    }

    /**
     * True only when there is a next app and its cover URL is already cached.
     */
    public boolean hasNextAppAd() {
        final AppAdInfo nextAppAd = getNextAppAd();
        return nextAppAd != null && isUrlCached(nextAppAd.url);
    }

    /**
     * Counts 3G, 4G and Wi-Fi as fast. Every other type reported by NetworkUtils counts as slow.
     */
    public boolean isFastNetwork() {
        final NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        return NetworkUtils.NetworkType.MOBILE_3G == type ||
                NetworkUtils.NetworkType.MOBILE_4G == type ||
                NetworkUtils.NetworkType.WIFI == type;
    }

    /**
     * Runs on the main thread. 10 and 11 end a fetch, 102 starts a predownload, 103 and 104
     * persist launcher state, and 105 to 108 forward results to the callbacks.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10:
                fetching = false;
                if (msg.obj instanceof AdData) {
                    applyAdData((AdData) msg.obj);
                }
                break;
            case 11:
                fetching = false;
                break;
            case 102:
                AppConfig appConfig = AppConfig.getInstance();
                boolean alarmEnabled = appConfig.isLauncherAdsAllowed();
                if (alarmEnabled) {
                    if (msg.obj instanceof DownloadLauncherAd) {
                        DownloadLauncherAd ad = (DownloadLauncherAd) msg.obj;
                        // Only valid download ads marked for predownload start a download, and
                        // only while launcher ads are allowed. The ad URL and id go into ext_json
                        // under the "splash_ad" label.
                        if (ad.isValid() && ad.isPredownload()) {
                            JSONObject adObj = new JSONObject();
                            JSONObject adExtJson = new JSONObject();
                            try {
                                adExtJson.put("url", ad.downloadUrl);
                                adExtJson.put("ad_id", ad.id);
                                adObj.put("label", "splash_ad");
                                adObj.put("ext_json", adExtJson);
                            } catch (Exception ignored) {
                            }
                            UrlUtils.startDownload(ad.downloadUrl, ad.name, context,
                                    true, false, false, true, adObj);
                        }
                    }
                }
                break;
            case 103:
                saveShownAds();
                break;
            case 104:
                saveLauncherIntents();
                break;
            case 105:
                notifyInstantCallback(true, (InstantAdResult) msg.obj);
                break;
            case 106:
                notifyInstantCallback(false, null);
                break;
            case 107:
                notifyStateCallback(true, (InstantAdResult) msg.obj);
                break;
            case 108:
                notifyStateCallback(false, (InstantAdResult) msg.obj);
                break;
            default:
                break;
        }
    }
}
