/*
 * Keeps one process-wide object of app settings and runtime state. A subclass instance is
 * registered once through setAppData and then fetched everywhere with getInstance. Fields are
 * filled from the "app_setting" preferences by loadFromPrefs. They are overwritten by server JSON
 * in applySettingsFromJson when handleSettingsResult runs on the main-thread handler, and written
 * back by saveSettings through saveToPrefs. Activity resume and pause callbacks drive settings
 * fetches, foreground-time counting, push-state refreshes and the deferred save of dirty settings.
 * Four flags live in static ints that start at -1 and are read lazily from preferences under the
 * class lock; cache-size work runs on worker threads and reports back through the same handler.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.base.AppStateMonitor;
import com.ss.android.base.NightModeManager;
import com.ss.android.common.AppContext;
import com.ss.android.common.ShutPushType;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.LifecycleDispatcher;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.AppLogManager;
import com.ss.android.common.location.LocationProvider;
import com.ss.android.common.stats.StatsAgent;
import com.ss.android.common.update.SSUpdateChecker;
import com.ss.android.common.update.UpdateChecker;
import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.ActivityUtils;
import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.ManifestInfo;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageIdCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.ad.AdAdapterLoader;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.app.HistoryRecord;
import com.ss.android.newmedia.app.ImmLeakFixer;
import com.ss.android.newmedia.app.JsBridge;
import com.ss.android.newmedia.app.WebViewTweaker;
import com.ss.android.newmedia.data.ClientApp;
import com.ss.android.newmedia.data.IDownloadData;
import com.ss.android.newmedia.downloads.DownloadDispatcher;
import com.ss.android.newmedia.message.MessageAppManager;
import com.ss.android.newmedia.task.AppSettingsThread;
import com.ss.android.newmedia.query.SettingsCollectThread;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.AccountSettingsFragment;
import com.ss.android.sdk.activity.BaseSplashActivity;
import com.ss.android.sdk.activity.BrowserFragment;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.activity.SdkActivityHelper;
import com.ss.android.sdk.activity.UserAgreementFragment;
import com.ss.android.sdk.activity.report.BaseReportActivity;
import com.ss.android.sdk.app.ActionRecord;
import com.ss.android.sdk.app.ActionStateListener;
import com.ss.android.sdk.app.DoneListener;
import com.ss.android.sdk.app.ItemActionState;
import com.ss.android.sdk.app.ItemActionSyncer;
import com.ss.android.sdk.app.OnAccountRefreshListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.app.TextInputFilter;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.plugin.PluginLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig implements LifecycleDispatcher.ActivityLifecycleListener,
        LifecycleDispatcher.ActivityResultListener, AppLog.ConfigListener, AppLog.EventListener,
        UpdateHelper.UpdateListener, WeakHandler.HandlerCallback,
        OnAccountRefreshListener, PluginLoader.PluginCallback {

    protected static final String TAG = "BaseAppData";
    /**
     * Set once by setAppData. getInstance throws until then, and a second setAppData call throws
     * as well, so the instance is never replaced within a process.
     */
    protected static AppConfig sInstance;

    protected static PorterDuffColorFilter sPorterDuffFilter;

    public static final String[] SHARE_TEMPLATE_KEYS = new String[] {
        "share_templates"
    };

    /**
     * Color matrix that subtracts 90 from each of red, green and blue and leaves alpha alone,
     * which darkens an image. For example, a white pixel 255,255,255 becomes 165,165,165, and any
     * channel below 90 clamps to 0.
     */
    protected static final ColorFilter sGrayColorFilter = new ColorMatrixColorFilter(new float[] {
        1, 0, 0, 0, -90,
        0, 1, 0, 0, -90,
        0, 0, 1, 0, -90,
        0, 0, 0, 1, 0});

    /**
     * getCacheSize adds this to the last calculated total. Each finished CacheSizeThread sets it
     * back to 0 after storing a fresh total.
     */
    static final AtomicLong sTempCacheSize = new AtomicLong();

    /**
     * These static flags have three states: -1 means not read yet, and after the first isX or setX
     * call they hold 1 or 0. The synchronized static methods read and write them under the class
     * lock; loadFromPrefs and applySettingsFromJson also assign the notify flag directly.
     */
    private static int sConfirmPush = -1;
    private static int sSelectCheckbox = -1;
    private static int sNotifyEnable = -1;
    /**
     * These hold the most recent tasks started by startEditorTask and startPrefsTask. An
     * unfinished earlier task is cancelled before a new one starts, so at most one of each is kept
     * referenced.
     */
    private static AsyncTask<Void, Void, Void> sEditorTask = null;
    private static AsyncTask<Void, Void, Void> sPrefsTask = null;
    private static int sAllowNetwork = -1;

    /**
     * Server-supplied intervals. loadFromPrefs defaults them to 0, and applySettingsFromJson only
     * replaces them with non-negative values.
     */
    protected long sendInstallAppsInterval;
    protected long sendRecentAppsInterval;
    /**
     * loadFromPrefs defaults this to 10000. applySettingsFromJson never stores less than 10000.
     */
    protected long sendBrowserInfoInterval;
    protected long lastSendBrowserInfoTime;
    protected boolean lastSendBrowserInfoSuccess;
    protected String lastSendBrowserInfoMd5;
    /**
     * These lists are parsed lazily from the matching raw option strings by their getters.
     * applySettingsFromJson nulls a list whenever its raw JSON text changes, so the next getter
     * call parses the new text.
     */
    protected List<BaseReportActivity.ReasonItem> reportOptionList;
    protected List<BaseReportActivity.ReasonItem> reportUserOptionsList;
    protected List<BaseReportActivity.ReasonItem> reportCommentOptionsList;
    protected String reportOptions;
    protected String reportUserOptions;
    protected String reportCommentOptions;
    /**
     * Holds the last resumed activity and is cleared on pause, so a live referent means some
     * activity is in the foreground. Because the reference is weak, this object does not keep an
     * activity from being collected.
     */
    protected WeakReference<Activity> activityRef;

    /**
     * Update-hint backoff state used by checkUpdateHint: the version last hinted, the days to wait
     * before the next hint, and the time of the last hint. loadFromPrefs keeps the day count
     * between 1 and 16.
     */
    protected int lastHintVersion;
    protected int hintVersionDelayDays;
    protected long lastHintTime;
    /**
     * Pre-download window for the latest update version. A delay in seconds of -1 means the day
     * count is used instead.
     */
    protected int preDownloadVersion;
    protected long preDownloadStartTime;
    protected int preDownloadDelayDays;
    protected long preDownloadDelaySecond;

    protected boolean closeActivePushAlert;
    /**
     * Remembers the cache most recently passed to requestCalcCacheSize, so
     * notifyCacheSizeCalculated can run again on it. Because the reference is weak, that extra run
     * is skipped once the cache has been collected.
     */
    private WeakReference<AvatarCache> cacheSizeListenerRef;
    private long firstLocalActivateTime;
    private long socialAddFriendTime;
    protected boolean needSave;
    protected int useWeiboSdk = 1;
    protected long clearCacheTime = 0L;
    protected boolean notifyEnabled = true;
    protected long appStartTime = 0L;
    protected String recommend = "";
    protected boolean shareSlideHint = false;
    protected boolean recommendFlag = false;
    private long settingsCheckTime = 0L;
    private long settingsLoadTime = 0L;
    long lastSignTime = 0L;
    protected String interceptUrls = "";
    protected List<String> interceptUrlList = new ArrayList<>();
    protected String downloadWhiteList = "";
    protected List<String> downloadWhiteUrlList = new ArrayList<>();
    /**
     * Server integers default to -1, meaning unset. getIntSetting also returns -1 for an absent
     * key, so where applySettingsFromJson has no range check, a missing key resets the field to
     * -1.
     */
    protected int forceJsPermission = -1;
    protected boolean allowHtmlVideo = true;
    protected int forceNoHwAcceleration = 0;
    protected int impressionPolicy = -1;
    protected int tweakWebviewBug = -1;
    protected int tweakWebviewDevicemotion = -1;
    protected int tweakWebviewDrawingCache = -1;
    protected String httpReferer = null;
    /**
     * Any value except 0, including the unset -1, makes applyUnifiedUserAgent install the default
     * user agent.
     */
    protected int unifyApiUseragent = -1;
    // whether third-party libraries are loaded, below 0 when not set
    protected int loadThirdpartyLib = -1;
    protected String shareTemplates = "";
    /**
     * Guards initOnce so that the preference load and statistics setup run only on the first call
     * made while network use is allowed.
     */
    protected boolean initialized = false;
    protected long lastUpdateTime = 0L;
    protected long lastRefreshTime = 0L;
    protected long lastActiveSuccessTime = 0L;
    /**
     * Set by setters whose values are persisted only through saveToPrefs. onActivityPaused saves
     * and clears the flag, and saveSettings clears it on every save.
     */
    protected boolean settingsDirty = false;
    private int keepNotifyCount = 0;
    private int maxNotifyCount = 0;
    private int notifyFreshPeriod = 0;
    /**
     * Names of user-setting keys changed since the last send. appendSettingItems uses them to
     * choose which items go into settingJson, and sendUserSettings empties the set on each call.
     */
    protected final Set<String> changedSettingKeys = new HashSet<>();
    /**
     * Replaced by a new object on every sendUserSettings call. putSettingItem writes into
     * whichever object is current.
     */
    protected JSONObject settingJson = new JSONObject();
    protected boolean slideHintShowed = false;
    protected boolean commentHintShowed = false;
    /**
     * These hold the values last written to preferences for the slide and comment hints.
     * setSlideHintShowed and setCommentHintShowed write to preferences only when the new value
     * differs from them.
     */
    protected boolean slideHintCache = false;
    protected boolean commentHintCache = false;
    protected String contactInfo = "";
    protected boolean showRecommandTab = false;
    protected boolean hasShowLoginDlgWhenFavor = false;
    /**
     * Version code saved by a previous run. checkVersionAndStats compares the running version
     * against it.
     */
    protected int lastVersionCode = 0;
    protected boolean shareWhenFavorShowed = false;
    protected boolean shareWhenFavor = false;
    protected boolean shareWhenDiggBuryShowed = false;
    protected boolean shareWhenDiggBury = false;
    protected boolean reportSendHtml = true;
    protected String lastShowGuideApp = "";
    protected long lastShowGuideAppTime = 0L;
    protected long lastShowGuideAppTimeCache = 0L;
    protected boolean defaultSettingLoaded = false;
    /**
     * Set when a settings result is handled; fetchSettingsIfNeeded then waits an hour.
     * lastSettingsRequestTime is set at each request and forces a two-minute gap between requests
     * even when none has answered.
     */
    protected long lastSettingsFetchTime = 0L;
    protected long lastSettingsRequestTime = 0L;
    /**
     * Cleared by handler messages 10008 and 10009. While it is true, fetchSettingsIfNeeded starts
     * no request.
     */
    protected boolean settingsTaskPending = false;
    protected long lastFeedbackTime = 0L;
    protected boolean appShortcutShowed = false;
    /**
     * -1 when unset. applySettingsFromJson replaces these with any server value, including the -1
     * that a missing key produces.
     */
    protected long wapLoadTimeLimitWifi = -1L;
    protected long wapLoadTimeLimitMobile = -1L;
    /**
     * applyActivityFlags applies this flag to each resumed activity unless it is -1.
     */
    protected int activityScreenFlag = -1;
    /**
     * Holds push message ids. saveToPrefs stores them as one string, loadFromPrefs restores them,
     * and message 10010 adds to them.
     */
    protected MessageIdCache messageIdStore = new MessageIdCache(10);
    /**
     * Bound to the main looper, so handleMsg and every posted runnable run on the UI thread
     * whichever thread sends them.
     */
    protected WeakHandler uiHandler = new WeakHandler(Looper.getMainLooper(), this);
    // seconds spent in foreground, over all sessions
    protected long totalForegroundTime = 0L;
    // seconds spent in foreground, in the current session
    protected long sessionForegroundTime = 0L;
    /**
     * Wall-clock milliseconds of the last resume and pause. They are volatile so that reads on
     * other threads see the latest write.
     */
    protected volatile long resumeTime = 0L;
    protected volatile long pauseTime = 0L;
    /**
     * Guards the request and done counters below and the remembered cache reference.
     */
    private final Object cacheSizeLock = new Object();
    private final Object cacheLock = new Object();
    /**
     * requestCalcCacheSize sets the done count equal to the request count whenever it starts a
     * thread. notifyCacheSizeCalculated starts another run when the two counts differ.
     */
    private int cacheSizeRequestCount = 0;
    private int cacheSizeDoneCount = 0;
    /**
     * Total from the last finished CacheSizeThread. It is an AtomicLong because a worker thread
     * writes it and the UI thread reads it.
     */
    private final AtomicLong cacheSizeValue = new AtomicLong(0L);
    private boolean cacheSizeCalculated = false;
    protected boolean hasAgreeProtocol = false;
    /**
     * Server switches that are on by default. The matching getters treat a value of 1 or more as
     * on.
     */
    private int allowUmsocial = 1;
    private int allowBrowserInfo = 0;
    private int allowInsideDownloadManager = 1;
    private int allowLauncherAds = 1;
    private int fixImmMemoryLeak = -1;
    /**
     * 1 by default, and only 0 enables the ad SDK through isTaobaoSdkEnabled.
     * applySettingsFromJson reads this key with optInt, so a missing key yields 0.
     */
    private int taobaoSdkDisable = 1;
    private String taobaoSdkTags = "";
    private long taobaoSdkRefreshInterval = 21600L;
    /**
     * Set only by checkUpdateHintForce after it shows a forced-update dialog. While it is true,
     * checkUpdateHint returns at once.
     */
    private boolean updateHintShown = false;
    /**
     * getWebviewDestroyMode maps any value outside 0 to 2 onto 2.
     */
    private int webviewDestroyMode = 2;
    /**
     * Chooses the update checker in createUpdateChecker. -1 and 0 mean none, 2 tries a checker
     * loaded by class name, and any other value uses the built-in checker.
     */
    private int updateSdk = NewMediaCustomConfig.useMMUpdate ? 2 : -1;
    /**
     * 1 when the custom config's shut-push type is CLOSE_SERVICE. isNotifyActive reads this field.
     */
    private int shutPushOnStopService = NewMediaCustomConfig.getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0;
    private String uninstallQuestionUrl = NewMediaConstants.UNINSTALL_QUESTION_URL;
    private boolean hasSetGetuiAlias = false;
    private String baseUrlOne = null;
    private String baseUrlTwo = null;
    private String extraUrlOne = null;
    private String extraUrlTwo = null;
    /**
     * CacheSizeThread posts this runnable to uiHandler when a calculation ends.
     */
    private final Runnable cacheSizeRunnable = new LaunchRunnable(this);
    /**
     * The notify and query loops in this class iterate these listener lists and skip null entries,
     * except notifyDuration.
     */
    private final ListenerList<CacheSizeListener> cacheSizeListeners = new ListenerList<>();
    protected ListenerList<Object> commentListeners = new ListenerList<>();
    protected ListenerList<ActionStateListener> actionStateListeners = new ListenerList<>();
    protected ListenerList<Refreshable> refreshables = new ListenerList<>();
    protected ListenerList<DoneListener> doneListeners = new ListenerList<>();
    private SparseArray<Object> sizeSparseArray = new SparseArray<>(4);
    private boolean reservedFlag = false;
    private int videoStatisticsFlag = 0;
    private int videoPlayRetryInterval = 15;
    private int videoPlayRetryPolicy = 1;
    private int showVideoSeekbar = 1;
    private final ListenerList<Object> extraListeners = new ListenerList<>();
    private final ListenerList<DurationListener> durationListeners = new ListenerList<>();
    /**
     * True from the start of a SettingsCollectThread until handler message 10005 or 10006 arrives.
     * While it is true, sendUserSettings returns without doing anything.
     */
    private boolean sendingUserSettings = false;

    protected final AppContext appContext;
    protected final int appVersionCode;
    public final Context context;
    protected final String appChannel;
    protected String appKey;
    /**
     * Created inside a try block, so it stays null if construction throws.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Receives the activity resume and pause calls made from the lifecycle callbacks, and a null
     * pause call from onBackgroundStarting.
     */
    protected final AlertManager notificationHelper;

    /**
     * Reads the version code and context from appInfo but does not register the instance.
     * setAppData must be called with the new object before getInstance works or lifecycle
     * callbacks arrive.
     */
    protected AppConfig(AppContext appInfo, String channel, String key) {
        appContext = appInfo;
        appVersionCode = appContext != null ? appContext.getVersionCode() : 1;
        context = appInfo.getContext();
        appChannel = channel;
        appKey = key;
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } catch (Exception e) {
            // ignore
        }
        notificationHelper = new AlertManager(context, this);
    }

    /**
     * Returns the JSON text of the array stored under key, or null when the key is absent or not
     * an array. It reports through bChanged[0] whether that text differs from originValue, and
     * returns originValue unchanged when it does not. For example, originValue "[1]" with the key
     * missing returns null with the flag set, so a missing key clears the stored options.
     */
    private String loadJsonArrayIfChanged(final boolean[] bChanged, final JSONObject jsons, final String key,
            final String originValue) {
        // Reset first, because the caller reuses one array for several keys and must not see the
        // previous key's flag.
        bChanged[0] = false;
        String newValue = null;
        try {
            final JSONArray jsonArray = jsons.optJSONArray(key);
            if (jsonArray != null) {
                newValue = jsonArray.toString();
            }
        } catch (Exception e) {
        }
        if (!StringUtils.equal(newValue, originValue)) {
            bChanged[0] = true;
            return newValue;
        } else {
            return originValue;
        }
    }

    /**
     * Cancels any unfinished earlier load task, which may interrupt it, then starts a new
     * MiscConfigLoadTask. Errors while creating or executing the task are swallowed, and in that
     * case the callback is not reached from this method.
     */
    public static void startPrefsTask(Context context, PrefsLoadCallback callback) {
        if (sPrefsTask != null && sPrefsTask.getStatus() != AsyncTask.Status.FINISHED) {
            sPrefsTask.cancel(true);
        }
        try {
            sPrefsTask = new MiscConfigLoadTask(context, callback);
            AsyncTaskUtils.executeAsyncTask(sPrefsTask, new Void[0]);
        } catch (Throwable e) {
        }
    }

    /**
     * Follows the same pattern as startPrefsTask but hands the task the application context, so
     * the task does not hold the caller's activity.
     */
    public static void startEditorTask(Context ctx, PrefsEditCallback callback) {
        if (sEditorTask != null && sEditorTask.getStatus() != AsyncTask.Status.FINISHED) {
            sEditorTask.cancel(true);
        }
        Context context = ctx.getApplicationContext();
        try {
            sEditorTask = new MiscConfigSaveTask(context, callback);
            AsyncTaskUtils.executeAsyncTask(sEditorTask, new Void[0]);
        } catch (Throwable e) {
        }
    }

    /**
     * Must run exactly once per process, before any getInstance call. A null argument or a second
     * call throws. Registering with LifecycleDispatcher makes this object receive every activity's
     * resume, pause and result callbacks.
     */
    protected static void setAppData(AppConfig appData) {
        if (appData == null) {
            throw new IllegalArgumentException("BaseAppData can not be null");
        }
        if (sInstance != null) {
            throw new IllegalStateException("BaseAppData already inited");
        }
        sInstance = appData;
        LifecycleDispatcher.addActivityLifecycleListener(appData);
        LifecycleDispatcher.addActivityResultListener(appData);
        if (Logger.debug() && Logger.debug()) {
            Logger.d("Process", " AppData = " + sInstance.toString() + " pid = "
                    + String.valueOf(android.os.Process.myPid()));
        }
    }

    /**
     * Appends each array element as text and skips empty strings. A null array adds nothing, and
     * optString turns non-string elements into their text, so the number 12 is added as "12".
     */
    private void addNonEmptyStrings(JSONArray array, List<String> dest) {
        if (array == null) {
            return;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String str = array.optString(i);
            if (str != null && str.length() > 0) {
                dest.add(str);
            }
        }
    }

    public static AppConfig getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("BaseAppData not init");
        }
        return sInstance;
    }

    public static ColorFilter getGrayColorFilter() {
        return sGrayColorFilter;
    }

    public static PorterDuffColorFilter getPorterDuffFilter() {
        return sPorterDuffFilter;
    }

    /**
     * Runs on handler message 105. It initializes the ad adapter only when taobaoSdkDisable is 0,
     * and any throwable is swallowed so that it does not propagate out of handleMsg.
     */
    private void initAdSdkIfNeeded() {
        try {
            if (isTaobaoSdkEnabled()) {
                AdAdapterLoader.initTaoBao(context.getApplicationContext(), getAdActivityClasses());
            }
        } catch (Throwable e) {
        }
    }

    private void applyActivityFlags(Context context) {
        if (activityScreenFlag != -1 && context instanceof Activity) {
            ActivityUtils.applyScreenFlag((Activity) context, activityScreenFlag);
        }
    }

    /**
     * Returns a new pair on each call. The first filter caps input at 20 characters and the second
     * applies TextInputFilter.
     */
    public static InputFilter[] getInputFilters() {
        return new InputFilter[] { new InputFilter.LengthFilter(20), new TextInputFilter() };
    }

    /**
     * Writes only when the value changes. It stores the new int asynchronously in "app_setting"
     * and tells MessageAppManager whether network is allowed, using this confirm-push value.
     * Exceptions are swallowed, so the cached value may already be updated even when the write did
     * not happen.
     */
    public static synchronized void setConfirmPush(Context context, boolean confirmPush) {
        try {
            int newValue = confirmPush ? 1 : 0;
            if (sConfirmPush != newValue) {
                sConfirmPush = newValue;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                editor.putInt("confirm_push", sConfirmPush);
                SharedPrefsCompat.apply(editor);
                MessageAppManager.getInstance().setAllowNetwork(context, sConfirmPush > 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same change-only write as setConfirmPush, for the welcome checkbox state. It does not notify
     * any other component.
     */
    public static synchronized void setSelectCheckbox(Context context, boolean selectCheckbox) {
        int newValue = selectCheckbox ? 1 : 0;
        try {
            if (sSelectCheckbox != newValue) {
                sSelectCheckbox = newValue;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                editor.putInt("select_checkbox", sSelectCheckbox);
                SharedPrefsCompat.apply(editor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Updates the network permission flag and its preference only on change, and passes the new
     * permission to MessageAppManager. isAllowNetwork reads the cached value, and on a first read
     * it also starts the app log.
     */
    public static synchronized void setAllowNetwork(Context context, boolean allow) {
        try {
            int newValue = allow ? 1 : 0;
            if (sAllowNetwork != newValue) {
                sAllowNetwork = newValue;
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
                editor.putInt("allow_network", sAllowNetwork);
                SharedPrefsCompat.apply(editor);
                MessageAppManager.getInstance().setAllowNetwork(context, sAllowNetwork > 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The first call loads the cache. When the custom config asks for confirmation, the value
     * comes from preferences with a default of 0; otherwise it is 1. Any exception answers true.
     */
    public static synchronized boolean isConfirmPush(Context context) {
        try {
            if (sConfirmPush == -1) {
                if (NewMediaCustomConfig.sConfirmPush) {
                    sConfirmPush = context.getSharedPreferences("app_setting", 0).getInt("confirm_push", 0);
                } else {
                    sConfirmPush = 1;
                }
            }
            return sConfirmPush > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Synchronizing on AppConfig.class takes the same lock as the synchronized static methods
     * around it. The default comes from the custom config, and when no welcome checkbox is shown
     * the answer is always true.
     */
    public static boolean isSelectCheckbox(Context context) {
        synchronized (AppConfig.class) {
            try {
                if (sSelectCheckbox == -1) {
                    if (NewMediaCustomConfig.sShowWelcomeCheckBox) {
                        sSelectCheckbox = context.getSharedPreferences("app_setting", 0)
                                .getInt("select_checkbox", NewMediaCustomConfig.selectCheckboxDefault ? 1 : 0);
                    } else {
                        sSelectCheckbox = 1;
                    }
                }
                return sSelectCheckbox > 0;
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * Loads the flag from preferences on first use, with the custom config's default.
     * loadFromPrefs and applySettingsFromJson also assign it, so this lazy read only matters
     * before those run.
     */
    public static synchronized boolean isNotifyEnable(Context context) {
        try {
            if (sNotifyEnable == -1) {
                sNotifyEnable = context.getSharedPreferences("app_setting", 0)
                        .getInt("allow_settings_notify_enable", NewMediaCustomConfig.settingsNotifyEnabled ? 1 : 0);
            }
            return sNotifyEnable > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Copies the resolved flag into NewMediaCustomConfig. Later code uses that value as the
     * default for this key, both when reading preferences and when parsing server settings.
     */
    public static synchronized void refreshNotifyEnable(Context context) {
        if (isNotifyEnable(context)) {
            NewMediaCustomConfig.settingsNotifyEnabled = true;
        } else {
            NewMediaCustomConfig.settingsNotifyEnabled = false;
        }
    }

    /**
     * On the first call it resolves the cache, passes it to MessageAppManager, and starts the app
     * log manager if it has not started yet, giving it the common config from getInstance;
     * setAppData must therefore have run. Later calls only read the cache, and any exception
     * answers true.
     */
    public static synchronized boolean isAllowNetwork(Context context) {
        try {
            if (sAllowNetwork == -1) {
                if (NewMediaCustomConfig.sConfirmNetWork) {
                    sAllowNetwork = context.getSharedPreferences("app_setting", 0).getInt("allow_network", 0);
                    MessageAppManager.getInstance().setAllowNetwork(context, sAllowNetwork > 0);
                } else {
                    sAllowNetwork = 1;
                    MessageAppManager.getInstance().setAllowNetwork(context, sAllowNetwork > 0);
                }
                if (!AppLogManager.getInstance(context).isStarted()) {
                    AppLogManager.getInstance(context).start();
                    AppLogManager.getInstance(context).setAppContext(getInstance().getCommonConfig());
                }
            }
            return sAllowNetwork > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Both this setter and setRecommendFlag refresh every registered Refreshable right away.
     * Neither value is persisted here.
     */
    public void setShareSlideHint(boolean flag) {
        shareSlideHint = flag;
        refreshAll();
    }

    public void setRecommendFlag(boolean flag) {
        recommendFlag = flag;
        refreshAll();
    }

    public void setNeedSave(boolean flag) {
        needSave = flag;
    }

    /**
     * Written straight to preferences instead of being marked dirty.
     */
    public void setHasShowLoginDlgWhenFavor(boolean flag) {
        hasShowLoginDlgWhenFavor = flag;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("has_show_login_dlg_when_favor", hasShowLoginDlgWhenFavor);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * sendUserSettings writes false before sending and message 10005 writes true. A false value
     * after a restart therefore means the last send did not complete.
     */
    public void setSendUserSettingsResult(boolean result) {
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("send_user_settings_result", result);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Builds settingJson from scratch, with all four items or only the changed ones, then empties
     * the changed-key set even when no send follows. For example, after only setNightMode in night
     * mode, doSendAll false produces {"night_mode":1}.
     */
    public void sendUserSettings(boolean doSendAll) {
        if (sendingUserSettings) {
            return;
        }
        settingJson = new JSONObject();
        appendSettingItems(doSendAll);
        changedSettingKeys.clear();
        if (settingJson.length() == 0) {
            return;
        }
        // The result flag is reset before the send starts, so an interrupted send leaves it false.
        setSendUserSettingsResult(false);
        String strSettings = settingJson.toString();
        // Without a network, nothing is sent and sendingUserSettings stays false.
        if (NetworkUtils.isNetworkAvailable(context)) {
            sendingUserSettings = true;
            new SettingsCollectThread(context, uiHandler, strSettings, true).start();
        }
    }

    /**
     * Protected so subclasses can add their own items. With doSendAll false and no changed keys it
     * adds nothing, and sendUserSettings then stops at its empty check.
     */
    protected void appendSettingItems(boolean doSendAll) {
        if (!doSendAll && (changedSettingKeys == null || changedSettingKeys.isEmpty())) {
            return;
        }
        if (doSendAll || changedSettingKeys.contains("night_mode")) {
            putSettingItem("night_mode", NightModeManager.isNightMode() ? 1 : 0);
        }
        if (doSendAll || changedSettingKeys.contains("apn_notify")) {
            putSettingItem("apn_notify", notifyEnabled ? 1 : 0);
        }
        if (doSendAll || changedSettingKeys.contains("repost_digg")) {
            putSettingItem("repost_digg", shareWhenDiggBury ? 1 : 0);
        }
        if (doSendAll || changedSettingKeys.contains("repost_favor")) {
            putSettingItem("repost_favor", shareWhenFavor ? 1 : 0);
        }
    }

    /**
     * Acts only when bDelay is true and notifications are enabled. In that case it re-registers
     * the push service and refreshes push types 1 and 6.
     */
    public void updatePushState(boolean bDelay) {
        if (isNotifyEnabled() && bDelay) {
            MessageAppManager.getInstance().setAllowNetwork(context, sAllowNetwork > 0);
            MessageAppManager.getInstance().registerFinalService();
            MessageAppManager.getInstance().refreshPushState(context, 1);
            MessageAppManager.getInstance().refreshPushState(context, 6);
        }
    }

    public boolean isShareWhenFavor() {
        return shareWhenFavor;
    }

    /**
     * Only updates memory and marks settings dirty; the cached preference value used by
     * setCommentHintShowed is left untouched.
     */
    public void setCommentHintFlag(boolean flag) {
        commentHintShowed = flag;
        settingsDirty = true;
    }

    public boolean isShareFavorShowed() {
        return shareWhenFavorShowed;
    }

    /**
     * Marks the key for the next user-settings send and the whole settings for saving on the next
     * pause. saveToPrefs stores the mode under night_mode_toggled.
     */
    public void setNightMode(boolean nightMode) {
        changedSettingKeys.add("night_mode");
        NightModeManager.setNightMode(nightMode);
        settingsDirty = true;
    }

    public void setAppShortcutShowed(boolean shown) {
        appShortcutShowed = shown;
        settingsDirty = true;
    }

    public boolean isSendBrowserInfoEnabled() {
        return true;
    }

    public boolean isMessageEnabled() {
        return true;
    }

    public boolean isReportEnabled() {
        return false;
    }

    public Class<? extends IDownloadData> getDownloadDataClass() {
        return null;
    }

    public boolean isShowNotifyOnStop() {
        return false;
    }

    public Fragment createFragment() {
        return new UserAgreementFragment();
    }

    public boolean isFeedEnabled() {
        return false;
    }

    /**
     * Returns the new request count, or 0 when cache is null. Each accepted call replaces the
     * remembered cache, which is then the one used if notifyCacheSizeCalculated starts another
     * run.
     */
    public int requestCalcCacheSize(AvatarCache cache) {
        int count = 0;
        if (cache != null) {
            Logger.d("BaseAppData", "requestCalcCacheSize " + cacheSizeRequestCount);
            synchronized (cacheSizeLock) {
                // a calculation is already running when requests are ahead of finished ones
                boolean running = cacheSizeRequestCount > cacheSizeDoneCount;
                cacheSizeRequestCount++;
                cacheSizeListenerRef = new WeakReference<>(cache);
                if (!running) {
                    cacheSizeDoneCount = cacheSizeRequestCount;
                    new CacheSizeThread(cache).start();
                }
                count = cacheSizeRequestCount;
            }
        }
        return count;
    }

    public int getChannelFlag(ChannelInfo channelInfo) {
        return -1;
    }

    /**
     * Returns -1 for an absent or non-numeric key. Several callers check for a non-negative or
     * positive value to tell whether the server actually sent the key.
     */
    protected int getIntSetting(final JSONObject settings, final String key) {
        return settings.optInt(key, -1);
    }

    public Intent createIntent(Context activity, int itemId, int type, JSONObject extra, boolean fromDetail) {
        return null;
    }

    public Intent createMetaIntent(Context activity, long commentId, String fromPage, String logPb,
            int showSoftInputMode) {
        return null;
    }

    /**
     * The id object is created as an inner instance tied to messageIdStore, and its fields are
     * filled from the arguments.
     */
    public MessageIdCache.MessageId createMessageId(long id, long time) {
        MessageIdCache.MessageId msgId = messageIdStore.new MessageId();
        msgId.id = id;
        msgId.time = time;
        return msgId;
    }

    public JsBridge createJsBridge(Context ctx, DownloadDispatcher.Listener callback) {
        return new JsBridge(this, ctx, callback);
    }

    /**
     * Asks the listeners in order and returns the first non-null state. A null item, or no
     * listener with an answer, gives null.
     */
    public ItemActionState getActionState(MediaItem item) {
        if (item != null) {
            for (ActionStateListener listener : actionStateListeners) {
                if (listener != null) {
                    ItemActionState state = listener.getActionState(item);
                    if (state != null) {
                        return state;
                    }
                }
            }
            return null;
        }
        return null;
    }

    public MediaItem getItem(ItemKey key, ItemType type) {
        return null;
    }

    /**
     * Adds " JsSdk/2" to a non-empty agent string. A null agent becomes "" and stays empty, and
     * applyUserAgent then leaves the WebView's agent unchanged.
     */
    public String buildUserAgent(Context context, WebView webView) {
        String userAgent = UrlUtils.getUserAgent(context, webView);
        if (userAgent == null) {
            userAgent = "";
        }
        return !StringUtils.isEmpty(userAgent) ? userAgent + " JsSdk/2" : userAgent;
    }

    @Override
    public void onConfigUpdated() {
        // Moves the handling to the main thread as message 102, where the active report and push
        // setup run.
        uiHandler.sendEmptyMessage(102);
    }

    /**
     * Actions 18 and 19 also go through notifyItemEvent before the database helper sees them. item
     * must be non-null, because its type is read to choose the helper.
     */
    public void onItemAction(int action, long time, MediaItem item) {
        if (action == 18 || action == 19) {
            notifyItemEvent(action, item);
        }
        AbsDBHelper dbHelper = getDbHelper(item.type);
        if (dbHelper != null) {
            dbHelper.onItemAction(action, time, item);
        }
    }

    public void onItemActionUpdated(int action, long time, MediaItem item, boolean flag) {
        if (action == 18 || action == 19) {
            notifyItemEvent(action, item);
        }
        AbsDBHelper dbHelper = getDbHelper(item.type);
        if (dbHelper != null) {
            dbHelper.onItemActionUpdated(action, time, item, flag);
        }
    }

    protected void notifyItemEvent(int eventType, MediaItem item) {
    }

    @Override
    public void onSessionStart(long sessionId) {
        // Message 103 runs onNewSession on the main thread, while the syncer is told directly on
        // the calling thread.
        uiHandler.sendEmptyMessage(103);
        ItemActionSyncer.getInstance().onSessionStart(sessionId);
    }

    /**
     * Only updates the in-memory value; the context argument is not used.
     */
    public void setLastFeedbackTime(long lastFeedbackTime, Context context) {
        this.lastFeedbackTime = lastFeedbackTime;
    }

    @Override
    public void onEventSaved(long id, String category, JSONObject data) {
    }

    /**
     * Records the activity and the resume time, and resets the session total when the pause lasted
     * more than three minutes. All remaining work is skipped for a splash activity until its
     * welcome is accepted, so no ad fetch, sync, settings fetch or location refresh happens before
     * that.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ActivityInterface && ((ActivityInterface) activity).isAnalyticsEnabled()) {
            EventLogger.activityStart(activity);
        }
        long now = System.currentTimeMillis();
        activityRef = new WeakReference<>(activity);
        resumeTime = now;
        // a pause longer than three minutes starts a new session
        if (now - pauseTime > 180000L) {
            sessionForegroundTime = 0L;
        }
        // Non-splash activities always pass this check, and splash activities pass only once
        // isWelcomeAccepted returns true.
        if (!(activity instanceof BaseSplashActivity) || ((BaseSplashActivity) activity).isWelcomeAccepted()) {
            notificationHelper.onActivityResume(activity);
            SpipeDataManager.getInstance().checkSyncOnResume(activity);
            AdManager.getInstance(context).tryFetchAd();
            StatsAgent.onResume(activity);
            ActiveReporter.onActivityResumed(activity);
            fetchSettingsIfNeeded(activity);
            applyActivityFlags(activity);
            if (Logger.debug()) {
                Logger.i("LocationHelper", "BaseAppData onActivityResumed tryRefreshLocation()");
            }
            LocationProvider.getInstance(activity).tryRefreshLocation();
            AppStateMonitor.getInstance().onResume();
        }
    }

    public void startFragment(Activity activity, Fragment fragment, int resId) {
        UrlUtils.startFragment(activity, fragment, resId);
    }

    /**
     * Synchronized so that two callers cannot both run the first-time setup. Nothing happens while
     * network use is not allowed. The first allowed call loads preferences and sets up statistics
     * and push, and every allowed call checks the version and launch statistics.
     */
    public synchronized void initOnce(Context context) {
        if (isAllowNetwork(context)) {
            if (initialized) {
                checkVersionAndStats(context);
            } else {
                initialized = true;
                // Preferences must load before initStatistics, because it reads isNotifyEnabled
                // and isNotifyActive from the loaded fields.
                loadSettingsAndInit(context);
                initStatistics(context);
                checkVersionAndStats(context);
            }
        }
    }

    /**
     * Not marked dirty, so the new time reaches preferences only when something else triggers
     * saveSettings.
     */
    public void setClearCacheTime(Context context, long time) {
        this.clearCacheTime = time;
    }

    /**
     * Puts every persisted field into the editor without applying it; saveSettings applies the
     * editor. Keys must match loadFromPrefs exactly, including the leading space in "
     * report_send_html", or values will not be read back.
     */
    protected void saveToPrefs(final SharedPreferences.Editor editor) {
        editor.putBoolean("default_setting_loaded", defaultSettingLoaded);
        editor.putInt("keep_notify_count", keepNotifyCount);
        editor.putInt("max_notify_count", maxNotifyCount);
        editor.putInt("notify_fresh_period", notifyFreshPeriod);
        editor.putString("intercept_urls", interceptUrls);
        editor.putString("download_white_list", downloadWhiteList);
        editor.putInt("force_js_permission", forceJsPermission);
        editor.putBoolean("allow_html_video", allowHtmlVideo);
        editor.putInt("force_no_hw_acceleration", forceNoHwAcceleration);
        editor.putInt("impression_policy", impressionPolicy);
        editor.putInt("tweak_webview_bug", tweakWebviewBug);
        editor.putInt("tweak_webview_devicemotion", tweakWebviewDevicemotion);
        editor.putInt("tweak_webview_drawing_cache", tweakWebviewDrawingCache);
        editor.putString("http_referer", httpReferer);
        editor.putInt("unify_api_useragent", unifyApiUseragent);
        editor.putLong("clear_cache_time", clearCacheTime);
        editor.putString("recommend", recommend);
        // Stores the running version rather than lastVersionCode, so after any save the next
        // launch sees no version change.
        editor.putInt("last_version_code", appContext.getVersionCode());
        editor.putBoolean("share_when_favor", shareWhenFavor);
        editor.putBoolean("share_when_favor_showed", shareWhenFavorShowed);
        editor.putBoolean("share_when_digg_bury", shareWhenDiggBury);
        editor.putBoolean("share_when_digg_bury_showed", shareWhenDiggBuryShowed);
        editor.putLong("social_add_friend_time", socialAddFriendTime);
        editor.putBoolean("night_mode_toggled", NightModeManager.isNightMode());
        editor.putBoolean("app_shortcut_showed", appShortcutShowed);
        editor.putBoolean(" report_send_html", reportSendHtml);
        editor.putString("contact_info", contactInfo);
        editor.putString("share_templates", shareTemplates);
        editor.putBoolean("close_active_push_alert", closeActivePushAlert);
        editor.putLong("send_install_apps_interval", sendInstallAppsInterval);
        editor.putLong("send_recent_apps_interval", sendRecentAppsInterval);
        editor.putString("report_options", reportOptions);
        editor.putString("report_user_options", reportUserOptions);
        editor.putString("report_comment_options", reportCommentOptions);
        editor.putLong("send_browser_info_interval", sendBrowserInfoInterval);
        editor.putLong("last_send_browser_info_Time", lastSendBrowserInfoTime);
        editor.putBoolean("last_send_browser_info_success", lastSendBrowserInfoSuccess);
        editor.putString("last_send_browser_info_md5", lastSendBrowserInfoMd5);
        editor.putInt("allow_browser_info", allowBrowserInfo);
        editor.putInt("allow_inside_download_manager", allowInsideDownloadManager);
        editor.putInt("allow_launcher_ads", allowLauncherAds);
        editor.putInt("fix_imm_memory_leak", fixImmMemoryLeak);
        editor.putBoolean("has_agree_protocol", hasAgreeProtocol);
        editor.putInt("allow_umsocial", allowUmsocial);
        editor.putString("notify_message_ids", messageIdStore.toStorageString());
        editor.putInt("taobao_sdk_disable", taobaoSdkDisable);
        editor.putString("taobao_sdk_tags", taobaoSdkTags);
        editor.putLong("taobao_sdk_refresh_interval", taobaoSdkRefreshInterval);
        editor.putLong("wap_load_time_limit_wifi", wapLoadTimeLimitWifi);
        editor.putLong("wap_load_time_limit_mobile", wapLoadTimeLimitMobile);
        editor.putLong("first_local_activate_time", firstLocalActivateTime);
        editor.putInt("webview_destroy_mode", webviewDestroyMode);
        editor.putInt("use_weibo_sdk", useWeiboSdk);
        editor.putInt("shut_push_on_stop_service", shutPushOnStopService);
        editor.putString("uninstall_question_url", uninstallQuestionUrl);
        editor.putBoolean("has_set_getui_alias", hasSetGetuiAlias);
        editor.putInt("allow_settings_notify_enable", sNotifyEnable);
        editor.putInt("video_statistics_flag", videoStatisticsFlag);
        editor.putInt("video_play_retry_interval", videoPlayRetryInterval);
        editor.putInt("video_play_retry_policy", videoPlayRetryPolicy);
        editor.putInt("show_video_seekbar", showVideoSeekbar);
    }

    /**
     * Restores fields from "app_setting" and pushes some of them straight into their consumers:
     * WebView tweaks, the IMM fix, night mode and message ids. The URL lists are rebuilt from
     * their stored JSON text.
     */
    protected void loadFromPrefs(final SharedPreferences pref) {
        defaultSettingLoaded = pref.getBoolean("default_setting_loaded", false);
        keepNotifyCount = pref.getInt("keep_notify_count", 0);
        maxNotifyCount = pref.getInt("max_notify_count", 0);
        notifyFreshPeriod = pref.getInt("notify_fresh_period", 0);
        interceptUrls = pref.getString("intercept_urls", "");
        if (interceptUrls == null) {
            interceptUrls = "";
        }
        // Clearing before parsing means unparsable stored text leaves an empty list rather than
        // old entries.
        try {
            interceptUrlList.clear();
            if (interceptUrls.length() > 0) {
                addNonEmptyStrings(new JSONArray(interceptUrls), interceptUrlList);
            }
        } catch (Exception e) {
        }
        downloadWhiteList = pref.getString("download_white_list", "");
        if (downloadWhiteList == null) {
            downloadWhiteList = "";
        }
        try {
            downloadWhiteUrlList.clear();
            if (downloadWhiteList.length() > 0) {
                addNonEmptyStrings(new JSONArray(downloadWhiteList), downloadWhiteUrlList);
            }
        } catch (Exception e) {
        }
        forceJsPermission = pref.getInt("force_js_permission", -1);
        allowHtmlVideo = pref.getBoolean("allow_html_video", true);
        forceNoHwAcceleration = pref.getInt("force_no_hw_acceleration", 0);
        impressionPolicy = pref.getInt("impression_policy", -1);
        tweakWebviewBug = pref.getInt("tweak_webview_bug", -1);
        WebViewTweaker.setTweakWebviewBug(tweakWebviewBug);
        tweakWebviewDevicemotion = pref.getInt("tweak_webview_devicemotion", -1);
        WebViewTweaker.setTweakDeviceMotion(tweakWebviewDevicemotion);
        tweakWebviewDrawingCache = pref.getInt("tweak_webview_drawing_cache", -1);
        WebViewTweaker.setTweakDrawingCache(tweakWebviewDrawingCache);
        httpReferer = pref.getString("http_referer", null);
        unifyApiUseragent = pref.getInt("unify_api_useragent", -1);
        clearCacheTime = pref.getLong("clear_cache_time", clearCacheTime);
        notifyEnabled = pref.getBoolean("notify_enabled", true);
        recommend = pref.getString("recommend", "");
        pref.getBoolean("slide_hint_showed", false);
        slideHintShowed = true;
        commentHintShowed = pref.getBoolean("comment_hint_showed", false);
        socialAddFriendTime = pref.getLong("social_add_friend_time", 0L);
        slideHintCache = slideHintShowed;
        commentHintCache = commentHintShowed;
        lastHintVersion = pref.getInt("last_hint_version", 0);
        hintVersionDelayDays = pref.getInt("hint_version_delay_days", 1);
        // Clamped to 1 to 16 days, the same bounds that checkUpdateHint keeps while doubling the
        // delay.
        if (hintVersionDelayDays < 1) {
            hintVersionDelayDays = 1;
        } else if (hintVersionDelayDays > 16) {
            hintVersionDelayDays = 16;
        }
        lastHintTime = pref.getLong("last_hint_time", 0L);
        lastVersionCode = pref.getInt("last_version_code", 0);
        preDownloadVersion = pref.getInt("pre_download_version", 0);
        preDownloadStartTime = pref.getLong("pre_download_start_time", 0L);
        preDownloadDelayDays = pref.getInt("pre_download_delay_days", 0);
        preDownloadDelaySecond = pref.getLong("pre_download_delay_second", -1L);
        shareWhenFavor = pref.getBoolean("share_when_favor", false);
        shareWhenFavorShowed = pref.getBoolean("share_when_favor_showed", false);
        shareWhenDiggBury = pref.getBoolean("share_when_digg_bury", false);
        shareWhenDiggBuryShowed = pref.getBoolean("share_when_digg_bury_showed", false);
        NightModeManager.setNightMode(pref.getBoolean("night_mode_toggled", false));
        pref.getBoolean("app_shortcut_showed", false);
        appShortcutShowed = true;
        contactInfo = pref.getString("contact_info", "");
        lastFeedbackTime = pref.getLong("last_get_all_feedback_time", 0L);
        showRecommandTab = pref.getBoolean("show_recommand_tab", false);
        shareTemplates = pref.getString("share_templates", getDefaultShareTemplates());
        reportSendHtml = pref.getBoolean(" report_send_html", isDefaultReportSendHtml());
        lastSignTime = pref.getLong("last_sign_time", 0L);
        closeActivePushAlert = pref.getBoolean("close_active_push_alert", false);
        reportOptions = pref.getString("report_options", null);
        reportUserOptions = pref.getString("report_user_options", null);
        reportCommentOptions = pref.getString("report_comment_options", null);
        sendInstallAppsInterval = pref.getLong("send_install_apps_interval", 0L);
        sendRecentAppsInterval = pref.getLong("send_recent_apps_interval", 0L);
        sendBrowserInfoInterval = pref.getLong("send_browser_info_interval", 10000L);
        lastSendBrowserInfoTime = pref.getLong("last_send_browser_info_Time", 0L);
        lastSendBrowserInfoSuccess = pref.getBoolean("last_send_browser_info_success", false);
        lastSendBrowserInfoMd5 = pref.getString("last_send_browser_info_md5", "");
        allowBrowserInfo = pref.getInt("allow_browser_info", 0);
        pref.getBoolean("has_agree_protocol", false);
        hasAgreeProtocol = true;
        allowUmsocial = pref.getInt("allow_umsocial", 1);
        allowInsideDownloadManager = pref.getInt("allow_inside_download_manager", 1);
        allowLauncherAds = pref.getInt("allow_launcher_ads", 1);
        fixImmMemoryLeak = pref.getInt("fix_imm_memory_leak", -1);
        // The unset value -1 enables the fix; only an explicit 0 turns it off.
        ImmLeakFixer.setEnabled(fixImmMemoryLeak != 0);
        messageIdStore.loadFromString(pref.getString("notify_message_ids", ""));
        taobaoSdkDisable = pref.getInt("taobao_sdk_disable", 1);
        taobaoSdkTags = pref.getString("taobao_sdk_tags", "");
        taobaoSdkRefreshInterval = pref.getLong("taobao_sdk_refresh_interval", 21600L);
        wapLoadTimeLimitWifi = pref.getLong("wap_load_time_limit_wifi", -1L);
        wapLoadTimeLimitMobile = pref.getLong("wap_load_time_limit_mobile", -1L);
        firstLocalActivateTime = pref.getLong("first_local_activate_time", -1L);
        long now = System.currentTimeMillis();
        // A missing value (-1) or a time in the future, for example after a clock change, is
        // replaced with the current time and marked dirty, so the next pause saves it.
        if (firstLocalActivateTime < 0L || firstLocalActivateTime > now) {
            // initialize to current time on first startup
            firstLocalActivateTime = now;
            settingsDirty = true;
        }
        webviewDestroyMode = pref.getInt("webview_destroy_mode", 2);
        useWeiboSdk = pref.getInt("use_weibo_sdk", 1);
        updateSdk = pref.getInt("update_sdk", NewMediaCustomConfig.useMMUpdate ? 2 : -1);
        shutPushOnStopService = pref.getInt("shut_push_on_stop_service",
                NewMediaCustomConfig.getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0);
        uninstallQuestionUrl = pref.getString("uninstall_question_url", NewMediaConstants.UNINSTALL_QUESTION_URL);
        hasSetGetuiAlias = pref.getBoolean("has_set_getui_alias", false);
        // Overwrites the static notify cache from preferences, falling back to the custom config's
        // default.
        sNotifyEnable = pref.getInt("allow_settings_notify_enable", NewMediaCustomConfig.settingsNotifyEnabled ? 1 : 0);
        videoStatisticsFlag = pref.getInt("video_statistics_flag", 0);
        videoPlayRetryInterval = pref.getInt("video_play_retry_interval", 15);
        videoPlayRetryPolicy = pref.getInt("video_play_retry_policy", 1);
        showVideoSeekbar = pref.getInt("show_video_seekbar", 1);
    }

    /**
     * Delivers msg to handleMsg on the main thread.
     */
    public void sendMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    /**
     * Finds the three views in activity, not in commentContainer, so the activity's layout must
     * contain all three ids. Each resource in the pairs below is chosen by isNightMode.
     */
    public void applyCommentTheme(View commentContainer, Resources resource, boolean isNightMode, Activity activity) {
        View vGroup = activity.findViewById(R.id.bottom_vertical_line);
        ImageView ivIcon = (ImageView) activity.findViewById(R.id.ss_write_icon);
        TextView tvHint = (TextView) activity.findViewById(R.id.post_comment);

        int bgRes = isNightMode ? R.drawable.comment_write_bg_night : R.drawable.comment_write_bg;
        int leftRes = isNightMode ? R.drawable.comment_vertical_line_night : R.drawable.comment_vertical_line;
        int iconRes = isNightMode ? R.drawable.comment_write_icon_night : R.drawable.comment_write_icon;
        int colorRes = isNightMode ? R.color.write_comment_hint_text_night : R.color.write_comment_hint_text;
        int drawableRes = isNightMode ? R.drawable.comment_write_input_bg_night : R.drawable.comment_write_input_bg;

        ViewUtils.setBackgroundResource(commentContainer, bgRes);
        ViewUtils.setBackgroundResource(vGroup, leftRes);
        ivIcon.setImageResource(iconRes);
        tvHint.setTextColor(resource.getColor(colorRes));
        ViewUtils.setBackgroundResource(tvHint, drawableRes);
    }

    /**
     * A null WebView is ignored, and an empty built agent leaves the WebView's current agent in
     * place.
     */
    public void applyUserAgent(WebView webView) {
        if (webView == null) {
            return;
        }
        String userAgent = buildUserAgent(webView.getContext(), webView);
        if (!StringUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }
    }

    /**
     * Runs on the main thread for message 10008. Settings are saved right away if anything
     * changed. The unified user agent is applied again, and plugins are installed unless
     * load_thirdparty_lib came back as 0.
     */
    void handleSettingsResult(AppSettingsThread.Result result) {
        boolean initial = false;
        lastSettingsFetchTime = System.currentTimeMillis();
        boolean changed;
        // A default result counts as initial only the first time. After defaultSettingLoaded is
        // set, later default results no longer force a save or enable repost settings.
        if (result.isDefault && !defaultSettingLoaded) {
            defaultSettingLoaded = true;
            initial = true;
            changed = true;
        } else {
            changed = false;
        }
        if (result.userSettings != null && applyRepostSettings(result.userSettings, initial)) {
            changed = true;
        }
        if (result.appSettings != null && applySettingsFromJson(result.appSettings)) {
            changed = true;
        }
        if (changed) {
            saveSettings(context);
        }
        applyUnifiedUserAgent();
        // The unset -1 also installs plugins. onPluginInstalled then posts message 105.
        if (loadThirdpartyLib != 0) {
            PluginLoader.setCallback(this);
            PluginLoader.install(context);
        }
    }

    public void addRefreshable(Refreshable refreshable) {
        refreshables.add(refreshable);
    }

    public void addDurationListener(DurationListener durationListener) {
        durationListeners.add(durationListener);
    }

    public void addDoneListener(DoneListener doneListener) {
        doneListeners.add(doneListener);
    }

    public void notifyActionState(MediaItem item, ItemActionState state) {
        for (ActionStateListener listener : actionStateListeners) {
            if (listener != null) {
                listener.setActionState(item, state);
            }
        }
    }

    /**
     * Takes a Boolean, so a null argument throws when unboxed. MessageAppManager is told only on a
     * real change, but the preference is always written and the push state re-evaluated. Push
     * types 6 and 1 are disabled or refreshed only when their service switch reads 1.
     */
    public void setNotifyEnabled(Boolean flag) {
        changedSettingKeys.add("apn_notify");
        if (notifyEnabled != flag.booleanValue()) {
            MessageAppManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), flag.booleanValue());
        }
        notifyEnabled = flag;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putBoolean("notify_enabled", notifyEnabled);
        SharedPrefsCompat.apply(editor);
        // updatePushState acts only if notifications are active and the new value enables them.
        updatePushState(isNotifyActive());
        if (!notifyEnabled) {
            if (1 == AppLog.getPushServiceSwitch(6)) {
                MessageAppManager.getInstance().disablePushType(context, 6);
            }
            if (1 == AppLog.getPushServiceSwitch(1)) {
                MessageAppManager.getInstance().disablePushType(context, 1);
            }
        } else {
            if (1 == AppLog.getPushServiceSwitch(6)) {
                MessageAppManager.getInstance().refreshPushState(context, 6);
            }
            if (1 == AppLog.getPushServiceSwitch(1)) {
                MessageAppManager.getInstance().refreshPushState(context, 1);
            }
        }
    }

    /**
     * Appends a ReasonItem for each object with an int "type" and a string "text", and drops items
     * that fail isValid. An entry missing a field throws and stops parsing, but the items already
     * added stay. For example, [{type:1,text:"a"},{text:"b"}] yields one item.
     */
    protected void parseReportOptions(String optionStr, List<BaseReportActivity.ReasonItem> relist) {
        if (!StringUtils.isEmpty(optionStr)) {
            try {
                final JSONArray options = new JSONArray(optionStr);
                int opCount = options.length();
                for (int i = 0; i < opCount; i++) {
                    JSONObject reason = options.getJSONObject(i);
                    BaseReportActivity.ReasonItem item = new BaseReportActivity.ReasonItem();
                    item.type = reason.getInt("type");
                    item.text = reason.getString("text");
                    if (item.isValid()) {
                        relist.add(item);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void onSettingChanged(String keyName, boolean newStatus) {
    }

    @Override
    public void onAccountRefresh(boolean success, int error) {
    }

    public boolean shouldHandleAction(int id, String fromPage) {
        return true;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Reports only request code 32973 as handled; every other result is reported as not
        // handled.
        return requestCode == 32973;
    }

    public boolean hasMessageId(MessageIdCache.MessageId item) {
        return messageIdStore.contains(item);
    }

    /**
     * Compares each server value with its field, replaces the field when allowed, and returns true
     * if anything changed so that handleSettingsResult saves. Keys differ in how a missing or
     * negative value is treated: some are ignored unless non-negative or positive, while others
     * accept -1 and so go back to unset.
     */
    protected boolean applySettingsFromJson(JSONObject settings) {
        int noShutPush = 0;
        final boolean[] bChanged = new boolean[1];
        boolean changed;
        String str;
        int intV;
        long longV;

        intV = getIntSetting(settings, "allow_umsocial");
        if (intV >= 0 && intV != allowUmsocial) {
            allowUmsocial = intV;
            changed = true;
        } else {
            changed = false;
        }
        intV = getIntSetting(settings, "allow_umsocial");
        if (intV >= 0 && intV != allowUmsocial) {
            allowUmsocial = intV;
            changed = true;
        }
        // These two switches need a positive value; 0 or a missing key leaves the current setting.
        intV = getIntSetting(settings, "allow_inside_download_manager");
        if (intV > 0 && intV != allowInsideDownloadManager) {
            allowInsideDownloadManager = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "allow_launcher_ads");
        if (intV > 0 && intV != allowLauncherAds) {
            allowLauncherAds = intV;
            changed = true;
        }
        // There is no range check, so a missing key sets -1, which enables the IMM fix.
        intV = getIntSetting(settings, "fix_imm_memory_leak");
        if (intV != fixImmMemoryLeak) {
            fixImmMemoryLeak = intV;
            ImmLeakFixer.setEnabled(fixImmMemoryLeak != 0);
            changed = true;
        }
        intV = getIntSetting(settings, "max_notify_count");
        if (intV > 0 && intV != maxNotifyCount) {
            maxNotifyCount = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "notify_fresh_period");
        if (intV > 0 && intV != notifyFreshPeriod) {
            notifyFreshPeriod = intV;
            changed = true;
        }
        // A missing key (-1) keeps the old value, 0 turns HTML reports off, and any positive value
        // turns them on.
        intV = getIntSetting(settings, " report_send_html");
        boolean bSend = intV > 0;
        if (intV >= 0 && bSend != reportSendHtml) {
            reportSendHtml = bSend;
            changed = true;
        }
        intV = getIntSetting(settings, "close_active_push_alert");
        boolean close = intV > 0;
        if (intV >= 0 && close != closeActivePushAlert) {
            closeActivePushAlert = close;
            changed = true;
        }
        longV = getLongSetting(settings, "send_install_apps_interval");
        if (longV >= 0L && longV != sendInstallAppsInterval) {
            sendInstallAppsInterval = longV;
            changed = true;
        }
        longV = getLongSetting(settings, "send_recent_apps_interval");
        if (longV >= 0L && longV != sendRecentAppsInterval) {
            sendRecentAppsInterval = longV;
            changed = true;
        }
        intV = getIntSetting(settings, "use_weibo_sdk");
        if (intV != useWeiboSdk && intV >= 0) {
            useWeiboSdk = intV;
            changed = true;
        }
        // Stored as at least 10000. A missing key gives -1 and therefore 10000. For example, a
        // server value of 5000 is stored as 10000, while 30000 is kept.
        longV = getLongSetting(settings, "send_browser_info_interval");
        if (longV != sendBrowserInfoInterval) {
            sendBrowserInfoInterval = longV <= 10000L ? 10000L : longV;
            changed = true;
        }
        // The raw array text serves as the change signal. A missing key becomes "", which empties
        // the list.
        try {
            final JSONArray interceptUrlsArray = settings.optJSONArray("intercept_urls");
            str = "";
            if (interceptUrlsArray != null) {
                str = interceptUrlsArray.toString();
            }
            if (!str.equals(interceptUrls)) {
                changed = true;
                interceptUrlList.clear();
                interceptUrls = str;
                addNonEmptyStrings(interceptUrlsArray, interceptUrlList);
                changed = true;
            }
        } catch (Exception e) {
        }
        try {
            final JSONArray downloadWhiteListArray = settings.optJSONArray("download_white_list");
            str = "";
            if (downloadWhiteListArray != null) {
                str = downloadWhiteListArray.toString();
            }
            if (!str.equals(downloadWhiteList)) {
                changed = true;
                downloadWhiteUrlList.clear();
                downloadWhiteList = str;
                addNonEmptyStrings(downloadWhiteListArray, downloadWhiteUrlList);
                changed = true;
            }
        } catch (Exception e) {
        }
        intV = getIntSetting(settings, "force_js_permission");
        if (intV != forceJsPermission) {
            forceJsPermission = intV;
            changed = true;
        }
        // A missing key gives -1, which counts as allowed; only an explicit 0 disables HTML video.
        boolean allowVideo = getIntSetting(settings, "allow_html_video") != 0;
        if (allowVideo != allowHtmlVideo) {
            allowHtmlVideo = allowVideo;
            changed = true;
        }
        // Read with optInt, so a missing key gives 0, meaning hardware acceleration stays allowed,
        // rather than -1.
        intV = settings.optInt("force_no_hw_acceleration");
        if (intV != forceNoHwAcceleration) {
            forceNoHwAcceleration = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "impression_policy");
        if (intV != impressionPolicy) {
            impressionPolicy = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "tweak_webview_bug");
        if (intV != tweakWebviewBug) {
            tweakWebviewBug = intV;
            WebViewTweaker.setTweakWebviewBug(intV);
            changed = true;
        }
        intV = getIntSetting(settings, "tweak_webview_devicemotion");
        if (intV != tweakWebviewDevicemotion) {
            tweakWebviewDevicemotion = intV;
            WebViewTweaker.setTweakDeviceMotion(intV);
            changed = true;
        }
        intV = getIntSetting(settings, "tweak_webview_drawing_cache");
        if (intV != tweakWebviewDrawingCache) {
            tweakWebviewDrawingCache = intV;
            WebViewTweaker.setTweakDrawingCache(intV);
            changed = true;
        }
        intV = getIntSetting(settings, "video_statistics_flag");
        if (intV != videoStatisticsFlag) {
            videoStatisticsFlag = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "video_play_retry_interval");
        if (intV != videoPlayRetryInterval) {
            videoPlayRetryInterval = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "video_play_retry_policy");
        if (intV != videoPlayRetryPolicy) {
            videoPlayRetryPolicy = intV;
            changed = true;
        }
        intV = getIntSetting(settings, "show_video_seekbar");
        if (intV != showVideoSeekbar) {
            showVideoSeekbar = intV;
            changed = true;
        }
        str = getStringSetting(settings, "share_templates");
        if (str == null) {
            str = "";
        }
        if (!str.equals(shareTemplates)) {
            shareTemplates = str;
            changed = true;
        }
        // When the raw option text changes, the parsed list is dropped so that its getter parses
        // the new text on the next call.
        reportOptions = loadJsonArrayIfChanged(bChanged, settings, "report_options", reportOptions);
        if (bChanged[0]) {
            reportOptionList = null;
            changed = true;
        }
        reportUserOptions = loadJsonArrayIfChanged(bChanged, settings, "report_user_options", reportUserOptions);
        if (bChanged[0]) {
            reportUserOptionsList = null;
            changed = true;
        }
        reportCommentOptions = loadJsonArrayIfChanged(bChanged, settings, "report_comment_options",
                reportCommentOptions);
        if (bChanged[0]) {
            reportCommentOptionsList = null;
            changed = true;
        }
        // A missing key sets httpReferer to null, and getHttpReferer then answers with its fixed
        // fallback.
        str = settings.optString("http_referer", null);
        if (!StringUtils.equal(str, httpReferer)) {
            httpReferer = str;
            changed = true;
        }
        // Overwritten on every call and never persisted. handleSettingsResult reads it right after
        // this method returns.
        loadThirdpartyLib = settings.optInt("load_thirdparty_lib", -1);
        intV = settings.optInt("taobao_sdk_disable");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoSdkDisable = " + intV);
        }
        if (intV != taobaoSdkDisable) {
            taobaoSdkDisable = intV;
            changed = true;
        }
        str = settings.optString("taobao_sdk_tags", "");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoSdkTags = " + str);
        }
        if (str != null && !str.equals(taobaoSdkTags)) {
            taobaoSdkTags = str;
            changed = true;
        }
        longV = settings.optLong("taobao_sdk_refresh_interval");
        if (Logger.debug()) {
            Logger.d("TaoBao", "get mTaoBaoRefreshInterval = " + longV);
        }
        if (longV != taobaoSdkRefreshInterval) {
            taobaoSdkRefreshInterval = longV;
            changed = true;
        }
        longV = getLongSetting(settings, "wap_load_time_limit_wifi");
        if (longV != wapLoadTimeLimitWifi) {
            wapLoadTimeLimitWifi = longV;
            changed = true;
        }
        longV = getLongSetting(settings, "wap_load_time_limit_mobile");
        if (longV != wapLoadTimeLimitMobile) {
            wapLoadTimeLimitMobile = longV;
            changed = true;
        }
        // Accepted when non-negative but not counted as a change, so it reaches preferences only
        // when some other field also changes.
        intV = getIntSetting(settings, "webview_destroy_mode");
        if (intV != webviewDestroyMode && intV >= 0) {
            webviewDestroyMode = intV;
        }
        // The fallback here is 1, while the startup default is -1. A response without update_sdk
        // therefore selects the built-in checker, unless the custom config chooses 2.
        intV = settings.optInt("update_sdk", NewMediaCustomConfig.useMMUpdate ? 2 : 1);
        if (intV != updateSdk) {
            updateSdk = intV;
            changed = true;
        }
        // A change updates the static cache and the custom config and tells the push service.
        // updatePushState(true) runs only when the old value was 0 or -1, that is, when
        // notifications are newly allowed.
        intV = settings.optInt("allow_settings_notify_enable", NewMediaCustomConfig.settingsNotifyEnabled ? 1 : 0);
        if (intV != sNotifyEnable && intV >= 0) {
            int oldNotifyEnable = sNotifyEnable;
            sNotifyEnable = intV;
            refreshNotifyEnable(context);
            MessageAppManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), isNotifyEnabled());
            updatePushState(oldNotifyEnable <= 0);
            MessageAppManager.getInstance().notifyShutPushOnStopService(context, isNotifyActive() ? 1 : 0);
            changed = true;
        }
        intV = settings.optInt("shut_push_on_stop_service",
                NewMediaCustomConfig.getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : noShutPush);
        if (intV != shutPushOnStopService && intV >= 0) {
            shutPushOnStopService = intV;
            changed = true;
        }
        str = settings.optString("uninstall_question_url", NewMediaConstants.UNINSTALL_QUESTION_URL);
        if (str != null && !str.equals(uninstallQuestionUrl)) {
            uninstallQuestionUrl = str;
            changed = true;
        }
        return changed;
    }

    /**
     * Acts only on the initial default result, and only to turn sharing on. A server value of 1
     * enables repost on digg or favor when it was off; nothing here turns either off.
     */
    protected boolean applyRepostSettings(JSONObject settings, boolean initial) {
        boolean changed = false;
        if (initial) {
            int diggBury = getIntSetting(settings, "repost_digg");
            if (!shareWhenDiggBury && diggBury == 1) {
                shareWhenDiggBury = true;
                changed = true;
            }
            int favor = getIntSetting(settings, "repost_favor");
            if (!shareWhenFavor && favor == 1) {
                shareWhenFavor = true;
                changed = true;
            }
        }
        return changed;
    }

    public boolean isUsingWeiboSdk() {
        return useWeiboSdk == 1;
    }

    public boolean hasAgreedProtocol() {
        return hasAgreeProtocol;
    }

    /**
     * Reads preferences again on every call and refreshes the field with the result.
     */
    public String getLastShowGuideApp() {
        lastShowGuideApp = context.getSharedPreferences("app_setting", 0).getString("last_show_guide_app", "");
        return lastShowGuideApp;
    }

    public Long getLastShowGuideAppTime() {
        lastShowGuideAppTime = context.getSharedPreferences("app_setting", 0).getLong("last_show_guide_app_time", 0L);
        return lastShowGuideAppTime;
    }

    public long getLastShowGuideAppTimeCache() {
        return lastShowGuideAppTimeCache;
    }

    public boolean isForceJsPermission() {
        return forceJsPermission > 0;
    }

    public boolean isAllowHtmlVideo() {
        return allowHtmlVideo;
    }

    public boolean isExtraFeatureEnabled() {
        return false;
    }

    public String getExtraInfo() {
        return null;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    /**
     * Falls back to a fixed referer when the server sent none.
     */
    public String getHttpReferer() {
        return httpReferer == null ? "http://nativeapp.example" : httpReferer;
    }

    public AlertManager getAlertManager() {
        return notificationHelper;
    }

    public List<BaseReportActivity.ReasonItem> getReportOptions() {
        return reportOptionList;
    }

    /**
     * Parses once and then returns the same list object until applySettingsFromJson or
     * setReportOptionList replaces it. Empty or bad JSON yields an empty list, not null;
     * getReportOptions returns only the cache, which may be null.
     */
    public List<BaseReportActivity.ReasonItem> getReportOptionList() {
        final List<BaseReportActivity.ReasonItem> optionList;
        if (reportOptionList != null) {
            optionList = reportOptionList;
        } else {
            reportOptionList = new ArrayList<>();
            parseReportOptions(reportOptions, reportOptionList);
            optionList = reportOptionList;
        }
        return optionList;
    }

    public Fragment createUserAgreementFragment() {
        return new UserAgreementFragment();
    }

    public Fragment createAccountFragment() {
        return new AccountSettingsFragment();
    }

    public String getAppName() {
        return "newsapp_android";
    }

    public MessageIdCache.MessageId getMessageId(MessageIdCache.MessageId item) {
        return messageIdStore.get(item);
    }

    public AbsDBHelper getDbHelper(ItemType type) {
        return null;
    }

    protected String getStringSetting(final JSONObject settings, final String key) {
        return settings.optString(key);
    }

    /**
     * Refreshes listeners at once, then posts a ResumeCheckRunnable after the helper's delay,
     * converting seconds to milliseconds.
     */
    @Override
    public void onUpdateInfoChanged() {
        refreshAll();
        int delay = UpdateHelper.getInstance().getUpdateCheckDelay();
        uiHandler.postDelayed(new ResumeCheckRunnable(this), delay * 1000);
    }

    @Override
    public void onEventSent(long id, String category, JSONObject data) {
        ItemActionSyncer.getInstance().onEventSent(id, category, data, getDbHelper((ItemType) null));
    }

    /**
     * Adds the time since resume, in whole seconds, to both foreground totals. For example, a
     * resume at 10000 ms and a pause at 13500 ms add 3.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof ActivityInterface && ((ActivityInterface) activity).isAnalyticsEnabled()) {
            EventLogger.activityStop(activity);
        }
        long now = System.currentTimeMillis();
        Activity lastActivity;
        if (activityRef != null) {
            lastActivity = activityRef.get();
        } else {
            lastActivity = null;
        }
        // Credited when the paused activity is not the one last resumed, or it was already
        // collected. A resume less than one second ago counts as 2 seconds instead of 0.
        long foregroundTime = 5L;
        if (lastActivity != null && lastActivity == activity) {
            foregroundTime = (now - resumeTime) / 1000L;
            if (foregroundTime <= 0L) {
                foregroundTime = 2L;
            }
        }
        totalForegroundTime += foregroundTime;
        sessionForegroundTime += foregroundTime;
        pauseTime = now;
        // Clearing the reference here makes getCurrentActivity return null while paused. Message
        // 102 then falls back to its 20-second window after pauseTime.
        if (activityRef != null) {
            activityRef.clear();
        }
        notificationHelper.onActivityPause(activity);
        if (!(activity instanceof BaseSplashActivity) || ((BaseSplashActivity) activity).isWelcomeAccepted()) {
            MessageAppManager.getInstance().onActivityPaused(activity);
        }
        // Deferred save: setters only mark state dirty, and the actual write happens here on
        // pause.
        if (settingsDirty) {
            saveSettings(activity);
            settingsDirty = false;
        }
    }

    /**
     * Sets up event logging, the app log and stats, and stamps appStartTime. It then gives
     * MessageAppManager the current notify state before announcing the app start. Push calls use
     * the stored context, while the rest use the passed one.
     */
    protected void initStatistics(Context context) {
        EventLogger.init(getCommonConfig().getAppName(), context, "UA-00000000-0", false);
        AppLog.init(context);
        StatsAgent.getInstance(context).init(context instanceof Activity);
        AvatarCache.channel = appChannel;
        appStartTime = System.currentTimeMillis();
        MessageAppManager.getInstance().setNotifyEnabled(this.context, AppLog.getClientId(), isNotifyEnabled());
        MessageAppManager.getInstance().notifyShutPushOnStopService(this.context, isNotifyActive() ? 1 : 0);
        MessageAppManager.getInstance().onAppStarted(context, 2);
        MessageAppManager.getInstance().registerFinalService();
    }

    /**
     * Marks the key for the next user-settings send and writes the preference right away.
     */
    public void setShareWhenFavor(Context context, boolean flag) {
        changedSettingKeys.add("repost_favor");
        shareWhenFavor = flag;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("share_when_favor", shareWhenFavor);
        SharedPrefsCompat.apply(editor);
    }

    public void registerDoneListener(DoneListener doneListener) {
        doneListeners.add(doneListener);
    }

    /**
     * Exceptions are logged and swallowed, so one bad item does not stop the other items from
     * being built.
     */
    protected void putSettingItem(String key, int value) {
        try {
            settingJson.put(key, value);
        } catch (Exception e) {
            Logger.w(TAG, "addSettingItem exception: " + e);
        }
    }

    public long getLastPauseTime() {
        return pauseTime;
    }

    public long getLastResumeTime() {
        return resumeTime;
    }

    /**
     * When a splash ad was last shown, read from "ss_splash_ad".
     */
    public long getLastSplashTime() {
        return context.getSharedPreferences("ss_splash_ad", 0).getLong("last_splash_time", 0L);
    }

    public void setSplashShowTime(long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ss_splash_ad", 0).edit();
        editor.putLong("last_splash_time", time);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Opens the gallery to pick one image; the result goes to the fragment when there is one.
     */
    public void pickImage(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            Logger.w(TAG, "pickImage exception: " + e);
        }
    }

    /**
     * The profile page of a user; apps with profile pages answer it.
     */
    public Intent createHomePageIntent(Context context, long userId, String userName, String avatarUrl, int source) {
        return null;
    }

    /**
     * The page of the app's browser screen.
     */
    public BrowserFragment newBrowserFragment() {
        return new BrowserFragment();
    }

    public Intent createAccountIntent(Context context) {
        return new Intent(context, AccountActivity2.class);
    }

    /**
     * Hook for apps to set the theme of an activity as it starts.
     */
    public void applyTheme(Context context) {
    }

    public boolean isWebViewHwAccelerationDisabled() {
        return forceNoHwAcceleration > 0;
    }

    /**
     * impression_policy 0 turns impressions off; unset (-1) and other values keep them.
     */
    public boolean isImpressionEnabled(int listType, String keyName) {
        return impressionPolicy != 0;
    }

    public boolean isDiggAnimEnabled() {
        return true;
    }

    public boolean isProfileClickEnabled() {
        return true;
    }

    /**
     * An icon for an unbound platform instead of its own; 0 keeps its own.
     */
    public int getUnboundIconRes(ChannelInfo item) {
        return 0;
    }

    /**
     * Reports the combined size and the done count to each listener outside the lock. Then, under
     * the lock, it starts one more run on the remembered cache when the counters differ and that
     * cache is still alive.
     */
    void notifyCacheSizeCalculated() {
        long cacheSize = getCacheSize();
        for (CacheSizeListener listener : cacheSizeListeners) {
            if (listener != null) {
                listener.onCacheSize(cacheSizeDoneCount, cacheSize);
            }
        }
        synchronized (cacheSizeLock) {
            // requests came in while calculating, run once more
            if (cacheSizeRequestCount != cacheSizeDoneCount) {
                cacheSizeDoneCount = cacheSizeRequestCount;
                AvatarCache cache = null;
                if (cacheSizeListenerRef != null) {
                    cache = cacheSizeListenerRef.get();
                }
                if (cache != null) {
                    new CacheSizeThread(cache).start();
                }
            }
        }
    }

    /**
     * Sum of the last calculated total and the temporary amount that each calculation resets.
     */
    public long getCacheSize() {
        return cacheSizeValue.get() + sTempCacheSize.get();
    }

    public void refreshAll() {
        for (Refreshable refreshable : refreshables) {
            if (refreshable != null) {
                refreshable.refresh();
            }
        }
    }

    /**
     * Excluded channels are matched without regard to case; for any other channel the custom
     * config decides.
     */
    public boolean isStoryEnabled() {
        String channel = appContext.getChannel();
        for (String excluded : NewMediaConstants.STORY_EXCLUDED_CHANNELS) {
            if (excluded.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return !NewMediaCustomConfig.storyDisabled;
    }

    /**
     * Only updateSdk 1 counts here. isUpdateCheckEnabled accepts every value except 0 and -1, so
     * the value 2 enables checking but not this.
     */
    public boolean isUpdateEnabled() {
        String channel = appContext.getChannel();
        for (String excluded : NewMediaConstants.UPDATE_EXCLUDED_CHANNELS) {
            if (excluded.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return updateSdk == 1;
    }

    public boolean isUpdateCheckEnabled() {
        String channel = appContext.getChannel();
        for (String excluded : NewMediaConstants.UPDATE_EXCLUDED_CHANNELS) {
            if (excluded.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        return updateSdk != 0 && updateSdk != -1;
    }

    /**
     * For 2 it loads a checker by class name and falls back to the built-in one if loading fails.
     * -1 and 0 give NONE, and any other value gives the built-in checker.
     */
    public UpdateChecker createUpdateChecker() {
        if (updateSdk != -1 && updateSdk != 0) {
            if (updateSdk == 2) {
                try {
                    return (UpdateChecker) Class.forName("com.ss.android.common.update.MMUpdateChecker")
                            .newInstance();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return new SSUpdateChecker();
        }
        return UpdateChecker.NONE;
    }

    public int getVideoStatisticsFlag() {
        return videoStatisticsFlag;
    }

    /**
     * Answers false for excluded channels, when ROM checks are disabled, when the vendor build
     * class loads, or when the build display or user names the vendor; otherwise true.
     * Class.forName throws for a missing class instead of returning null, so only a found class
     * returns false here.
     */
    public boolean isNotMiuiOrFlyme() {
        String channel = appContext.getChannel();
        for (String excluded : NewMediaConstants.ROM_CHECK_EXCLUDED_CHANNELS) {
            if (excluded.equalsIgnoreCase(channel)) {
                return false;
            }
        }
        if (NewMediaCustomConfig.romCheckDisabled) {
            return false;
        }
        try {
            if (Class.forName("miui.os.Build") != null) {
                return false;
            }
        } catch (Exception e) {
        }
        try {
            if (Build.DISPLAY.indexOf("Flyme") >= 0) {
                return false;
            }
            if (Build.USER.equals("flyme")) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public boolean isMsgEnabled() {
        return true;
    }

    public boolean isLoginRequired() {
        return true;
    }

    protected String getDefaultShareTemplates() {
        return "";
    }

    protected boolean isDefaultReportSendHtml() {
        return true;
    }

    public long getSendRecentAppsInterval() {
        return sendRecentAppsInterval;
    }

    public long getSendInstallAppsInterval() {
        return sendInstallAppsInterval;
    }

    public boolean isInsideDownloadManagerAllowed() {
        synchronized (cacheLock) {
            return allowInsideDownloadManager >= 1;
        }
    }

    public boolean isLauncherAdsAllowed() {
        synchronized (cacheLock) {
            return allowLauncherAds >= 1;
        }
    }

    public boolean isTaobaoSdkEnabled() {
        return taobaoSdkDisable == 0;
    }

    public String getTaobaoSdkTags() {
        if (Logger.debug()) {
            Logger.d("TaoBao", " getTaoBaoSdkTags = " + taobaoSdkTags);
        }
        return taobaoSdkTags;
    }

    public long getTaobaoSdkRefreshInterval() {
        if (Logger.debug()) {
            Logger.d("TaoBao", " getTaoBaoSdkRefreshInterval = " + taobaoSdkRefreshInterval);
        }
        return taobaoSdkRefreshInterval;
    }

    /**
     * Keeps 0, 1 and 2 and maps any other value to 2. For example, a stored 5 reads as 2, and
     * getWebviewDestroyFlag then returns 1.
     */
    public int getWebviewDestroyMode() {
        return webviewDestroyMode == 1 || webviewDestroyMode == 0 || webviewDestroyMode == 2 ? webviewDestroyMode : 2;
    }

    public int getWebviewDestroyFlag() {
        return getWebviewDestroyMode() == 2 ? 1 : 0;
    }

    protected void onNewSession() {
    }

    public List<BaseReportActivity.ReasonItem> getReportUserOptionList() {
        final List<BaseReportActivity.ReasonItem> optionList;
        if (reportUserOptionsList != null) {
            optionList = reportUserOptionsList;
        } else {
            reportUserOptionsList = new ArrayList<>();
            parseReportOptions(reportUserOptions, reportUserOptionsList);
            optionList = reportUserOptionsList;
        }
        return optionList;
    }

    public List<BaseReportActivity.ReasonItem> getReportCommentOptionList() {
        final List<BaseReportActivity.ReasonItem> optionList;
        if (reportCommentOptionsList != null) {
            optionList = reportCommentOptionsList;
        } else {
            reportCommentOptionsList = new ArrayList<>();
            parseReportOptions(reportCommentOptions, reportCommentOptionsList);
            optionList = reportCommentOptionsList;
        }
        return optionList;
    }

    /**
     * Throws when the object was built without an app context, so callers never receive null.
     */
    public AppContext getCommonConfig() {
        if (appContext == null) {
            Logger.e("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return appContext;
    }

    /**
     * For example, version name "3.2" on channel "local" with release_build "abc" gives "v3.2
     * Build local_abc". A null version name shows as 1.0.
     */
    public String getVersionDisplay() {
        StringBuilder sb = new StringBuilder();
        sb.append("v");
        String version = appContext.getVersionName();
        sb.append(version == null ? "1.0" : version);
        sb.append(" Build ").append(appContext.getChannel()).append("_");
        return sb.append(ManifestInfo.getInstance(context).getString("release_build", "")).toString();
    }

    /**
     * Joins name-time pairs with "|", skipping apps without a name and clamping negative times to
     * 0. For example, app a at 5 and app b at -1 give "a-5|b-0". A null or empty list gives "",
     * and getRecentAppsList returns null here unless overridden.
     */
    public final String getLocalRecentAppsString() {
        final List<ClientApp> appList = getRecentAppsList();
        if (appList != null && !appList.isEmpty()) {
            boolean first = true;
            final StringBuilder sb = new StringBuilder();
            for (ClientApp clientApp : appList) {
                if (!StringUtils.isEmpty(clientApp.name)) {
                    long timestamp = clientApp.lastUsedTime;
                    if (timestamp < 0L) {
                        timestamp = 0L;
                    }
                    if (!first) {
                        sb.append("|");
                    }
                    first = false;
                    sb.append(clientApp.name).append("-").append(timestamp);
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    protected List<ClientApp> getRecentAppsList() {
        return null;
    }

    public String getRecommend() {
        return recommend;
    }

    public boolean isNeedSave() {
        return needSave;
    }

    public long getLastFeedbackTime() {
        return lastFeedbackTime;
    }

    public boolean hasShowLoginDlgWhenFavor() {
        return hasShowLoginDlgWhenFavor;
    }

    public long getLastSignTime() {
        return lastSignTime;
    }

    public void refreshSettingsNow() {
        sendUserSettings(false);
    }

    /**
     * The user's switch counts only while the static notify flag is on; otherwise the answer is
     * false.
     */
    public boolean isNotifyEnabled() {
        return isNotifyEnable(context) ? notifyEnabled : false;
    }

    /**
     * True when the static notify flag is off or the server asks to shut push when the service
     * stops.
     */
    public boolean isNotifyActive() {
        return !isNotifyEnable(context) || shutPushOnStopService > 0;
    }

    /**
     * While notifications are active the answer is isNotifyEnabled; otherwise it is true. For
     * example, with the flag on and shutPushOnStopService 0, notifications are not active, so the
     * answer is true whatever the user's switch says.
     */
    public boolean isNotifyOn() {
        return isNotifyActive() ? isNotifyEnabled() : true;
    }

    public int getKeepNotifyCount() {
        return keepNotifyCount;
    }

    public int getMaxNotifyCount() {
        return maxNotifyCount;
    }

    public int getNotifyFreshPeriod() {
        return notifyFreshPeriod;
    }

    public boolean isSlideHintShowed() {
        return slideHintShowed;
    }

    public boolean isCommentHintShowed() {
        return commentHintShowed;
    }

    public long getWapLoadTimeLimitWifi() {
        return wapLoadTimeLimitWifi;
    }

    public long getWapLoadTimeLimitMobile() {
        return wapLoadTimeLimitMobile;
    }

    public boolean isAppShortcutShowed() {
        return appShortcutShowed;
    }

    public void notifyDoneListeners() {
        for (DoneListener listener : doneListeners) {
            if (listener != null) {
                listener.onDone();
            }
        }
    }

    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Passes null to the alert manager as the paused activity and resets the ad fetch time.
     */
    public void onBackgroundStarting() {
        notificationHelper.onActivityPause(null);
        AdManager.getInstance(context).resetFetchTime();
    }

    protected long getLongSetting(final JSONObject settings, final String key) {
        return settings.optLong(key, -1L);
    }

    public CommentActivity.CommentViewFactory getCommentActivityConfig(Activity activity) {
        return null;
    }

    public List<ActionRecord> getActionRecords(long itemId, int count) {
        AbsDBHelper dbHelper = getDbHelper((ItemType) null);
        return dbHelper != null ? dbHelper.queryActionRecords(itemId, count) : null;
    }

    public void notifyDuration(long duration) {
        for (DurationListener listener : durationListeners) {
            listener.onDuration(duration);
        }
    }

    public void setShareFavorShowed(Context context, boolean share) {
        shareWhenFavorShowed = share;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("share_when_favor_showed", shareWhenFavorShowed);
        SharedPrefsCompat.apply(editor);
    }

    public void addMessageId(MessageIdCache.MessageId item) {
        messageIdStore.add(item);
    }

    public void setReportOptionList(List<BaseReportActivity.ReasonItem> list) {
        this.reportOptionList = list;
    }

    public boolean isActivePushAlertEnabled(String key) {
        return !closeActivePushAlert;
    }

    public SdkActivityHelper createSdkActivityHelper() {
        return new SdkActivityHelper();
    }

    public String getPackageName() {
        return context == null ? null : context.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBaseUrlOne() {
        return baseUrlOne;
    }

    public String getBaseUrlTwo() {
        return baseUrlTwo;
    }

    public boolean isSendRecentAppsEnabled() {
        return true;
    }

    /**
     * Any value except 0, including the unset -1, installs the system agent.
     */
    protected void applyUnifiedUserAgent() {
        if (unifyApiUseragent != 0) {
            NetworkUtils.setDefaultUserAgent(getDefaultUserAgent());
        }
    }

    /**
     * Reads the JVM's http.agent property, which may be null.
     */
    protected String getDefaultUserAgent() {
        return System.getProperty("http.agent");
    }

    protected List<Class<? extends Activity>> getAdActivityClasses() {
        return null;
    }

    @Override
    public void onPluginInstalled() {
        // Moves the ad SDK setup to the main thread as message 105.
        uiHandler.obtainMessage(105).sendToTarget();
    }

    public boolean isNightMode() {
        return NightModeManager.isNightMode();
    }

    public List<HistoryRecord> getHistoryRecords(long itemId, int count) {
        AbsDBHelper dbHelper = getDbHelper((ItemType) null);
        return dbHelper != null ? dbHelper.queryHistoryRecords(itemId, count) : null;
    }

    public void setLastShowGuideAppTime(long time) {
        lastShowGuideAppTime = time;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putLong("last_show_guide_app_time", lastShowGuideAppTime);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Called on each resume that passes the welcome check, and requests the default settings as
     * well while none have been loaded. For example, after a fetch at 0 minutes, a resume at 50
     * minutes is skipped. At 61 minutes with a request at 60 it is still skipped, and at 63 a
     * request starts.
     */
    public void fetchSettingsIfNeeded(Activity activity) {
        long now = System.currentTimeMillis();
        // at most hourly after a fetch, and two minutes between requests
        if (activity != null && !settingsTaskPending && now - lastSettingsFetchTime > 3600000L
                && NetworkUtils.isNetworkAvailable(activity) && now - lastSettingsRequestTime > 120000L) {
            // Stamped before the thread starts, so a request that never answers still blocks
            // retries for two minutes.
            lastSettingsRequestTime = now;
            new AppSettingsThread(context, uiHandler, !defaultSettingLoaded).start();
        }
    }

    public void saveActionRecords(List<ActionRecord> list) {
        AbsDBHelper dbHelper = getDbHelper((ItemType) null);
        if (dbHelper != null) {
            dbHelper.saveActionRecords(list);
        }
    }

    public void setLastShowGuideAppTimeCache(long time) {
        lastShowGuideAppTimeCache = time;
    }

    public void saveHistoryRecords(List<HistoryRecord> list) {
        AbsDBHelper dbHelper = getDbHelper((ItemType) null);
        if (dbHelper != null) {
            dbHelper.saveHistoryRecords(list);
        }
    }

    /**
     * Returns null without an app key. Otherwise it passes appKey as the app id, with signature
     * checking turned on.
     */
    public IWXAPI createWXAPI(Context context) {
        return !StringUtils.isEmpty(appKey) ? WXAPIFactory.createWXAPI(context, appKey, true) : null;
    }

    public void setLastSignTime(long time) {
        lastSignTime = time;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putLong("last_sign_time", lastSignTime);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Writes the preference only when the value differs from the last one written.
     */
    public void setSlideHintShowed(Context context, boolean flag) {
        this.slideHintShowed = flag;
        if (slideHintShowed != slideHintCache) {
            slideHintCache = slideHintShowed;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("slide_hint_showed", slideHintCache);
            SharedPrefsCompat.apply(editor);
        }
    }

    protected void setLastSendUserSettingsTime(long value) {
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putLong("last_send_user_settings_time", value);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Only runs for Activity contexts. It writes the current version code when it differs from the
     * one loaded at start, and refreshes online config at most every two hours while online.
     * lastVersionCode itself is not updated, so getLastVersionCode keeps the previous run's value
     * for the whole process.
     */
    protected void checkVersionAndStats(Context context) {
        if (context instanceof Activity) {
            AppLog.onAppLaunch(context);
            int versionCode = appContext.getVersionCode();
            if (versionCode != lastVersionCode) {
                SharedPreferences.Editor editor = getAppSharedPrefs(this.context).edit();
                editor.putInt("last_version_code", versionCode);
                SharedPrefsCompat.apply(editor);
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                long now = System.currentTimeMillis();
                if (now - lastUpdateTime > 7200000L) {
                    MobclickAgent.updateOnlineConfig(context);
                    lastUpdateTime = now;
                }
            }
        }
    }

    public void setCommentHintShowed(Context context, boolean flag) {
        this.commentHintShowed = flag;
        if (commentHintShowed != commentHintCache) {
            commentHintCache = commentHintShowed;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("comment_hint_showed", commentHintCache);
            SharedPrefsCompat.apply(editor);
        }
    }

    public void setLastShowGuideApp(String packageName) {
        lastShowGuideApp = packageName;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        editor.putString("last_show_guide_app", lastShowGuideApp);
        SharedPrefsCompat.apply(editor);
    }

    public void onTimestampUpdated(long time) {
    }

    /**
     * Preferences must load first, because the user agent choice below reads unifyApiUseragent
     * from them.
     */
    protected void loadSettingsAndInit(Context context) {
        loadFromPrefs(context.getSharedPreferences("app_setting", 0));
        SpipeDataManager.getInstance().loadSettings(context);
        AdManager.getInstance(context).init();
        applyUnifiedUserAgent();
    }

    /**
     * Null and whitelisted URLs are never intercepted; otherwise any stored prefix matches. For
     * example, the prefix "ab" matches "abc" but not "xab".
     */
    public boolean isInterceptUrl(final String url) {
        if (url == null) {
            return false;
        }
        if (UrlUtils.isWhiteListUrl(url)) {
            return false;
        }
        for (final String urlKey : interceptUrlList) {
            if (url.startsWith(urlKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread. 102 is sent by onConfigUpdated, 103 by onSessionStart and 105 by
     * onPluginInstalled.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // arg1 0 marks a successful activation and stamps its time.
            case 101:
                if (msg.arg1 == 0) {
                    lastActiveSuccessTime = System.currentTimeMillis();
                }
                break;
            case 102: {
                // device registered: report activity while the app is in or just left the foreground
                Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null || System.currentTimeMillis() - pauseTime < 20000L) {
                    ActiveReporter.getInstance(context).sendActive();
                }
                // Push setup needs both a device id and an install id; without them only the
                // active report above may run.
                if (!StringUtils.isEmpty(AppLog.getDeviceId()) && !StringUtils.isEmpty(AppLog.getInstallId())) {
                    MessageAppManager.getInstance().notifyShutPushOnStopService(context, isNotifyActive() ? 1 : 0);
                    Map<String, Integer> customInfo = new HashMap<>();
                    customInfo.put("allow_push_service", AppLog.getPushServiceSwitch(2));
                    customInfo.put("http_monitor_port", AppLog.getHttpMonitorPort());
                    MessageAppManager.getInstance().updateSettings(context, AppLog.getClientId(), customInfo);
                    AsyncTaskUtils.executeAsyncTask(new AppLogTask(this), new Void[0]);
                    MessageAppManager.getInstance().registerFinalService();
                    MessageAppManager.getInstance().refreshPushState(context, 1);
                    MessageAppManager.getInstance().refreshPushState(context, 6);
                    MessageAppManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                }
                break;
            }
            case 103:
                onNewSession();
                break;
            case 105:
                initAdSdkIfNeeded();
                break;
            // 10005 records a successful settings send and its time. It and 10006 both release the
            // in-flight guard checked by sendUserSettings.
            case 10005:
                setSendUserSettingsResult(true);
                setLastSendUserSettingsTime(System.currentTimeMillis());
                sendingUserSettings = false;
                break;
            case 10006:
                sendingUserSettings = false;
                break;
            // Carries a settings result. After it is applied, the push service receives the
            // possibly changed uninstall URL and the current notify state.
            case 10008:
                settingsTaskPending = false;
                if (msg.obj instanceof AppSettingsThread.Result) {
                    handleSettingsResult((AppSettingsThread.Result) msg.obj);
                    MessageAppManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                    MessageAppManager.getInstance().notifyShutPushOnStopService(context, !isNotifyActive() ? 0 : 1);
                    MessageAppManager.getInstance().setNotifyEnabled(context, AppLog.getClientId(), isNotifyEnabled());
                }
                break;
            // Only releases the pending flag, so the time gates in fetchSettingsIfNeeded decide
            // the next request.
            case 10009:
                settingsTaskPending = false;
                break;
            // Stores the message id and saves all settings right away, but only when arg1 is 1.
            case 10010:
                if (msg.obj instanceof MessageIdCache.MessageId) {
                    int type = msg.arg1;
                    MessageIdCache.MessageId msgItem = (MessageIdCache.MessageId) msg.obj;
                    if (Logger.debug()) {
                        Logger.d("PushService", "save MessageId = " + msgItem.toString());
                    }
                    if (type == 1) {
                        addMessageId(msgItem);
                        saveSettings(context);
                    }
                }
                break;
            default:
                break;
        }
    }

    protected SharedPreferences getAppSharedPrefs(Context context) {
        return context.getSharedPreferences("app_setting", 0);
    }

    /**
     * An empty or null URL counts as allowed. Otherwise a URL matches when it contains any list
     * entry anywhere, and an empty list allows nothing.
     */
    public boolean isInDownloadWhiteList(String url) {
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        if (downloadWhiteUrlList.isEmpty()) {
            return false;
        }
        for (String key : downloadWhiteUrlList) {
            if (url.indexOf(key) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the dirty flag first, writes every field asynchronously, then saves the account data
     * manager's settings too.
     */
    public void saveSettings(Context context) {
        settingsDirty = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", 0).edit();
        saveToPrefs(editor);
        SharedPrefsCompat.apply(editor);
        SpipeDataManager.getInstance().saveSettings(context);
    }

    public void setContactInfo(String text) {
        this.contactInfo = text;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putString("contact_info", this.contactInfo);
        SharedPrefsCompat.apply(editor);
    }

    public void setSlideHintFlag(boolean flag) {
        slideHintShowed = flag;
    }

    public void setRecommend(String value) {
        recommend = value;
    }

    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    public void setBaseUrlOne(String url) {
        baseUrlOne = url;
    }

    public void setBaseUrlTwo(String url) {
        baseUrlTwo = url;
    }

    public long getClearCacheTime(Context context) {
        return clearCacheTime;
    }

    public void setShareFavorFlag(boolean share) {
        shareWhenFavor = share;
        settingsDirty = true;
    }

    /**
     * Shows the update dialog at most once per backoff window. When a pre-download is wanted, it
     * records the window start for each new version and starts the download on Wi-Fi. It then
     * holds back the hint until that window, in seconds or in days when seconds is -1, has passed;
     * the hint also needs Wi-Fi or a forced update.
     */
    void checkUpdateHint(Context context) {
        if (updateHintShown) {
            return;
        }
        UpdateHelper helper = UpdateHelper.getInstance();
        if (!helper.isUpdateAvailable()) {
            return;
        }
        long now = System.currentTimeMillis();
        int version = helper.getLatestVersionCode();
        if (helper.needPreDownload()) {
            if (version != preDownloadVersion) {
                preDownloadVersion = version;
                preDownloadDelayDays = helper.getPreDownloadDelayDays();
                preDownloadDelaySecond = helper.getPreDownloadDelaySeconds();
                preDownloadStartTime = now;
                SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                SharedPrefsCompat.apply(editor);
            }
            if (Logger.debug()) {
                Logger.i("UpdateHelper", "need pre download, version " + preDownloadVersion + ", delay "
                        + preDownloadDelayDays + ", delay s " + preDownloadDelaySecond + ", start "
                        + preDownloadStartTime);
            }
            if (helper.getPreDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                helper.startPreDownload();
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "begin pre download");
                }
            }
        }
        if (preDownloadDelaySecond != -1L) {
            // For example, with a 600-second window that started at time t, hints stay blocked
            // until t plus 600000 ms.
            if (helper.needPreDownload() && now - preDownloadStartTime < preDownloadDelaySecond * 1000L) {
                if (Logger.debug()) {
                    Logger.i("UpdateHelper", "in ore download delay second");
                }
                return;
            }
        } else if (helper.needPreDownload()
                && now - preDownloadStartTime < preDownloadDelayDays * 24 * 3600 * 1000L) {
            if (Logger.debug()) {
                Logger.i("UpdateHelper", "in pre download delay");
            }
            return;
        }
        if (Logger.debug()) {
            Logger.i("UpdateHelper", "hint version " + lastHintVersion + ", delay " + hintVersionDelayDays
                    + ", start " + lastHintTime);
        }
        // A new version resets the backoff, so it can be hinted at once.
        if (version != lastHintVersion) {
            hintVersionDelayDays = 0;
            lastHintTime = 0L;
        }
        // For example, with a 4-day delay and a hint on day 0, the next hint can come on day 4;
        // showing it raises the delay to 8 days, then 16, where it stays.
        long delay = hintVersionDelayDays * 24 * 3600 * 1000L;
        if (now - lastHintTime >= delay && (NetworkUtils.isWifi(context) || helper.isForceUpdate())) {
            // the delay between hints doubles each time, up to 16 days
            if (hintVersionDelayDays <= 0) {
                hintVersionDelayDays = 1;
            } else {
                hintVersionDelayDays *= 2;
                if (hintVersionDelayDays > 16) {
                    hintVersionDelayDays = 16;
                }
            }
            lastHintVersion = version;
            lastHintTime = now;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putInt("last_hint_version", lastHintVersion);
            editor.putInt("hint_version_delay_days", hintVersionDelayDays);
            editor.putLong("last_hint_time", lastHintTime);
            SharedPrefsCompat.apply(editor);
            helper.showUpdateDialog(context, true);
        }
    }

    public void setRepostFavorState(boolean show) {
        changedSettingKeys.add("repost_favor");
        shareWhenFavorShowed = show;
        settingsDirty = true;
    }

    /**
     * Skips the backoff and the Wi-Fi check. It shows the dialog only for forced updates once any
     * pre-download window has passed, then sets updateHintShown so checkUpdateHint stays quiet. It
     * records the hint version and time but leaves the delay days unchanged.
     */
    void checkUpdateHintForce(Context context) {
        updateHintShown = false;
        UpdateHelper helper = UpdateHelper.getInstance();
        if (!helper.isUpdateAvailable()) {
            return;
        }
        long now = System.currentTimeMillis();
        int version = helper.getLatestVersionCode();
        if (helper.needPreDownload()) {
            if (version != preDownloadVersion) {
                preDownloadVersion = version;
                preDownloadDelayDays = helper.getPreDownloadDelayDays();
                preDownloadDelaySecond = helper.getPreDownloadDelaySeconds();
                preDownloadStartTime = now;
                SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
                editor.putInt("pre_download_version", preDownloadVersion);
                editor.putInt("pre_download_delay_days", preDownloadDelayDays);
                editor.putLong("pre_download_delay_second", preDownloadDelaySecond);
                editor.putLong("pre_download_start_time", preDownloadStartTime);
                SharedPrefsCompat.apply(editor);
            }
            if (helper.getPreDownloadedFile() == null && NetworkUtils.isWifi(context)) {
                helper.startPreDownload();
            }
        }
        boolean delayPassed;
        if (preDownloadDelaySecond != -1L) {
            delayPassed = !helper.needPreDownload() || now - preDownloadStartTime >= preDownloadDelaySecond * 1000L;
        } else {
            delayPassed = !helper.needPreDownload()
                    || now - preDownloadStartTime >= preDownloadDelayDays * 24 * 3600 * 1000L;
        }
        if (delayPassed && helper.isForceUpdate()) {
            lastHintVersion = version;
            lastHintTime = now;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putInt("last_hint_version", lastHintVersion);
            editor.putLong("last_hint_time", lastHintTime);
            SharedPrefsCompat.apply(editor);
            helper.showUpdateDialog(context, true);
            updateHintShown = true;
        }
    }

    public Intent createLaunchIntent(Context ctx) {
        return null;
    }

    public Intent createNotifyIntent(Context ctx) {
        return null;
    }

    /**
     * Also persists the current updateSdk value, so it is stored alongside the agreement.
     */
    public void setAgreeProtocol(boolean agree) {
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        this.hasAgreeProtocol = agree;
        editor.putBoolean("has_agree_protocol", agree);
        editor.putInt("update_sdk", updateSdk);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Receives preferences from MiscConfigLoadTask, started through startPrefsTask.
     */
    public interface PrefsLoadCallback {
        void onPrefsLoaded(SharedPreferences prefs);
    }

    /**
     * Receives an editor from MiscConfigSaveTask, started through startEditorTask.
     */
    public interface PrefsEditCallback {
        void onEditorReady(SharedPreferences.Editor editor);
    }

    /**
     * Runs the calculation on its own thread, stores the total, zeroes the temporary amount, and
     * posts cacheSizeRunnable to the main thread.
     */
    class CacheSizeThread extends Thread {
        final AvatarCache cacheSizeService;

        public CacheSizeThread(AvatarCache cacheSizeService) {
            super("CacheSizeThread");
            this.cacheSizeService = cacheSizeService;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long newCacheSize = cacheSizeService.calculateCacheSize();
            Logger.d("BaseAppData", "calculate cache size time: " + (System.currentTimeMillis() - start));
            AppConfig.this.cacheSizeCalculated = true;
            AppConfig.this.cacheSizeValue.set(newCacheSize);
            AppConfig.sTempCacheSize.set(0L);
            AppConfig.this.uiHandler.post(AppConfig.this.cacheSizeRunnable);
        }
    }

    /**
     * Receives each value passed to notifyDuration.
     */
    public interface DurationListener {
        void onDuration(long duration);
    }

    /**
     * Called by refreshAll, which setShareSlideHint, setRecommendFlag and onUpdateInfoChanged use.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * Receives the done count and the combined size from notifyCacheSizeCalculated.
     */
    public interface CacheSizeListener {
        void onCacheSize(int cacheSizeDoneCount, long cacheSize);
    }
}
