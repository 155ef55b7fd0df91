/*
 * Keeps the signed-in account for the app as one process-wide singleton: the user profile, the
 * list of linked social platforms and their flags, and a set of sequence counters that track
 * account syncs. Callers must call init before getInstance, and loadSettings restores the saved
 * state from the "com.ss.spipe_setting" preferences once. beginSession, checkSyncOnResume and
 * syncCurrentSession start AccountSyncThread runs. Worker threads post results to a WeakHandler on
 * the main looper, and handleMsg sends them to the login, logout and profile handlers. Those
 * handlers update the fields, call saveSettings when anything changed, and notify the auth, status
 * and session listener lists.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.ApiThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.AuthActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.model.ChannelInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class SpipeDataManager implements WeakHandler.HandlerCallback {
    /**
     * Set only by init and never reset, so every later init call reuses the first context and
     * config.
     */
    private static SpipeDataManager instance = null;

    /**
     * Position in this array is the numeric action code. Index 0, 14 and 16 are null, so they map
     * to no name; for example "digg" is 1, "share" is 7 and "share_qq" is 15.
     */
    private static final String[] ACTION_NAMES = {null, "digg", "bury", "download", "repin", "unrepin", "play",
        "share", "comment", "dislike", "undislike", "share_weixin", "share_wx_moments", "share_system", null,
        "share_qq", null, "share_qzone", "like", "unlike", "enter_bar", "enter_detail"};
    /**
     * Reverse lookup from action name to code. It is filled once by the static block below, which
     * skips index 0 and every null slot.
     */
    private static final ConcurrentHashMap<String, Integer> ACTION_CODES = new ConcurrentHashMap<String, Integer>();

    static {
        final int count = ACTION_NAMES.length;
        for (int i = 1; i < count; i++) {
            final String name = ACTION_NAMES[i];
            if (!StringUtils.isEmpty(name)) {
                ACTION_CODES.put(name, i);
            }
        }
    }

    /**
     * Paths wrapped by i() go to the first host and those wrapped by j() to the second. Both
     * prefixes are fixed, so every URL constant is complete once the class has loaded.
     */
    public static final String FOLLOWING_LIST_URL = i("/neihan/user_relation/get_following/v1/");
    public static final String RECOMMEND_LIST_URL = i("/neihan/user_relation/recommend_list/v1/");
    public static final String FOLLOWED_LIST_URL = i("/neihan/user_relation/get_followed/v1/");
    public static final String BLOCKING_LIST_URL = i("/neihan/user_relation/get_blocking/v1/");

    public static final String LOGIN_URL = j("/2/auth/login/v2/");
    public static final String LOGOUT_URL = j("/2/auth/logout/");
    public static final String SSO_CALLBACK_URL = j("/2/auth/sso_callback/v2/");
    public static final String USER_INFO_URL = j("/2/user/info/");
    public static final String USER_LOGOUT_URL = j("/2/user/logout/");
    public static final String USER_UPDATE_URL = j("/2/user/update/v2/");
    public static final String MODIFY_GENDER_URL = i("/2/essay/zone/modify_gender/");
    public static final String USER_PROFILE_URL = j("/2/user/profile/v2/");
    public static final String UPLOAD_PHOTO_URL = j("/2/user/upload_photo/");
    public static final String BLOCK_LIST_URL = i("/user/block/list/");
    public static final String FOLLOWED_URL = i("/user/followed/");
    public static final String FOLLOWING_URL = i("/user/following/");

    public static final String LAST_DONGTAI_URL = i("/neihan/dongtai/last_new_dongtai/v1/");
    public static final String DONGTAI_LIST_URL = i("/neihan/dongtai/dongtai_list/v1/");

    public static final String SUGGEST_USERS_URL = j("/2/relation/suggest_users/");
    public static final String PLATFORM_FRIENDS_URL = j("/2/relation/platform_friends/");
    public static final String RELATION_COUNTS_URL = j("/2/relation/counts/v2/");
    public static final String BLOCK_CREATE_URL = i("/user/block/create/");
    public static final String BLOCK_CANCEL_URL = i("/user/block/cancel/");
    public static final String FOLLOW_URL = j("/2/relation/follow/");
    public static final String UNFOLLOW_URL = j("/2/relation/unfollow/");
    public static final String INVITE_URL = j("/2/relation/invite/");

    public static final String FAVORITES_URL = j("/2/data/get_favorites/");
    public static final String COMMENTS_URL = j("/2/data/v4/get_comments/");
    public static final String NEIHAN_COMMENTS_URL = j("/neihan/comments/");
    public static final String ALL_COMMENTS_URL = i("/2/article/v3/all_comments/");
    public static final String NEW_COMMENTS_URL = j("/2/data/v1/get_new_comments/");
    public static final String POST_MESSAGE_URL = j("/2/data/v2/post_message/");
    public static final String TAB_COMMENTS_URL = j("/article/v1/tab_comments/");
    public static final String SHARE_MESSAGE_URL = j("/2/data/share_message/");
    public static final String ITEM_ACTION_URL = j("/2/data/item_action/");
    public static final String BATCH_ACTION_URL = j("/user_data/batch_action/");
    public static final String BATCH_ITEM_ACTION_URL = j("/2/data/batch_item_action/");
    public static final String COMMENT_ACTION_URL = j("/2/data/comment_action/");
    public static final String UPDATES_URL = j("/2/data/get_updates/");
    public static final String APP_SHARE_URL = j("/2/data/v2/app_share/");
    public static final String DELETE_COMMENT_URL = j("/2/data/delete_comment/");

    public static final String RECENT_UPDATE_URL = j("/10/update/recent/");
    public static final String UPDATE_COUNT_URL = j("/10/update/count/");
    public static final String USER_UPDATE_NOTIFY_URL = j("/14/update/user/");
    public static final String NOTIFICATION_COUNT_URL = j("/2/essay/zone/notification_count/v2/");
    public static final String NOTIFICATIONS_URL = j("/2/essay/zone/notifications/v3/");
    public static final String NOTIFICATION_DELETE_URL = j("/neihan/user/notification/delete/");

    public static final String ADD_FOLLOWING_URL = j("/neihan/user_relation/add_following/v1/");
    public static final String CANCEL_FOLLOWING_URL = j("/neihan/user_relation/cancel_following/v1/");
    public static final String RELATION_COUNT_URL = j("/neihan/user_relation/count/v1/");
    public static final String PROFILE_URL = j("/neihan/user/profile/v2/");
    public static final String ADD_BLOCKING_URL = j("/neihan/user_relation/add_blocking/v1/");
    public static final String CANCEL_BLOCKING_URL = j("/neihan/user_relation/cancel_blocking/v1/");
    public static final String UGC_DELETE_URL = i("/2/essay/ugc/delete/");
    public static final String ESSAY_PROFILE_URL = i("/2/essay/profile/");
    public static final String ZONE_USER_PROFILE_URL = i("/2/essay/zone/user/profile/");

    /**
     * Values are indices into the three parallel arrays below, with index 4 ("qzone_sns") first
     * and the rest in order. PLATFORM_NAMES, PLATFORM_ICONS and PLATFORM_TITLE_RES_IDS must stay
     * the same length and order, because index i of each describes the same platform.
     */
    public static final int[] PLATFORM_ORDER = {4, 0, 1, 2, 3, 5};
    public static final String[] PLATFORM_NAMES = {"sina_weibo", "qq_weibo", "renren_sns", "kaixin_sns", "qzone_sns",
        "weixin",};
    public static final int[] PLATFORM_ICONS = {R.drawable.account_icon_weibo, R.drawable.account_icon_tencent,
        R.drawable.account_icon_renren, R.drawable.account_icon_kaixin, R.drawable.account_icon_qzone,
        R.drawable.account_icon_weixin,};
    public static final int[] PLATFORM_TITLE_RES_IDS = {R.string.ss_pname_weibo, R.string.ss_pname_tencent,
        R.string.ss_pname_renren, R.string.ss_pname_kaixin, R.string.ss_pname_qzone, R.string.ss_pname_weixin,};

    /**
     * Returns user name from spipe, if user is not login, it will return an
     * empty string.
     */
    private String userName;

    /**
     * User gender, between 0 and 2; 0 means unknown.
     */
    private int userGender;

    /**
     * Returns 0, 1 or 2, since the setter rejects anything else and the stored value is read back
     * as is.
     */
    public int getUserGender() {
        return userGender;
    }

    /**
     * An out-of-range value such as 3 or -1 is silently ignored and the old gender kept. The value
     * is not written to preferences here; it is saved only by a later saveSettings.
     */
    public void setUserGender(final int userGender) {
        if (userGender < 0 || userGender > 2) {
            return;
        }
        this.userGender = userGender;
    }

    /**
     * Returns the user's screen name (username), or an empty string if user is
     * not logged in.
     */
    private String screenName;

    /**
     * Returns the user's signature, or an empty string if user is not logged in
     * or user has no signature.
     */
    private String userDescription;

    /**
     * Returns the user's score.
     */
    private int userScore;
    /**
     * Cached flag set as user login.
     */
    private boolean isLogin;
    /**
     * Returns the user's id, or 0 if user is not logged in.
     */
    private long userId;

    /**
     * Set to zero in the constructor.
     */
    private long unusedTime;

    /**
     * A flag indicate session version, after all platforms synced, sessionSeq
     * equals activeSeq.
     */
    private int sessionSeq;
    /**
     * Sequence for which a sync request is outstanding. The handler sets it to -1 when the result
     * for 1001 or 1002 arrives, so activeSeq == sessionSeq means a sync for the current session is
     * still pending.
     */
    private int activeSeq;
    /**
     * Sequence at which the last sync completed or the session expired. checkSyncOnResume compares
     * it with sessionSeq to choose a short or a long retry interval.
     */
    private int expiredSeq;
    /**
     * Wall-clock millis when sendSyncRequest last started a sync thread, used by checkSyncOnResume
     * for throttling.
     */
    private long lastSyncTime;


    /**
     * The platform for which checkExpiredPlatforms last showed its dialog. It stays null until a
     * platform is found expired and is never cleared here.
     */
    ChannelInfo expiredPlatform = null;

    /**
     * These pgc fields are filled only from a sync result in handleLoginResult and written by
     * saveSettings.
     */
    private long pgcMediaId;
    private String pgcAvatarUrl;
    private String pgcName;

    private boolean pgcFlag;

    private boolean userVerified;

    /**
     * Three separate listener lists: auth listeners get login and logout outcomes, status
     * listeners get bind and profile-update results with a message, and session listeners get the
     * new avatar URL.
     */
    private com.ss.android.common.util.ListenerList<OnListUpdateListener> authListeners = new com.ss.android.common.util.ListenerList<OnListUpdateListener>();
    private com.ss.android.common.util.ListenerList<OnResultWithMessageListener> statusListeners = new com.ss.android.common.util.ListenerList<OnResultWithMessageListener>();
    private com.ss.android.common.util.ListenerList<OnStringResultListener> sessionListeners = new com.ss.android.common.util.ListenerList<OnStringResultListener>();
    /**
     * Bound to the main looper, so every result from the worker threads is handled on the UI
     * thread through handleMsg.
     */
    protected final WeakHandler handler;

    /**
     * Read through getAccountListener. The weak reference lets the MediaItem be collected while it
     * is still registered here.
     */
    protected WeakReference<MediaItem> accountRef;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    private String avatarUrl;

    /**
     * Stores the URL and notifies every session listener with it. handleLoginResult assigns
     * avatarUrl directly instead, so an avatar that arrives with a sync result does not reach
     * these listeners.
     */
    public void setAvatarUrl(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
        notifySessionListeners(this.avatarUrl);
    }

    private void notifySessionListeners(final String avatarUrl) {
        for (final OnStringResultListener listener : this.sessionListeners) {
            if (listener != null) {
                listener.onResult(avatarUrl);
            }
        }
    }

    /**
     * Updated whenever a session begins, a login result is handled or a logout starts.
     */
    long lastActiveTime;
    /**
     * Always the application context, so keeping it in the singleton does not hold on to an
     * Activity.
     */
    final Context appContext;

    final AppConfig accountHost;
    private boolean initialized;

    /**
     * The constructor fills all five arrays with the same shared ChannelInfo instances, so a flag
     * such as bound or selected set through one array is seen through all of them. platformsAll
     * and platformsAllAlias point to the same array, and so do platformsPublish and
     * platformsOrdered.
     */
    private final ChannelInfo[] platformsAll;
    private final ChannelInfo[] platformsAllAlias;
    private final ChannelInfo[] platformsPublish;
    private final ChannelInfo[] platformsOrdered;
    private final ChannelInfo[] platformsShare;

    /**
     * Only initial values are set here; the stored account is not read until loadSettings runs.
     */
    private SpipeDataManager(final Context context, final AppConfig accountHost) {
        appContext = context.getApplicationContext();
        // Passing this as callback means every message posted by sync, logout and profile threads
        // is handled by handleMsg on the UI thread.
        this.handler = new WeakHandler(Looper.getMainLooper(), this);

        lastActiveTime = 0;

        userName = "";
        screenName = "";
        userDescription = "";

        userScore = 0;
        userId = 0;
        unusedTime = 0;

        sessionSeq = 0;
        activeSeq = 0;
        expiredSeq = 0;
        lastSyncTime = 0;

        pgcMediaId = 0;
        pgcAvatarUrl = "";
        pgcName = "";

        this.accountHost = accountHost;
        initialized = false;

        ChannelInfo[] tmpArray;

        // Order used when resetting or matching bound platforms, with MOBILE first.
        tmpArray = new ChannelInfo[7];
        tmpArray[0] = ChannelInfo.MOBILE;
        tmpArray[1] = ChannelInfo.CHANNEL_E;
        tmpArray[2] = ChannelInfo.CHANNEL_A;
        tmpArray[3] = ChannelInfo.CHANNEL_B;
        tmpArray[4] = ChannelInfo.CHANNEL_C;
        tmpArray[5] = ChannelInfo.CHANNEL_D;
        tmpArray[6] = ChannelInfo.CHANNEL_G;
        platformsAll = tmpArray;
        platformsAllAlias = platformsAll;

        // Order used for display, for saving settings and for platform codes. Changing the order
        // shifts the index encoded by encodePlatformCode, so codes made before such a change would
        // decode to a different platform.
        tmpArray = new ChannelInfo[7];
        tmpArray[0] = ChannelInfo.MOBILE;
        tmpArray[1] = ChannelInfo.CHANNEL_G;
        tmpArray[2] = ChannelInfo.CHANNEL_A;
        tmpArray[3] = ChannelInfo.CHANNEL_E;
        tmpArray[4] = ChannelInfo.CHANNEL_B;
        tmpArray[5] = ChannelInfo.CHANNEL_C;
        tmpArray[6] = ChannelInfo.CHANNEL_D;
        platformsPublish = tmpArray;
        platformsOrdered = platformsPublish;

        // The only platforms offered for sharing. getBoundPlatforms filters this array and does
        // not filter the larger ones.
        tmpArray = new ChannelInfo[2];
        tmpArray[0] = ChannelInfo.CHANNEL_A;
        tmpArray[1] = ChannelInfo.CHANNEL_B;
        platformsShare = tmpArray;
    }

    /**
     * Fails fast with IllegalStateException until init has created the instance.
     */
    public static SpipeDataManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SpipeData not inited");
        }
        return instance;
    }

    /**
     * Codes outside 1 to length-1 give null, as do the null slots. For example 0 and 22 give null,
     * 14 gives null and 3 gives "download".
     */
    public static String getActionName(final int actionCode) {
        return (actionCode <= 0 || actionCode >= ACTION_NAMES.length) ? null : ACTION_NAMES[actionCode];
    }

    /**
     * Percent-encodes the platform name into the query and then adds the shared request parameters
     * through UrlUtils. buildLogoutUrl adds only the platform.
     */
    public static String buildLoginUrl(final String platform) {
        final StringBuilder sb;

        sb = new StringBuilder(SpipeDataManager.LOGIN_URL);
        sb.append("?platform=").append(Uri.encode(platform));
        UrlUtils.appendCommonParams(sb);

        return sb.toString();
    }

    /**
     * Does nothing when activity is null. Otherwise it shows a dialog with two buttons, passes the
     * email and finish flags to the help-button listener, and logs an event.
     */
    public static void showAccountBoundAlert(final Activity activity, final boolean email, final boolean finish) {
        if (activity != null) {
            final AlertDialog.Builder builder;

            builder = DialogFactory.createBuilder(activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.ss_states_fail_bind_account);
            builder.setPositiveButton(activity.getString(R.string.label_known), new LoginDupCloseListener(activity));
            builder.setNegativeButton(activity.getString(R.string.label_need_help), new LoginDupHelpListener(activity,
                    email, finish));
            builder.show();

            EventLogger.onEvent(activity, "xiangping", "login_dup_alert");
        }
    }

    /**
     * Stamps lastSyncTime before the thread starts, so checkSyncOnResume measures its wait from
     * the start of the request, not from its reply.
     */
    private void sendSyncRequest(final Context context, final int expectSeq, final int platformCode) {
        lastSyncTime = System.currentTimeMillis();
        final AccountSyncThread thread = new AccountSyncThread(context, handler, expectSeq, platformCode);
        thread.start();
    }

    /**
     * Calling init again keeps the first instance and ignores the new context and config; only the
     * debug log runs each time.
     */
    public static void init(final Context context, final AppConfig config) {
        if (instance == null) {
            instance = new SpipeDataManager(context, config);
        }

        if (Logger.debug()) {
            Logger.d("Process", " SpipeData = " + instance.toString() + " pid = " + android.os.Process.myPid());
        }
    }

    /**
     * Unlike buildLoginUrl, no common parameters are appended.
     */
    public static String buildLogoutUrl(final String platform) {
        final StringBuilder sb;
        sb = new StringBuilder(SpipeDataManager.LOGOUT_URL);
        sb.append("?platform=").append(Uri.encode(platform));

        return sb.toString();

    }

    /**
     * Returns 0 for unknown action.
     */
    public static int getActionCode(final String actionName) {
        // A null or unknown name, or a code outside the name table, gives 0. For example "like"
        // gives 18 and "foo" gives 0.
        if (actionName == null) {
            return 0;
        }

        Integer v;
        int result;

        v = ACTION_CODES.get(actionName);
        result = v == null ? 0 : v;

        return result <= 0 || result >= ACTION_NAMES.length ? 0 : result;
    }

    /**
     * Platform code 0 means the sync is not tied to a newly linked platform.
     */
    private void triggerPlatformSync(final Context context, final int expectSeq) {
        sendSyncRequest(context, expectSeq, 0);
    }

    private static String i(final String path) {
        return "http://ib.service.example" + path;
    }

    private static String j(final String path) {
        return "http://isub.service.example" + path;
    }

    /**
     * The AppConfig host is told first and the registered auth listeners afterwards. Null listener
     * entries are skipped.
     */
    private void notifyStateChanged(final boolean success, final int tipsId) {
        accountHost.onAccountRefresh(success, tipsId);

        for (final OnListUpdateListener listener : authListeners) {
            if (listener != null) {
                listener.onUpdated(success, tipsId);
            }
        }
    }

    /**
     * Reports results of bind and profile operations. Here error is a numeric code such as 105 or
     * 107, not a string resource.
     */
    void notifyErrorChanged(final boolean success, final int error, final String result) {
        for (final OnResultWithMessageListener listener : statusListeners) {
            if (listener != null) {
                listener.onResultWithMessage(success, error, result);
            }
        }
    }

    public void addAuthListener(final OnListUpdateListener listener) {
        authListeners.add(listener);
    }

    public void addSessionListener(final OnStringResultListener listener) {
        sessionListeners.add(listener);
    }

    public void addStatusListener(final OnResultWithMessageListener listener) {
        statusListeners.add(listener);
    }

    /**
     * expirePlatforms is a comma-separated list of platform names. Platforms are checked in
     * platformsOrdered order, and at most one dialog is shown, for the first platform that counts
     * as expired.
     */
    public void checkExpiredPlatforms(final String expirePlatforms, final Context context) {

        if (StringUtils.isEmpty(expirePlatforms)) {
            return;
        }

        if (context == null) {
            return;
        }
        String[] ePlatforms = expirePlatforms.split(",");
        if (ePlatforms == null) {
            return;
        }

        for (ChannelInfo channelInfo : platformsOrdered) {
            boolean hasExpire = false;
            for (String name : ePlatforms) {
                if (channelInfo.name.equals(name)) {
                    // A listed platform is skipped only if it has a stored expiry time, is not
                    // "sina_weibo" and that time is no more than 15 days (1,296,000,000 ms) in the
                    // past. A platform with expireTime -1, or one whose time is older than that,
                    // counts as expired.
                    if (channelInfo.expireTime != -1
                            && !PLATFORM_NAMES[0].equals(channelInfo.name)// sina_weibo is always treated as expired
                            && System.currentTimeMillis() - channelInfo.expireTime <= 15 * 24 * 3600 * 1000) {
                        continue;
                    }

                    hasExpire = true;
                    // Records the platform before the dialog is built, so the dialog's listeners
                    // can read which platform was meant.
                    expiredPlatform = channelInfo;
                    break;
                }
            }
            // The dialog needs both the caller's context for the builder and appContext for the
            // platform's display name.
            if (hasExpire && appContext != null) {
                String platformName = appContext.getString(channelInfo.nameResId);
                final AlertDialog.Builder builder;
                builder = DialogFactory.createBuilder(context);
                builder.setPositiveButton(R.string.expire_platform_dlg_ok, new AuthorizeDialogListener(this, context));
                builder.setNegativeButton(R.string.expire_platform_dlg_cancel, new AuthDismissListener(this));
                builder.setMessage(String.format(context.getString(R.string.expire_platform_dlg_content), platformName));
                builder.show();
                break;
            }
        }
    }

    /**
     * True only for a non-cancelled result whose "callback" extra parses to a URI with a scheme
     * starting with "snssdk" and error_name equal to "connect_switch". Parse failures are caught
     * and give false.
     */
    public boolean isConnectSwitchCallback(final int responseCode, final Intent data) {
        if (responseCode == Activity.RESULT_CANCELED || data == null) {
            return false;
        }

        final Bundle extras = data.getExtras();
        if (extras == null || !extras.containsKey("callback")) {
            return false;
        }

        final String callback = extras.getString("callback");

        try {
            final Uri uri = Uri.parse(callback);
            final String scheme = uri.getScheme();
            if (scheme != null && scheme.startsWith("snssdk")) {
                boolean connectSwitch = "connect_switch".equals(uri.getQueryParameter("error_name"));
                return connectSwitch;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @param responseCode 0 means the user cancelled the authorization.
     */
    public boolean handleAuthCallback(final Context context, final int responseCode,
                                      final Intent data) {
        if (responseCode == Activity.RESULT_CANCELED || data == null) {
            return false;
        }

        final Bundle extras = data.getExtras();
        if (extras == null || !extras.containsKey("callback")) {
            return false;
        }

        final String callback = extras.getString("callback");
        final String platform = extras.getString("platform");
        Logger.d("snssdk", "callback received, platform: " + platform);

        try {
            final Uri uri = Uri.parse(callback);
            final String scheme = uri.getScheme();
            if (scheme == null || !scheme.startsWith("snssdk")) {
                return false;
            }

            final String sessionKey = uri.getQueryParameter("session_key");
            if (sessionKey == null || sessionKey.length() == 0) {
                final String errorDesc = uri.getQueryParameter("error_description");
                if (errorDesc != null) {
                    ViewUtils.showToast(context, errorDesc);
                }
                return false;
            }

            // Stays 0 unless the callback has new_platform=1. In that case the platform is encoded
            // with its index so the sync thread can tell which platform was just linked.
            int platformCode = 0;
            if ("1".equals(uri.getQueryParameter("new_platform"))) {
                platformCode = encodePlatformCode(true, platform);
            }
            beginSession(context, platformCode);
            return true;
        } catch (Exception e) {
            Logger.d("snssdk", "exception when parsing callback url");
            return false;
        }
    }

    /**
     * Returns all bound platforms.
     */
    public ChannelInfo[] getBoundPlatforms(final boolean form_publish) {
        ChannelInfo[] boundPlatforms;
        if (!isLogin) {
            boundPlatforms = new ChannelInfo[0];
        } else if (form_publish) {
            final List<ChannelInfo> list = new ArrayList<ChannelInfo>();
            for (final ChannelInfo info : platformsShare) {
                if (info.bound) {
                    list.add(info);
                }
            }
            boundPlatforms = list.toArray(new ChannelInfo[list.size()]);
        } else {
            boundPlatforms = platformsShare;
        }
        return boundPlatforms;
    }

    /**
     * Starts a new session sequence and makes it active before starting the sync, so
     * checkSyncOnResume sees activeSeq == sessionSeq while the request is pending. For example,
     * with sessionSeq 2 the call sends seq 3 and returns 3.
     */
    int beginSession(final Context context, final int platformCode) {
        lastActiveTime = System.currentTimeMillis();
        sessionSeq++;
        activeSeq = sessionSeq;
        sendSyncRequest(context, activeSeq, platformCode);
        return activeSeq;
    }

    /**
     * Reverses encodePlatformCode. The 0x80 bit must be set and the low four bits are an index
     * into platformsOrdered. For example 0x83 gives platformsOrdered[3]; 0x03 or an index of 7 or
     * more gives null.
     */
    public ChannelInfo getPlatformByCode(final int code) {
        ChannelInfo info = null;
        if ((code & 0x80) != 0) {
            int platformId;
            final ChannelInfo[] ordered = platformsOrdered;
            platformId = code & 0xF;
            if (platformId >= 0 && platformId < ordered.length) {
                info = ordered[platformId];
            }
        }
        return info;
    }

    /**
     * Runs once per process because of the initialized flag; later calls return at once even with
     * a different context.
     */
    public void loadSettings(final Context context) {
        if (initialized) {
            return;
        }

        initialized = true;

        SharedPreferences preferences;
        preferences = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);

        isLogin = preferences.getBoolean("is_login", false);
        userId = preferences.getLong("user_id", 0);
        userName = preferences.getString("user_name", "");
        userGender = preferences.getInt("user_gender", 0);
        screenName = preferences.getString("screen_name", "");
        userVerified = preferences.getBoolean("user_verified", false);
        avatarUrl = preferences.getString("avatar_url", "");
        userDescription = preferences.getString("user_description", "");
        userScore = preferences.getInt("user_score", 0);
        // Makes the login flag and the user id agree. A logged-in flag without a positive id is
        // treated as logged out, and a stray id without the flag is zeroed.
        if (isLogin && userId <= 0) {
            isLogin = false;
            userId = 0;
        } else if (!isLogin && userId > 0) {
            userId = 0;
        }

        // Moves sessionSeq past activeSeq and expiredSeq, which are both 0. The first
        // checkSyncOnResume therefore sees a changed session, and because lastSyncTime is 0 the
        // 25-second wait has passed, so a sync starts.
        sessionSeq++;

        try {
            Map<String, String> selected = new HashMap<String, String>();

            // "platforms" holds the names saved as bound and selected,
            // "publish_selected_platforms" the names bound and selected for publishing, and
            // "expire_platforms" a JSON object from platform name to expiry millis.
            String value = preferences.getString("platforms", null);
            String select = preferences.getString("publish_selected_platforms", null);
            String expire = preferences.getString("expire_platforms", null);
            JSONObject expirePlatforms;
            if (StringUtils.isEmpty(expire)) {
                expirePlatforms = new JSONObject();
            } else {
                expirePlatforms = new JSONObject(expire);
            }
            if (!StringUtils.isEmpty(value)) {
                String[] values = value.split(",");
                if (values != null && values.length > 0) {
                    for (String key : values) {
                        selected.put(key, key);
                    }
                    for (final ChannelInfo cinfo : platformsOrdered) {
                        if (selected.containsKey(cinfo.name)) {
                            cinfo.selected = true;
                        }
                        // Expiry times are restored only when the "platforms" list is non-empty,
                        // because this loop sits inside that branch.
                        if (!expirePlatforms.isNull(cinfo.name)) {
                            cinfo.expireTime = expirePlatforms.optLong(cinfo.name, -1);
                        }
                    }
                }
            }
            // The map is reused for the second list, so it is cleared first; otherwise names from
            // "platforms" would also mark publishSelected.
            selected.clear();
            if (!StringUtils.isEmpty(select)) {
                String[] selectes = select.split(",");
                if (selectes != null && selectes.length > 0) {
                    for (String key : selectes) {
                        selected.put(key, key);
                    }
                    for (final ChannelInfo cinfo : platformsOrdered) {
                        if (selected.containsKey(cinfo.name)) {
                            cinfo.publishSelected = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.d("snssdk", "load selection exception: " + e);
        }

        try {
            Map<String, String> showedPs = new HashMap<String, String>();

            String showedPlatforms = preferences.getString("showed_platforms", null);

            if (!StringUtils.isEmpty(showedPlatforms)) {
                String[] pfs = showedPlatforms.split(",");
                if (pfs != null && pfs.length > 0) {
                    for (String key : pfs) {
                        showedPs.put(key, null);
                    }
                    for (final ChannelInfo cinfo : platformsOrdered) {
                        if (showedPs.containsKey(cinfo.name)) {
                            cinfo.showed = true;
                        }
                    }
                }
            }


        } catch (Exception e) {
            Logger.d("snssdk", "load showed platform exception: " + e);
        }

        // Bound state is never restored from preferences; it comes back only when
        // handleLoginResult handles the next sync result.
        for (int i = 0; i < platformsAll.length; i++) {
            platformsAll[i].bound = false;
        }
        // Move a session stored in the preferences into the cookie store.

        String session = preferences.getString("session", null);
        Logger.d("snssdk", "loadSession");
        // A session id stored by older settings is turned into a "sessionid" cookie that lasts 30
        // days. The cookie is built as a raw header string, with the expiry in GMT using a
        // US-locale date pattern and Max-Age of 2,591,999 seconds, and is given to the WebView
        // CookieManager.
        if (!StringUtils.isEmpty(session)) {
            final CookieManager cookieManager = CookieManager.getInstance();
            final BasicClientCookie sessionId;
            sessionId = new BasicClientCookie("sessionid", session);
            sessionId.setDomain(".service.example");

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date expiries = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            sessionId.setExpiryDate(expiries);

            final StringBuilder sb;
            sb = new StringBuilder();
            sb.append("sessionid=").append(session);
            sb.append("; Domain=").append(".service.example");
            sb.append("; expires=").append(sdf.format(expiries));
            sb.append("; Max-Age=").append(30 * 24 * 3600 - 1);
            sb.append("; Path=/");

            cookieManager.setCookie("http://i.service.example/", sb.toString());

            // Removing the key means the move happens only once; saveSettings also removes it on
            // every save.
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("session");
            com.ss.android.common.util.SharedPrefsCompat.apply(editor);
        }

        // AppLog gets the id only for a logged-in user; otherwise it keeps whatever id it had.
        if (userId > 0) {
            AppLog.setUserId(userId);
        }
    }

    /**
     * Sends the logout request and posts the result to the handler.
     */
    void verifySession() {
        String result;
        int errorCode = 18;
        try {
            final StringBuilder sb;
            sb = new StringBuilder(USER_LOGOUT_URL);
            result = NetworkUtils.executeGet(1024, sb.toString());
            if (!StringUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                result = jsonObject.getString("message");
                if ("success".equals(result)) {
                    handler.sendEmptyMessage(1017);
                    return;
                }
            }
        } catch (Throwable e) {
            errorCode = UrlUtils.getErrorCode(appContext, e);
        }

        final Message msg;

        msg = handler.obtainMessage(1018);
        msg.arg1 = errorCode;
        handler.sendMessage(msg);

    }

    /**
     * Turns the sync error code in arg1 into a string resource for the auth listeners. Code 105
     * also marks the session expired and clears the local login without posting a logout message.
     */
    protected void handleLoginError(final Message msg) {
        int errorTips;

        switch (msg.arg1) {
            case 15:
                errorTips = R.string.ss_states_fail_network_error;
                break;
            case 14:
                errorTips = R.string.ss_states_fail_network_timeout;
                break;
            case 12:
                errorTips = R.string.ss_states_fail_no_connection;
                break;
            case 111:
                errorTips = R.string.ss_states_fail_bind_account;
                break;
            case 18:
                errorTips = R.string.ss_states_fail_unknown;
                break;
            case 105:
                // Set before clearSession. If the user was logged in, clearSession increments
                // sessionSeq and sets expiredSeq to the new value; otherwise this assignment is
                // what stays.
                expiredSeq = sessionSeq;
                errorTips = R.string.ss_states_fail_session_expire;
                clearSession(false);
                break;
            default:
                errorTips = R.string.ss_states_fail_unknown;
                break;
        }

        notifyStateChanged(false, errorTips);
    }

    public void removeAuthListener(final OnListUpdateListener listener) {
        authListeners.remove(listener);
    }

    public void removeStatusListener(final OnResultWithMessageListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Clears the session data if logged in.
     *
     * @param flag whether to post a logout state change message afterwards.
     */
    void clearSession(final boolean flag) {
        if (isLogin) {
            isLogin = false;

            userId = 0;
            AppLog.setUserId(userId);
            userName = "";
            userGender = 0;
            screenName = "";
            userDescription = "";
            userScore = 0;
            userVerified = false;

            sessionSeq++;
            activeSeq = sessionSeq;
            expiredSeq = sessionSeq;

            for (final ChannelInfo platform : platformsOrdered) {
                platform.bound = false;
            }

            saveSettings(appContext);
        }

        if (flag) {
            handler.sendEmptyMessage(1000);
        }
    }

    public ChannelInfo[] getPlatforms() {
        return platformsOrdered;
    }

    /**
     * Applies an AccountSyncThread result. A user id of 0 or less means the server sees no login:
     * local data is wiped if needed and listeners get failure with ss_states_fail_unknown.
     * Otherwise each profile field is copied when it differs, arg1 becomes the tips id passed to
     * listeners, and settings are saved only if something changed.
     */
    public void handleLoginResult(final Message msg) {
        int logoutMsgId = R.string.ss_states_fail_unknown;
        final boolean ok;

        boolean modified;

        lastActiveTime = System.currentTimeMillis();

        if (msg.obj instanceof AccountSyncThread.AccountCallback) {
            final AccountSyncThread.AccountCallback account = (AccountSyncThread.AccountCallback) msg.obj;
            if (account.userId <= 0) {
                if (isLogin) {
                    isLogin = false;
                    userId = 0;
                    userName = "";
                    userGender = 0;
                    screenName = "";
                    avatarUrl = "";
                    userDescription = "";
                    userScore = 0;
                    userVerified = false;
                    ok = false;
                    modified = true;
                } else {
                    ok = false;
                    modified = false;
                }
            } else {
                modified = false;
                logoutMsgId = msg.arg1;

                // login state before this result was applied
                final boolean wasLogin = isLogin;
                NetworkUtils.shareSession();
                if (!isLogin) {
                    isLogin = true;
                    modified = true;
                    try {
                        // A failure to sync cookies is ignored, so a login still succeeds even if
                        // the cookie flush fails.
                        CookieSyncManager.getInstance().sync();
                    } catch (Throwable t) {
                    }
                }
                if (userId != account.userId) {
                    userId = account.userId;
                    AppLog.setUserId(userId);
                    modified = true;
                }
                if (!StringUtils.equal(userName, account.userName)) {
                    userName = account.userName;
                    modified = true;
                }
                if (!StringUtils.equal(screenName, account.screenName)) {
                    screenName = account.screenName;
                    modified = true;
                }
                if (userGender != account.userGender) {
                    userGender = account.userGender;
                    modified = true;
                }
                if (!StringUtils.equal(userDescription, account.userDescription)) {
                    userDescription = account.userDescription;
                    modified = true;
                }
                if (!StringUtils.equal(avatarUrl, account.avatarUrl)) {
                    avatarUrl = account.avatarUrl;
                    modified = true;
                }
                if (userVerified != account.userVerified) {
                    userVerified = account.userVerified;
                    modified = true;
                }
                if (!StringUtils.equal(pgcAvatarUrl, account.pgcAvatarUrl)) {
                    pgcAvatarUrl = account.pgcAvatarUrl;
                    modified = true;
                }
                if (!StringUtils.equal(pgcName, account.pgcName)) {
                    pgcName = account.pgcName;
                    modified = true;
                }
                if (pgcMediaId != account.pgcMediaId) {
                    pgcMediaId = account.pgcMediaId;
                    modified = true;
                }
                if (userScore != account.userScore) {
                    userScore = account.userScore;
                    modified = true;
                }
                // pgcFlag is copied without setting modified, because it is not one of the saved
                // fields.
                pgcFlag = account.pgcFlag;
                // Every platform is first unbound and is rebound only if the result lists it. On a
                // fresh login its saved selection flags are also reset, so earlier choices do not
                // carry over.
                for (final ChannelInfo platform : platformsAll) {
                    platform.bound = false;
                    if (!wasLogin) {
                        if (platform.selected || platform.publishSelected) {
                            modified = true;
                        }
                        platform.selected = false;
                        platform.publishSelected = false;
                    }
                    final ChannelInfo acc = account.platforms.get(platform.name);
                    if (acc != null) {
                        platform.bound = true;
                        platform.platformUid = acc.platformUid;
                        platform.screenName = acc.screenName;
                        platform.profileName = acc.profileName;
                        platform.profileAvatarUrl = acc.profileAvatarUrl;
                        platform.profileDescription = acc.profileDescription;
                        // On a fresh login each newly bound platform is selected for both share
                        // and publish, except "qzone_sns", which stays unselected.
                        if (!wasLogin) {
                            if (platform.selected && platform.publishSelected) {
                                // no change
                            } else {
                                modified = true;
                            }
                            // newly bound platforms are selected, except qzone
                            if (!"qzone_sns".equals(platform.name)) {
                                platform.selected = true;
                                platform.publishSelected = true;
                            }
                        }
                        // clear the expired time;
                        platform.expireTime = -1;
                    }
                }
                ok = true;
                isLogin = true;
            }
        } else {
            ok = false;
            modified = false;
        }
        if (modified) {
            saveSettings(appContext);
        }

        notifyStateChanged(ok, logoutMsgId);

    }

    /**
     * Maps logout error codes 15, 14 and 12 to specific messages and any other code to the generic
     * logout failure.
     */
    void handleLogoutError(final int errorCode) {
        int logoutMsgId;

        switch (errorCode) {
            case 15:
                logoutMsgId = R.string.ss_logout_fail_network_error;
                break;
            case 14:
                logoutMsgId = R.string.ss_logout_fail_network_timeout;
                break;
            case 12:
                logoutMsgId = R.string.ss_logout_fail_no_connection;
                break;
            default:
                logoutMsgId = R.string.ss_logout_fail_unknown;
        }

        notifyStateChanged(false, logoutMsgId);
    }

    /**
     * Writes the whole account state through an async apply. Only bound platforms are kept in the
     * two selection lists, so after a logout both lists are saved empty. The shown list and expiry
     * map do not depend on bound, and the expiry map keeps only positive times.
     */
    public void saveSettings(final Context context) {
        String platforms;
        String publish_selected_platforms;
        String showed_platforms;
        JSONObject expire_platforms;
        StringBuilder sb;
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        boolean added;

        sb = new StringBuilder();
        added = false;
        for (final ChannelInfo pf : platformsOrdered) {
            if (pf.bound && pf.selected) {
                // Adds a comma before every name except the first, for example "a,b", with no
                // trailing separator. loadSettings splits on that same comma.
                if (added) {
                    sb.append(",");
                } else {
                    added = true;
                }
                sb.append(pf.name);
            }

        }
        platforms = sb.toString();

        sb = new StringBuilder();
        added = false;
        for (final ChannelInfo pf : platformsOrdered) {
            if (pf.bound && pf.publishSelected) {
                if (added) {
                    sb.append(",");
                } else {
                    added = true;
                }
                sb.append(pf.name);
            }
        }
        publish_selected_platforms = sb.toString();

        sb = new StringBuilder();
        added = false;
        for (final ChannelInfo pf : platformsOrdered) {
            if (pf.showed) {
                if (added) {
                    sb.append(",");
                } else {
                    added = true;
                }
                sb.append(pf.name);
            }
        }
        showed_platforms = sb.toString();

        expire_platforms = new JSONObject();
        for (final ChannelInfo pf : platformsOrdered) {
            if (pf.expireTime > 0) {
                try {
                    expire_platforms.put(pf.name, pf.expireTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        pref = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("platforms", platforms);
        editor.putString("publish_selected_platforms", publish_selected_platforms);
        editor.putString("expire_platforms", expire_platforms.toString());
        editor.putString("showed_platforms", showed_platforms);
        // Removing "session" on every save keeps the old preference-held session from ever being
        // restored after a cookie is in use.
        editor.remove("session");
        editor.putBoolean("is_login", isLogin);
        editor.putLong("user_id", userId);
        editor.putString("user_name", userName);
        editor.putInt("user_gender", userGender);
        editor.putString("screen_name", screenName);
        editor.putBoolean("user_verified", userVerified);
        editor.putString("avatar_url", avatarUrl);
        editor.putString("user_description", userDescription);
        editor.putInt("user_score", userScore);
        editor.putLong("pgc_mediaid", pgcMediaId);
        editor.putString("pgc_avatar_url", pgcAvatarUrl);
        editor.putString("pgc_name", pgcName);
        com.ss.android.common.util.SharedPrefsCompat.apply(editor);
    }

    public ChannelInfo[] getSharePlatforms() {
        return platformsShare;
    }

    /**
     * Returns null both when nothing was registered and when the referenced MediaItem has been
     * collected.
     */
    public MediaItem getAccountListener() {
        return accountRef != null ? accountRef.get() : null;
    }

    /**
     * Gives 0 when not logging in, when the name is empty or when the platform is unknown.
     * Otherwise it sets the 0x80 flag and keeps the platformsOrdered index in the low four bits.
     * For example the platform at index 3 gives 0x83 (131). Only indices 0 to 15 fit.
     */
    int encodePlatformCode(final boolean login, final String loginPlatform) {
        int code = 0;
        if (login && !StringUtils.isEmpty(loginPlatform)) {
            int index = -1;
            for (int i = 0; i < platformsOrdered.length; i++) {
                if (platformsOrdered[i].name.equals(loginPlatform)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                code = 0x80 | (index & 0xF);
            }
        }

        return code;
    }

    /**
     * True for the first two PLATFORM_NAMES entries, "sina_weibo" and "qq_weibo".
     */
    public boolean isWeiboPlatform(final String platform) {
        return PLATFORM_NAMES[0].equals(platform) || PLATFORM_NAMES[1].equals(platform);
    }

    /**
     * Returns the account screen intent only when code decodes to one of the two weibo platforms
     * and that platform is already bound for the logged-in user. Codes without the 0x80 flag, and
     * every other platform, give null.
     */
    public Intent getLoginIntent(final Context context, final int code) {
        ChannelInfo channelInfo;

        if (code > 0) {
            channelInfo = getPlatformByCode(code);
            if (channelInfo != null && isWeiboPlatform(channelInfo.name) && isPlatformLoggedIn(channelInfo.name)) {
                return accountHost.createAccountIntent(context);
            }
        }
        return null;
    }

    /**
     * Called on resume. If the session sequence changed since the last completed sync, at least 25
     * seconds must have passed since the last sync; otherwise at least 20 minutes. For example, if
     * a sync finished and the app resumes 10 minutes after it was sent, nothing happens, but at 21
     * minutes a new sync starts.
     */
    public void checkSyncOnResume(final Activity activity) {
        // return immediately if all sync operations finished.
        if (sessionSeq == activeSeq) {
            return;
        }

        // trigger sync only when enough time has passed since the last sync.
        boolean rightTime = true;
        final long now = System.currentTimeMillis();
        boolean pre = sessionSeq != expiredSeq && now - lastSyncTime > 25000;
        if (!pre && sessionSeq == expiredSeq && now - lastSyncTime > 20 * 60 * 1000) {
            pre = true;
        }
        if (!pre) {
            rightTime = false;
        }

        // No sync starts while an authorization activity is in front or while the network is down.
        // activeSeq is set before the thread starts, so a second resume before the reply returns
        // early.
        if (rightTime && !(activity instanceof AuthorizeActivity) && !(activity instanceof AuthActivity)) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                activeSeq = sessionSeq;
                triggerPlatformSync(activity, activeSeq);
            }
        }
    }

    /**
     * Sends the current activeSeq unchanged, which is -1 once a previous result has been handled;
     * the counters are not touched.
     */
    public void syncCurrentSession(final Context context) {
        sendSyncRequest(context, activeSeq, 0);
    }

    /**
     * Marks the platform as shown, saves the settings and shares the app on
     * that platform.
     */
    public void shareAppAfterAuth(final Context context, final ChannelInfo type) {
        final String url;
        final StringBuilder sb;
        final ShareThread thread;

        // The showed flag is saved before the share request, so the platform is kept as shown even
        // if the share thread fails.
        type.showed = true;
        saveSettings(context);

        sb = new StringBuilder(APP_SHARE_URL);
        sb.append("?platform=").append(type.name);

        url = sb.toString();

        thread = new ShareThread(this, "ShareAppUponAuth", ApiThread.Priority.LOW, url);
        thread.start();
    }

    /**
     * Clears local login data and always posts the logout message, which listeners receive as a
     * success.
     */
    public void refreshSession() {
        clearSession(true);
    }

    public boolean hasPlatform(final String targetPlatForm) {
        boolean hasPlatform = false;
        for (final ChannelInfo chInfo : platformsOrdered) {
            if (chInfo.name.equals(targetPlatForm)) {
                hasPlatform = true;
                break;
            }
        }
        return hasPlatform;
    }

    /**
     * Reports code 107 for an empty platform name and 105 when not logged in; the result of a
     * started task comes back as message 1007 or 1008.
     */
    public void bindPlatform(final Context context, final String platform) {
        if (StringUtils.isEmpty(platform)) {
            notifyErrorChanged(false, 107, null);
        } else if (!isLogin) {
            notifyErrorChanged(false, 105, null);
        } else {
            final UserInfoTask thread;
            thread = new UserInfoTask(context, handler, platform, 0, 1);
            thread.start();
        }
    }

    public boolean hasBoundPlatform() {
        boolean hasBoundPlatform = false;

        if (isLogin) {
            for (final ChannelInfo chInfo : platformsOrdered) {
                if (chInfo.bound) {
                    hasBoundPlatform = true;
                    break;
                }
            }
        }
        return hasBoundPlatform;
    }

    /**
     * Uses sessionSeq directly as the expected sequence and does not touch activeSeq or
     * lastSyncTime, so publishing does not change the sync throttling in checkSyncOnResume.
     */
    public void publishShare(Context context, String platform, String text) {
        int platformCode = encodePlatformCode(true, platform);
        AccountSyncThread thread;
        thread = new AccountSyncThread(context, handler, sessionSeq, platform, text, platformCode);
        thread.start();
    }

    public void publishShareExtended(Context context, String platform, String text, String appKey, String appSecret) {

        int platformCode = encodePlatformCode(true, platform);
        AccountSyncThread thread;
        thread = new AccountSyncThread(context, handler, sessionSeq, platform, text, appKey, appSecret, platformCode);
        thread.start();
    }

    public void logout() {
        lastActiveTime = System.currentTimeMillis();
        final BackgroundTaskThread thread = new BackgroundTaskThread(this, "LogoutThread", ApiThread.Priority.HIGH);
        thread.start();
    }

    /**
     * Unlike the other setters, this one writes the score to preferences at once with an async
     * apply.
     */
    public void setUserScore(int userScore) {
        this.userScore = userScore;
        final SharedPreferences preferences;
        preferences = appContext.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("user_score", this.userScore);
        com.ss.android.common.util.SharedPrefsCompat.apply(editor);
    }

    /**
     * Held in memory only; the value is saved by a later saveSettings.
     */
    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    /**
     * Checks platformsAll, which holds the same instances as platformsOrdered, and needs both a
     * login and the bound flag.
     */
    public boolean isPlatformLoggedIn(final String targetPlatform) {
        if (isLogin && !StringUtils.isEmpty(targetPlatform)) {
            for (final ChannelInfo chInfo : platformsAll) {
                if (chInfo.bound && chInfo.name.equals(targetPlatform)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public int getUserScore() {
        return userScore;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public void handleMsg(final Message msg) {
        switch (msg.what) {

            // account sync finished
            case 1001:
                // On success, expiredSeq is set to the current sequence and activeSeq is set to -1
                // before the result is applied, so checkSyncOnResume uses the 20-minute interval
                // until the session changes.
                expiredSeq = sessionSeq;
                activeSeq = -1;
                handleLoginResult(msg);
                break;
            // account sync failed
            case 1002:
                activeSeq = -1;
                handleLoginError(msg);
                break;
            // logout state changed
            case 1000:
                // Messages sent with sendEmptyMessage have arg1 0, so clearSession's notice is
                // reported as a success with tips id 0.
                if (msg.arg1 <= 0) {
                    notifyStateChanged(true, 0);
                } else {
                    notifyStateChanged(false, msg.arg1);
                }
                break;

            case 1018:
                handleLogoutError(msg.arg1);
                break;
            case 1017:
                refreshSession();
                break;
            case 1007:
                if (msg.obj instanceof String) {
                    String result = (String) msg.obj;
                    // A successful name change updates both userName and screenName in memory
                    // only; they are written by a later saveSettings.
                    screenName = userName = result;
                }
                notifyErrorChanged(true, 0, null);
                break;
            case 1008:
                String infoDesc = null;
                if (msg.obj instanceof String) {
                    infoDesc = (String) msg.obj;
                }
                notifyErrorChanged(false, msg.arg1, infoDesc);
                break;
            default:
                break;
        }

    }
}
