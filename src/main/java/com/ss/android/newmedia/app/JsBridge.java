package com.ss.android.newmedia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.android.common.AppContext;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.ListenerList;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.downloads.DownloadDispatcher;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.qq.QqShareHelper;
import com.ss.android.utility.KeyUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the handler callback for its own mainHandler, so every page request is finally handled
 * on the main looper. It is also the sender that bridge.JsBridge replies through for forwarded
 * toast calls.
 */
public class JsBridge implements WeakHandler.HandlerCallback, bridge.MessageSender {

    private static final String LOG_TAG = JsBridge.class.getSimpleName();

    /**
     * Carries a Uri accepted by isHandledUri; handleMsg passes it to handleUri.
     */
    protected static final int MSG_HANDLE_URI = 10;

    /**
     * Carries one JsMessage split out of a fetched queue; handleMsg passes it to dispatchMessage.
     */
    protected static final int MSG_HANDLE_JS_MSG = 11;

    /**
     * Carries a ShareInfo. For one share this message is posted twice, once by a delayed timeout
     * and once by ShareImageTask, and only the first arrival acts.
     */
    protected static final int MSG_SHARE_JS_DATA = 12;

    /**
     * A WeakHandler on the main looper, built in the constructor with this object as callback.
     * Work that arrives from the JavaScript interface thread or from the background image task
     * goes through here before touching the WebView or dialogs.
     */
    protected Handler mainHandler;

    /**
     * Bridge hosts that isHandledUri accepts, filled once in the static block. A null host makes
     * containsKey throw, and isHandledUri turns that into "not handled".
     */
    protected static Map<String, Boolean> allowedHosts = new ConcurrentHashMap<String, Boolean>();

    /**
     * Every constructed bridge, added by the constructor and removed only by unregisterInstance;
     * notifyConfigLoaded walks this list to deliver config results.
     */
    protected static ListenerList<JsBridge> instances = new ListenerList<JsBridge>();

    protected AppConfig appInterface;

    /**
     * Held weakly so the bridge does not keep the view alive; getWebView returns null once it is
     * collected, and messages for the page are then dropped.
     */
    protected WeakReference<WebView> webView;

    /**
     * Weak so the bridge does not keep an Activity alive; every use re-reads it and skips the work
     * when it returns null.
     */
    protected WeakReference<Context> contextRef;

    /**
     * Optional gallery receiver set through setImageListener; when absent, openGallery and
     * view_image_list fall back to the context if it implements ImageListCallback.
     */
    protected WeakReference<ImageListCallback> imageListener;

    /**
     * Last geolocation dialog shown, kept so showGeoDialog and dismissGeoDialog can close it.
     */
    protected WeakReference<AlertDialog> geoDialog;

    /**
     * Time of the last accepted refresh_user_info request, in milliseconds; zero lets the first
     * request through.
     */
    private long lastRefreshTime = 0;

    protected DownloadDispatcher.Listener downloadListener;

    /**
     * The config store is only looked up when a context is given; with a null context
     * checkHostAccess answers every config call with code 0. The instance registers itself in the
     * static list, so the owner must call unregisterInstance when finished with it.
     */
    public JsBridge(AppConfig appInterface, Context context,
            DownloadDispatcher.Listener downloadListener) {
        this.appInterface = appInterface;
        this.contextRef = new WeakReference<Context>(context);
        this.mainHandler = new WeakHandler(Looper.getMainLooper(), this);
        this.downloadListener = downloadListener;
        if (context != null) {
            configStore = ConfigStore.getInstance(context);
        }

        instances.add(this);
    }

    /**
     * Answers a login started by startLogin once the host screen resumes. With no platform
     * requested, code is 1 when any platform is bound or "mobile" is logged in; with a platform,
     * code is 1 only when that platform is logged in. For example, a pending "sina_weibo" login
     * reports 0 if only another platform is signed in.
     */
    private void flushPendingCallback() {
        if (!StringUtils.isEmpty(pendingCallback)) {
            SpipeDataManager sdm = SpipeDataManager.getInstance();

            int code = 0;
            if (StringUtils.isEmpty(pendingPlatform)) {
                if (sdm.hasBoundPlatform() || sdm.isPlatformLoggedIn("mobile")) {
                    code = 1;
                }
            } else if (sdm.isPlatformLoggedIn(pendingPlatform)) {
                code = 1;
            }

            // A failure to build or send the reply is swallowed; the pending state is still
            // cleared below.
            try {
                JSONObject json = new JSONObject();
                json.put("code", code);
                sendCallback(pendingCallback, json);
            } catch (Exception e) {
            }
        }
        // Cleared every time, so a login callback is answered at most once and later resumes send
        // nothing.
        pendingCallback = null;
        pendingPlatform = null;
    }

    /**
     * Routes a prepared share to WeChat or QQ by platform name; any other name does nothing. Only
     * an http image URL is passed on to QQ; thumbData and localImagePath come from ShareImageTask
     * and may still be null if the timeout fired first.
     */
    private void shareByPlatform(ShareInfo info) {
        String platform = info.platform;
        String title = info.title;
        String desc = info.desc;
        String url = info.url;
        String image = null;
        if (UrlUtils.isHttpUrl(info.image)) {
            image = info.image;
        }
        byte[] thumbData = info.thumbData;
        String localImage = info.localImagePath;
        if ("weixin".equals(platform)) {
            shareToWeixin(false, title, desc, url, thumbData);
        } else if ("weixin_moments".equals(platform)) {
            shareToWeixin(true, title, desc, url, thumbData);
        } else if ("qzone_sns".equals(platform) || "qzone".equals(platform)) {
            shareToQq(true, title, desc, image, localImage, url);
        } else if ("qq".equals(platform)) {
            shareToQq(false, title, desc, image, localImage, url);
        }
    }

    /**
     * Needs the context to be an Activity, because the QQ helper works on one. zoneOnly picks a
     * QZone share over a direct QQ share, and the summary is the app name followed by the helper's
     * source suffix.
     */
    private void shareToQq(boolean zoneOnly, String title, String desc, String imageUrl,
            String localImage, String targetUrl) {
        final Context ctx = this.contextRef != null ? contextRef.get() : null;
        if (ctx != null) {
            Activity activity = null;
            if (ctx instanceof Activity) {
                activity = (Activity) ctx;
            }

            if (activity != null) {
                if (!QqShareHelper.isQqInstalled(activity)) {
                    ViewUtils.showToast(activity, R.string.toast_qq_not_install);
                } else {
                    String appName = activity.getString(R.string.app_name);
                    String summary = appName + QqShareHelper.getSourceSuffix();
                    if (zoneOnly) {
                        QqShareHelper.shareToQzone(activity, targetUrl, title, desc, imageUrl,
                            localImage, appName, summary);
                    } else {
                        QqShareHelper.shareToQq(activity, targetUrl, title, desc, imageUrl,
                            localImage, appName, summary);
                    }
                }
            }
        }
    }

    /**
     * Created lazily by ensureWxApi and reused by every later WeChat share from this bridge.
     */
    IWXAPI wxApi;

    /**
     * Set once initialization has really been tried, so a failed registration is not retried on
     * each share.
     */
    boolean wxInitAttempted = false;

    /**
     * Returns true if an API object already exists. If the context is gone the flag stays unset
     * and a later call tries again; once an attempt is made, an empty app key or a failed
     * registerApp leaves wxApi null and every later call returns false at once.
     */
    boolean ensureWxApi() {
        if (wxApi != null) {
            return true;
        }
        if (wxInitAttempted) {
            return false;
        }
        Context ctx = this.contextRef != null ? this.contextRef.get() : null;
        if (ctx != null) {
            wxInitAttempted = true;

            String appId = appInterface.getAppKey();
            if (!StringUtils.isEmpty(appId)) {
                final boolean debug = true;
                // Measures only how long creation and registration take, for the debug log below.
                long t = System.currentTimeMillis();
                wxApi = WXAPIFactory.createWXAPI(ctx, appId, debug);
                if (!wxApi.registerApp(appId)) {
                    wxApi = null;
                }
                t = System.currentTimeMillis() - t;
                Logger.d(LOG_TAG, "init Wx: " + t);
            }
        }
        return wxApi != null;
    }

    /**
     * Sends a webpage message whose title, description and optional thumbnail come from the page.
     * zoneOnly selects the timeline scene, otherwise the chat-session scene; the transaction id is
     * the current time in milliseconds.
     */
    private void shareToWeixin(boolean zoneOnly, String title, String desc, String url,
            byte[] thumbImage) {
        Context context = this.contextRef != null ? contextRef.get() : null;
        if (context != null) {
            if (!ensureWxApi()) {
                ViewUtils.showToast(context, R.string.toast_weixin_not_install);
            } else {
                final boolean timeLineSupported = zoneOnly;
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                msg.title = title;
                msg.description = desc;
                if (thumbImage != null) {
                    msg.thumbData = thumbImage;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.scene = timeLineSupported ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                req.message = msg;
                wxApi.sendReq(req);
            }
        }
    }

    /**
     * Delivers a JSON envelope to the page by loading a javascript: URL that calls the page-side
     * message handler with the JSON text as its argument. When the WebView has been collected or
     * was never set, the message is silently dropped.
     */
    private void evaluateJsMessage(JSONObject json) {
        if (json != null) {
            WebView currentView = getWebView();
            if (currentView != null) {
                String url = "javascript:ToutiaoJSBridge._handleMessageFromToutiao("
                        + json.toString()
                        + ")";
                currentView.loadUrl(url);

                if (Logger.debug()) {
                    Logger.v(LOG_TAG, "js_msg " + url);
                }
            }
        }
    }

    /**
     * Size of the shared inflateBuffer, 8 * 1024 = 8192 bytes; it caps how much uncompressed JSON
     * parseImageList accepts.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;

    /**
     * Reads the "data" query parameter as URL-safe Base64 of deflate-compressed JSON, expands it
     * into image entries appended to images, and returns the "index" parameter or 0. Any exception
     * is logged and 0 is returned, and entries added before the failure stay in the list.
     */
    protected int parseImageList(Uri uri, List<ImageInfo> images) {
        if (images != null) {
            try {
                String data = uri.getQueryParameter("data");
                if (!StringUtils.isEmpty(data)) {
                    byte[] bytes = Base64.decode(data, Base64.URL_SAFE);
                    String json = null;
                    Inflater inflater = new Inflater();
                    inflater.setInput(bytes);
                    // The buffer is one static array shared by every bridge, so inflating and
                    // copying into a String happen under its lock.
                    byte[] buffer = inflateBuffer;
                    int inflatedBytes;
                    synchronized (buffer) {
                        inflatedBytes = inflater.inflate(buffer);
                        inflater.end();
                        // A single inflate call is made; output of 0 bytes, or output that fills
                        // all 8192 bytes and so may be cut short, yields no JSON and the method
                        // returns 0.
                        if (inflatedBytes > 0 && inflatedBytes < buffer.length) {
                            json = new String(buffer, 0, inflatedBytes, "UTF-8");
                        }
                    }

                    if (json != null) {
                        JSONArray array = new JSONArray(json);
                        int count = array.length();
                        for (int i = 0; i < count; i += 1) {
                            images.add(ImageInfo.fromJson(array.getJSONObject(i), false));
                        }
                        int startIndex = 0;
                        String strIndex = uri.getQueryParameter("index");
                        if (!StringUtils.isEmpty(strIndex)) {
                            startIndex = Integer.parseInt(strIndex);
                        }
                        return startIndex;
                    }
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, "view_image_list exception: " + e);
            }
        }
        return 0;
    }

    /**
     * Opens the native gallery only when the Activity implements ActivityInterface and reports
     * ready; otherwise it returns false and invokeApi answers code 0. Any exception, such as a
     * non-object entry in image_list, is logged in debug builds and also gives false.
     */
    private boolean openGallery(JSONObject params, JSONObject callbackParams)
    {
        try
        {
            Activity activity = getActivity();
            ActivityInterface iface = null;
            if (activity instanceof ActivityInterface) {
                iface = (ActivityInterface) activity;
            }
            if (iface == null || !iface.isReady()) {
                return false;
            }

            ImageListCallback callback = imageListener != null ? imageListener.get() : null;
            if (callback == null && activity instanceof ImageListCallback) {
                callback = (ImageListCallback) activity;
            }

            // "images" is a list of plain URLs and only http ones are kept; "image_list" holds
            // full image objects and is read only when "images" produced nothing.
            if (callback != null) {
                int startIndex = params.optInt("index", 0);

                List<ImageInfo> images = new ArrayList<ImageInfo>();
                JSONArray jsUrls = params.optJSONArray("images");
                if (jsUrls != null && jsUrls.length() > 0) {
                    int length = jsUrls.length();
                    for (int i = 0; i < length; i += 1) {
                        String url = jsUrls.getString(i);
                        if (UrlUtils.isHttpUrl(url)) {
                            images.add(new ImageInfo(url, null));
                        }
                    }
                }

                if (images.isEmpty()) {
                    JSONArray imageList = params.optJSONArray("image_list");
                    if (imageList != null && imageList.length() > 0) {
                        int length = imageList.length();
                        for (int i = 0; i < length; i += 1) {
                            ImageInfo image = ImageInfo.fromJson(imageList.getJSONObject(i), false);
                            if (image != null) {
                                images.add(image);
                            }
                        }
                    }
                }

                // An out-of-range start falls back to the first image; for example index 5 with
                // three images, or index -1, both start at 0.
                if (startIndex < 0 || startIndex >= images.size()) {
                    startIndex = 0;
                }
                if (!images.isEmpty()) {
                    callback.onImagesLoaded(images, startIndex);
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            if (Logger.debug())
                Logger.d(LOG_TAG, "call gallery fail: " + ex);
        }

        return false;
    }

    /*
     * Login API.
     */
    private String pendingCallback;
    /**
     * Callback id and platform of the login started last by startLogin; flushPendingCallback
     * answers and clears them, and a newer login overwrites an unanswered one.
     */
    private String pendingPlatform;

    /**
     * Maps page platform names to native ones ("weibo" to "sina_weibo", "qq" to "qzone_sns"). With
     * no platform the general login screen opens, otherwise the authorize screen for that
     * platform. invokeApi returns false for login, so the page is answered only later, through
     * resumeCallbacks.
     */
    private void startLogin(String callback, JSONObject params)
    {
        Activity activity = getActivity();
        if (activity != null) {
            String platform = params != null ? params.optString("platform") : null;
            if (!StringUtils.isEmpty(platform)) {
                if ("weibo".equals(platform)) {
                    platform = "sina_weibo";
                } else if ("qq".equals(platform)) {
                    platform = "qzone_sns";
                }
            }
            if (StringUtils.isEmpty(platform)) {
                Intent intent = new Intent(activity, EssayLoginActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, AuthorizeActivity.class);
                intent.putExtra("platform", platform);
                activity.startActivity(intent);
            }

            if (!StringUtils.isEmpty(callback)) {
                pendingCallback = callback;
                pendingPlatform = platform;
            }
        }
    }

    /**
     * Returns true when an app was started, or when the page asked for this app itself and no
     * explicit class resolved, in which case nothing is launched. An explicit pkg_class is used
     * only if it resolves; otherwise the package's launch intent is tried. For example, an unknown
     * class in another installed package still opens that package's main screen.
     */
    private boolean openThirdApp(JSONObject jsonParams) {
        String pkgName = null;
        String pkgClass = null;
        if (jsonParams != null) {
            pkgName = jsonParams.optString("pkg_name");
            pkgClass = jsonParams.optString("pkg_class");
        }

        boolean succ = false;
        boolean launchSelf = false;
        Context ctx = getActivity();
        if (ctx != null && !StringUtils.isEmpty(pkgName)) {
            launchSelf = pkgName.equals(ctx.getPackageName());
            Intent intent = null;
            if (!StringUtils.isEmpty(pkgClass)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(pkgName, pkgClass));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!PackageUtils.isIntentAvailable(ctx, intent)) {
                    intent = null;
                }
            }
            if (intent == null && launchSelf) { // no need for self open
                succ = true;
            } else {
                if (intent == null) {
                    intent = PackageUtils.getLaunchIntent(ctx, pkgName);
                }
                if (intent != null) {
                    try {
                        ctx.startActivity(intent);
                        succ = true;
                    } catch (Exception e) {
                        succ = false;
                    }
                } else {
                    succ = false;
                }
            }
        }

        return succ;
    }

    /**
     * Runs the onPreClose hook first, whatever happens next, then finishes the host screen only
     * when it passes isBrowserContext, implements ActivityInterface, is ready and is not already
     * finishing.
     */
    private void closePage(JSONObject closeParams) {
        onPreClose(closeParams);
        Context ctx = contextRef != null ? contextRef.get() : null;
        if (ctx != null && ctx instanceof ActivityInterface && isBrowserContext(ctx)) {
            ActivityInterface iface = (ActivityInterface) ctx;
            if (iface.isReady()) {
                if (!iface.isFinishing()) {
                    iface.finish();
                }
            }
        }
    }

    /**
     * Subclasses may widen which screens the page is allowed to close.
     */
    protected boolean isBrowserContext(Context ctx) {
        return ctx instanceof BrowserActivity;
    }

    /**
     * Hook for subclasses to act on the close parameters before the page closes; the base version
     * does nothing.
     */
    protected void onPreClose(JSONObject closeParams) {
    }

    public void dispatchUrl(String url) {
        if (url != null && url.startsWith("bytedance://")) {
            try {
                if (url.equals("bytedance://dispatch_message/")) {
                    WebView currentView = getWebView();
                    if (currentView != null) {
                        currentView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue()");
                    }
                }
                else if (url.startsWith("bytedance://private/setresult/")) {
                    int offset = "bytedance://private/setresult/".length();
                    int sep = url.indexOf('&', offset);
                    // indexOf starts searching after the prefix, so a found '&' is always past it;
                    // the key is the text between the prefix and that '&'.
                    if (sep > 0) {
                        String key = url.substring(offset, sep);
                        String content = url.substring(sep + 1);
                        if (key.equals("SCENE_FETCHQUEUE") && content.length() > 0) {
                            processMessageQueue(content);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * parseFromJson throws if platform or title is missing, which dispatchMessage swallows. A
     * share without a platform or URL is dropped without feedback, and the result of prepareShare
     * is not passed back to the page.
     */
    private void share(JSONObject jsonObject) throws JSONException
    {
        ShareInfo info = new ShareInfo();
        info.parseFromJson(jsonObject);
        if (!StringUtils.isEmpty(info.platform) && !StringUtils.isEmpty(info.url)) {
            prepareShare(info.platform, info);
        }
    }

    /**
     * Reports installed as -1 when there are no params or no context, otherwise 1 or 0. The
     * open_url check runs only when the package check did not already give 1, so an app can count
     * as installed if any handler accepts its URL. Always returns true so the caller sends the
     * answer at once.
     */
    private boolean isAppInstalled(JSONObject jsonParams, JSONObject callbackParams)
    throws JSONException
    {
        int installed = -1;
        if (jsonParams != null) {
            String pkgName = jsonParams.optString("pkg_name");
            String openUrl = jsonParams.optString("open_url");

            Context ctx = contextRef != null ? contextRef.get() : null;
            if (ctx != null) {
                if (!StringUtils.isEmpty(pkgName)) {
                    installed = PackageUtils.isAppInstalled(ctx, pkgName) ? 1 : 0;
                }
                if (installed != 1 && !StringUtils.isEmpty(openUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(openUrl));
                    installed = PackageUtils.isIntentAvailable(ctx, intent) ? 1 : 0;
                }
            }
        }
        callbackParams.put("installed", installed);
        return true;
    }

    /**
     * Builds each named list on first use and caches it in apiLists. An unknown type gets a fresh
     * empty list that is not cached.
     */
    protected List<String> getApiList(String apiType) {
        List<String> apiList = apiLists.get(apiType);
        if (apiList == null) {
            apiList = new ArrayList<String>();
            boolean found = true;
            if ("public".equals(apiType)) {
                addPublicApis(apiList);
            } else if ("protected".equals(apiType)) {
                addProtectedApis(apiList);
            } else if ("legacy".equals(apiType)) {
                addLegacyApis(apiList);
            } else {
                found = false;
            }

            if (found) {
                apiLists.put(apiType, apiList);
            }
        }
        return apiList;
    }

    /**
     * Callable by any page, whatever its JSSDK level or config, as the last fallback in
     * dispatchMessage.
     */
    protected void addPublicApis(List<String> apiList) {
        apiList.add("config");
        apiList.add("appInfo");
        apiList.add("login");
        apiList.add("close");
        apiList.add("gallery");
        apiList.add("toggleGalleryBars");
        apiList.add("toast");
    }

    /**
     * Never granted by the list checks in dispatchMessage; a page gets these only through
     * isTrustedUrl or its JsConfig call list. fillAppInfo still reports them in the supported
     * list.
     */
    protected void addProtectedApis(List<String> apiList) {
        apiList.add("isAppInstalled");
        apiList.add("share");
        apiList.add("open");
        apiList.add("openThirdApp");
        apiList.add("copyToClipboard");
    }

    /**
     * APIs allowed for pages using a JSSDK version below 2.
     */
    protected void addLegacyApis(List<String> apiList) {
        apiList.add("isAppInstalled");
        apiList.add("appInfo");
        apiList.add("login");
        apiList.add("share");
        apiList.add("open");
        apiList.add("close");
        apiList.add("gallery");
    }

    /**
     * Returning null or empty makes fillAppInfo report the app name from the common config.
     */
    protected String getAppName() {
        return null;
    }

    /**
     * Runs one granted call and fills callbackData. The return value tells dispatchMessage whether
     * to send callbackData now; close, login, toast and unknown names return false, because they
     * answer later or not at all. Note that "open" reports code 1 whatever the launch outcome, and
     * "share" reports 1 when the screen is ready, before any sharing happens.
     */
    protected boolean invokeApi(JsMessage msgObj, JSONObject callbackData) throws JSONException {
        boolean invoked = true;
        String apiName = msgObj.func;
        JSONObject params = msgObj.params;
        if ("isAppInstalled".equals(apiName)) {
            invoked = isAppInstalled(params, callbackData);
        } else if ("close".equals(apiName)) {
            invoked = false;
            closePage(params);
        } else if ("open".equals(apiName)) {
            invoked = true;
            openSslocalScheme(msgObj.params);
            callbackData.put("code", 1);
        } else if ("gallery".equals(apiName)) {
            invoked = true;
            if (openGallery(params, callbackData)) {
                callbackData.put("code", 1);
            } else {
                callbackData.put("code", 0);
            }
        } else if ("share".equals(apiName)) {
            invoked = true;
            Activity topActivity = getActivity();
            ActivityInterface activityInterface = null;
            if (topActivity instanceof ActivityInterface) {
                activityInterface = (ActivityInterface) topActivity;
            }
            if (activityInterface != null && activityInterface.isReady()) {
                callbackData.put("code", 1);
                share(params);
            } else {
                callbackData.put("code", 0);
            }
        } else if ("login".equals(apiName)) {
            invoked = false;
            startLogin(msgObj.callbackId, params);
        } else if ("copyToClipboard".equals(apiName)) {
            invoked = true;
            String content = null;
            if (params != null) {
                content = params.optString("content");
            }
            Activity topActivity = getActivity();
            int code = 0;
            if (topActivity != null && !StringUtils.isEmpty(content)) {
                code = 1;
                ClipboardUtils.copyText(topActivity, "", content);
            }
            callbackData.put("code", code);
        } else if ("openThirdApp".equals(apiName)) {
            invoked = true;
            if (openThirdApp(params)) {
                callbackData.put("code", 1);
            } else {
                callbackData.put("code", 0);
            }
        } else if ("toast".equals(apiName)) {
            // bridge.JsBridge shows it and answers through send.
            invoked = false;
            // The toast call is rebuilt as a bridge.JsMessage carrying the callback id as client
            // id, and a new bridge.JsBridge is created for each call with this object as its
            // sender, so its reply arrives through send.
            bridge.JsMessage toast = new bridge.JsMessage(msgObj.msgType);
            toast.setFunc(apiName);
            toast.setParams(params);
            toast.setClientId(msgObj.callbackId);
            new bridge.JsBridge(contextRef.get(), this).dispatch(toast);
        } else {
            invoked = false;
        }
        return invoked;
    }

    /**
     * Replies from bridge.JsBridge are posted to mainHandler so the javascript: URL is loaded on
     * the main looper.
     */
    @Override
    public void send(final bridge.JsMessage msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendCallback(msg.getClientId(), msg.getParams());
            }
        });
    }

    /**
     * Wraps the reply in the envelope the page expects: type "callback", the callback id, and the
     * params when present. With a null id, org.json leaves the id key out. Build errors are
     * swallowed.
     */
    protected void sendCallback(String callbackId, JSONObject params) {
        try {
            JSONObject responseObj = new JSONObject();
            responseObj.put("__msg_type", "callback");
            responseObj.put("__callback_id", callbackId);
            if (params != null) {
                responseObj.put("__params", params);
            }
            evaluateJsMessage(responseObj);
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the Base64 payload with the platform default charset into a JSON array and queues
     * each entry separately as MSG_HANDLE_JS_MSG. Entries without a type or function are skipped.
     * An entry missing __msg_type throws, which ends the loop while entries already queued still
     * run, and the failure is logged.
     */
    private void processMessageQueue(String jsonStr) {
        try {
            String jsStr = new String(Base64.decode(jsonStr, Base64.NO_WRAP));
            if (Logger.debug()) {
                Logger.d(LOG_TAG, jsStr);
            }
            JSONArray array = new JSONArray(jsStr);
            int length = array.length();
            for (int i = 0; i < length; i += 1) {
                JSONObject msg = array.getJSONObject(i);
                JsMessage msgObj = new JsMessage();
                msgObj.msgType = msg.getString("__msg_type");
                msgObj.callbackId = msg.optString("__callback_id", null);
                msgObj.func = msg.optString("func");
                msgObj.params = msg.optJSONObject("params");
                msgObj.jssdk = msg.optInt("JSSDK");

                if (!StringUtils.isEmpty(msgObj.msgType) && !StringUtils.isEmpty(msgObj.func)) {
                    Message handlerMsg = mainHandler.obtainMessage(MSG_HANDLE_JS_MSG);
                    handlerMsg.obj = msgObj;
                    mainHandler.sendMessage(handlerMsg);
                }
            }

        } catch (Exception e) {
            if (Logger.debug()) {
                Logger.w(LOG_TAG, "failed to parse jsbridge msg queue " + jsonStr);
            } else {
                Logger.w(LOG_TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * Only "call" messages are handled. "config" resets any pending config wait and answers only
     * when checkHostAccess says the answer is ready now. Every other call is granted if the page
     * passes isTrustedUrl; otherwise, under forced permission or JSSDK 2 and above, only the
     * config call list applies, and below JSSDK 2 the legacy list applies, with the public list as
     * the final fallback.
     */
    private void dispatchMessage(JsMessage msgObj) throws JSONException {
        if ("call".equals(msgObj.msgType)) {
            JSONObject callbackData = new JSONObject();
            if ("config".equals(msgObj.func)) {
                pendingKey = null;
                pendingCallbackId = null;
                if (!StringUtils.isEmpty(msgObj.callbackId)
                        && checkHostAccess(msgObj.callbackId, msgObj.params, callbackData)) {
                    sendCallback(msgObj.callbackId, callbackData);
                }
            } else {
                WebView currentView = getWebView();
                String currentUrl = currentView != null ? currentView.getUrl() : null;
                JsConfig config = jsConfig;

                boolean isTrusted = isTrustedUrl(currentUrl);
                boolean isApiReady = isTrusted;
                if (!isApiReady) {
                    // For example, an unlisted page at JSSDK 1 may call "share" through the legacy
                    // list, but the same page at JSSDK 2 without a config gets code -1.
                    if (appInterface.isForceJsPermission() || msgObj.jssdk >= 2) {
                        if (config != null) {
                            isApiReady = config.callList.contains(msgObj.func);
                        }
                    } else {
                        List<String> legacyApis = getApiList("legacy");
                        if (legacyApis != null && legacyApis.contains(msgObj.func)) {
                            isApiReady = true;
                        }
                    }
                    if (!isApiReady) {
                        List<String> publicApis = getApiList("public");
                        if (publicApis != null && publicApis.contains(msgObj.func)) {
                            isApiReady = true;
                        }
                    }
                }

                // appInfo is answered to every page, whatever the permission result, but only when
                // the page supplied a callback id; the permission result only decides which
                // identifiers fillAppInfo includes.
                if ("appInfo".equals(msgObj.func)) {
                    if (!StringUtils.isEmpty(msgObj.callbackId)) {
                        fillAppInfo(callbackData, msgObj.jssdk, config, isTrusted);
                        sendCallback(msgObj.callbackId, callbackData);
                    }
                } else {
                    // A denied call is answered with code -1 even when there is no callback id, in
                    // which case sendCallback sends a null id.
                    if (!isApiReady) {
                        callbackData.put("code", -1);
                        sendCallback(msgObj.callbackId, callbackData);
                    } else {
                        boolean success = invokeApi(msgObj, callbackData);
                        if (!StringUtils.isEmpty(msgObj.callbackId) && success) {
                            sendCallback(msgObj.callbackId, callbackData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the appInfo reply. The supported-API arrays are built once per bridge, with public and
     * protected names in one array and legacy names in the other. JSSDK 1 or lower gets the legacy
     * list. device_id and user_id are included only for pages passing isTrustedUrl or when the
     * config info list names them, and user_id only when someone is logged in.
     */
    private void fillAppInfo(JSONObject data, int jssdk, JsConfig config, boolean isTrusted)
    throws JSONException {
        if (!apisLoaded) {
            apisLoaded = true;
            try {
                List<String> pl = getApiList("public");
                for (String api : pl) {
                    publicApis.put(api);
                }

                List<String> prl = getApiList("protected");
                for (String api : prl) {
                    publicApis.put(api);
                }

                List<String> ll = getApiList("legacy");
                for (String api : ll) {
                    legacyApis.put(api);
                }
            } catch (Exception e) {
            }
        }
        AppContext commonConfig = appInterface.getCommonConfig();
        final String customAppName = getAppName();
        // A non-empty name from the getAppName override wins over the common config name, and the
        // AppLog version wins over the config version name.
        data.put("appName", StringUtils.isEmpty(customAppName) ? commonConfig.getAppName()
                : customAppName);
        data.put("aid", commonConfig.getAid());
        String versionName = AppLog.getAppVersion();
        data.put("appVersion", StringUtils.isEmpty(versionName) ? commonConfig.getVersionName()
                : versionName);
        data.put("versionCode", commonConfig.getVersionCode());
        data.put("netType", NetworkUtils.getNetworkType(commonConfig.getContext()));
        data.put("supportList", jssdk <= 1 ? legacyApis : publicApis);

        boolean allowDid = false;
        boolean allowUid = false;
        if (isTrusted) {
            allowDid = true;
            allowUid = true;
        } else if (config != null) {
            allowDid = config.infoList.contains("device_id");
            allowUid = config.infoList.contains("user_id");
        }

        String did = AppLog.getDeviceId();
        if (allowDid && !StringUtils.isEmpty(did)) {
            data.put("device_id", did);
        }

        SpipeDataManager sdm = SpipeDataManager.getInstance();
        if (sdm.isLogin() && allowUid) {
            data.put("user_id", sdm.getUserId());
        }

        // The granted call and info lists are echoed back only in debug builds.
        if (config != null) {
            if (Logger.debug()) {
                JSONArray callList = new JSONArray();
                for (String api : config.callList) {
                    callList.put(api);
                }
                data.put("callList", callList);

                JSONArray infoList = new JSONArray();
                for (String api : config.infoList) {
                    infoList.put(api);
                }
                data.put("infoList", infoList);
            }
        }
    }

    /*
     * Event.
     */

    public void sendEvent(String eventName, JSONObject jsonData) {
        try {
            if (!StringUtils.isEmpty(eventName)) {
                JSONObject messageObject = new JSONObject();
                messageObject.put("__msg_type", "event");
                messageObject.put("__event_id", eventName);
                if (jsonData != null) {
                    messageObject.put("__params", jsonData);
                }
                evaluateJsMessage(messageObject);
            }
        } catch (Exception e) {
        }
    }

    /*
     * Call back.
     */

    public void resumeCallbacks() {
        flushPendingCallback();
    }

    private void openSslocalScheme(JSONObject jsonParams) {
        try {
            Context context = contextRef != null ? contextRef.get() : null;
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            // A plain Activity is accepted; one that implements ActivityInterface must also report
            // ready.
            if (activity != null && (!(activity instanceof ActivityInterface)
                    || ((ActivityInterface) activity).isReady())) {
                String localUrl = jsonParams.optString("type");
                if (!StringUtils.isEmpty(localUrl) && localUrl.indexOf(':') < 0) {
                    UrlBuilder builder = new UrlBuilder("sslocal://" + localUrl);
                    JSONObject args = jsonParams.optJSONObject("args");
                    if (args != null && args.length() > 0) {
                        for (Iterator<String> it = args.keys(); it.hasNext();) {
                            String key = it.next();
                            Object value = args.get(key);
                            if (value instanceof Integer) {
                                builder.addParam(key, ((Integer) value).intValue());
                            } else if (value instanceof Long) {
                                builder.addParam(key, ((Long) value).longValue());
                            } else if (value instanceof Double) {
                                builder.addParam(key, ((Double) value).doubleValue());
                            } else if (value instanceof String) {
                                builder.addParam(key, (String) value);
                            }
                        }
                    }
                    String uri = builder.build();
                    if (Logger.debug()) {
                        Logger.v(LOG_TAG, "js open: " + uri);
                    }

                    UrlUtils.startViewIntent(activity, uri);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Main-looper side of all three message kinds; a null message is ignored, and failures in URI
     * and JS handling are swallowed so one bad request does not stop later ones.
     */
    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
        case MSG_HANDLE_URI:
            try {
                Uri uri = null;
                if (msg.obj instanceof Uri) {
                    uri = (Uri) msg.obj;
                }
                if (uri != null) {
                    handleUri(uri);
                }
                break;
            } catch (Exception ex) {
                break;
            }
        case MSG_HANDLE_JS_MSG:
            if (msg.obj instanceof JsMessage) {
                try {
                    final JsMessage jsMsg = (JsMessage) msg.obj;
                    dispatchMessage(jsMsg);
                } catch (Exception e) {
                }
            }
            break;
        case MSG_SHARE_JS_DATA:
            if (msg.obj instanceof ShareInfo) {
                final ShareInfo info = (ShareInfo) msg.obj;

                // The progress dialog is dismissed on both arrivals, so the timeout also closes it
                // if the image is still downloading.
                ProgressDialog progress = null;
                if (info.progressRef != null) {
                    progress = info.progressRef.get();
                }

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Activity topActivity = getActivity();
                ActivityInterface activityInterface = null;
                if (topActivity instanceof ActivityInterface) {
                    activityInterface = (ActivityInterface) topActivity;
                }
                if (activityInterface != null && activityInterface.isReady()) {
                    // Only the arrival whose seq still matches shares, and it advances shareSeq so
                    // the other arrival is ignored. For example, prepareShare raises shareSeq from
                    // 4 to 5 and stamps 5; the first arrival sees 5 == 5, shares and sets 6, and
                    // the second sees 5 != 6. A newer share started in between also voids the
                    // older one.
                    if (info.seq == shareSeq) {
                        shareSeq += 1;
                        shareByPlatform(info);
                    }
                }
            }
            break;
        default:
        }
    }

    /**
     * One call taken from the page queue: message type, callback id, function name, params and the
     * JSSDK level, which is 0 when the entry has none.
     */
    public static class JsMessage {
        public String msgType;
        public String callbackId;
        public String func;
        public JSONObject params;
        public int jssdk;

        protected JsMessage() {
        }
    }

    /**
     * Share request filled from page JSON; seq and progressRef are set by prepareShare, thumbData
     * or localImagePath by ShareImageTask.
     */
    public static class ShareInfo {
        public String platform;
        public String title;
        public String desc;
        public String image;
        public String url;
        public byte[] thumbData;
        public String localImagePath;
        public int seq;
        public WeakReference<ProgressDialog> progressRef;

        /**
         * platform and title are required and throw JSONException when missing; desc, image and
         * url default to empty strings.
         */
        public void parseFromJson(JSONObject jsonData) throws JSONException {
            if (jsonData != null) {
                platform = jsonData.getString("platform");
                title = jsonData.getString("title");
                desc = jsonData.optString("desc");
                image = jsonData.optString("image");
                url = jsonData.optString("url");
            }
        }
    }

    /**
     * Fetches the share image off the main thread and writes the result into the shared ShareInfo,
     * then always posts MSG_SHARE_JS_DATA, even after a failure, so the share goes ahead without
     * an image.
     */
    static class ShareImageTask extends AsyncTask<Void, Void, Void> {

        final Context context;
        final ShareInfo info;
        final Handler handler;

        public ShareImageTask(Context context, Handler handler, ShareInfo info) {
            this.context = context;
            this.handler = handler;
            this.info = info;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String imageUrl = info.image;
                Bitmap bitmap = null;
                boolean wxShare = "weixin".equals(info.platform)
                        || "weixin_moments".equals(info.platform);
                // Only http images are fetched; the file path and name come from the cache key of
                // the URL, and an existing cached file is reused without downloading again.
                if (UrlUtils.isHttpUrl(imageUrl)) {
                    boolean ready = false;
                    AvatarCache downloader = new AvatarCache(context);
                    String fullCacheKey = KeyUtils.toCacheKey(imageUrl);
                    String dirPath = downloader.getImagePath(fullCacheKey);
                    String fileName = downloader.getImageName(fullCacheKey);
                    String fullTempName = downloader.getImageDir(fullCacheKey);
                    if (AvatarCache.canWrite()) {
                        File imageFile = new File(dirPath);
                        ready = imageFile != null && imageFile.isFile();
                        if (!ready) {
                            final int maxSize = 512000;
                            ready = UrlUtils.downloadImage(context, maxSize, imageUrl, null,
                                fullTempName, null, fileName, null, null, null);
                            if (ready) {
                                ready = imageFile != null && imageFile.isFile();
                            }
                        }

                        // WeChat needs thumbnail bytes, so the image is decoded at 150 by 150;
                        // other platforms are given the file path instead.
                        if (ready) {
                            if (wxShare) {
                                bitmap = BitmapUtils.decodeBitmap(dirPath, 150, 150);
                            } else {
                                info.localImagePath = dirPath;
                            }
                        }
                    }
                }

                // The thumbnail is JPEG-compressed at quality 85 and the bitmap is recycled once
                // its bytes are taken.
                if (wxShare && bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                    byte[] bytes = baos.toByteArray();
                    if (bytes != null) {
                        info.thumbData = bytes;
                    }
                    baos.close();
                    bitmap.recycle();
                }
            } catch (Throwable t) {
            }

            Message msg = handler.obtainMessage(MSG_SHARE_JS_DATA, info);
            handler.sendMessage(msg);
            return null;
        }
    }

    /**
     * True only for http URLs whose host equals one of the listed domains or ends with a dot plus
     * one of them. For example "m.portal-one.example" matches, while "xportal-one.example" does
     * not, because the dot is required.
     */
    public boolean isTrustedUrl(String url) {
        boolean isTrusted = false;
        if (UrlUtils.isHttpUrl(url)) {
            try {
                String domain = Uri.parse(url).getHost();
                if (domain != null) {
                    if (domain.equals("portal-one.example") || domain.endsWith(".portal-one.example")
                            || domain.equals("portal-two.example") || domain.endsWith(".portal-two.example")
                            || domain.equals("portal-three.example")
                            || domain.endsWith(".portal-three.example")
                            || domain.equals("portal-four.example")
                            || domain.endsWith(".portal-four.example")) {
                        isTrusted = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return isTrusted;
    }

    /**
     * Incremented per image share in prepareShare and again when a share message is used, so stale
     * MSG_SHARE_JS_DATA messages can be told apart.
     */
    private int shareSeq = 0;

    /**
     * Returns false only without a context or for a platform other than WeChat or QQ. A missing
     * client shows a toast and still returns true. With no image, the share runs at once;
     * otherwise a progress dialog is shown, a 3500 ms timeout message is queued and ShareImageTask
     * starts with the application context, and whichever of the two messages arrives first
     * performs the share.
     */
    protected boolean prepareShare(String platform, ShareInfo info) {
        boolean success = false;
        Context ctx = contextRef != null ? contextRef.get() : null;
        if (ctx == null) {
            success = false;
        } else {
            if ("weixin".equals(platform) || "weixin_moments".equals(platform)) {
                if (!ensureWxApi()) {
                    ViewUtils.showToast(ctx, R.string.toast_weixin_not_install);
                    return true;
                }
            } else if ("qzone_sns".equals(platform) || "qzone".equals(platform)
                    || "qq".equals(platform)) {
                if (!QqShareHelper.isQqInstalled(ctx)) {
                    ViewUtils.showToast(ctx, R.string.toast_qq_not_install);
                    return true;
                }
            } else {
                return false;
            }
            if (StringUtils.isEmpty(info.image)) {
                shareByPlatform(info);
                success = true;
            } else {
                shareSeq += 1;
                info.seq = shareSeq;

                String message = ctx.getString(R.string.tip_prepare_image_for_share);
                ProgressDialog progress = new ProgressDialog(ctx);
                progress.setMessage(message);
                progress.setCancelable(true);
                progress.show();
                info.progressRef = new WeakReference<ProgressDialog>(progress);

                Message msg = mainHandler.obtainMessage(MSG_SHARE_JS_DATA, info);
                final long TIME_SHARE_TIMEOUT = 3500;
                mainHandler.sendMessageDelayed(msg, TIME_SHARE_TIMEOUT);

                Context appContext = ctx.getApplicationContext();
                new ShareImageTask(appContext, mainHandler, info).execute();
                success = true;
            }
        }
        return success;
    }

    /**
     * Accepts only the bytedance scheme with a host listed in allowedHosts; parse errors count as
     * not handled.
     */
    public boolean isHandledUri(Uri uri) {
        boolean handled = false;
        try {
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("bytedance".equals(scheme)) {
                    String host = uri.getHost();
                    if (allowedHosts.containsKey(host)) {
                        handled = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return handled;
    }

    /**
     * Exposed to page JavaScript, which calls it on a WebView background thread, so it only checks
     * the URL and posts it to mainHandler. The return value tells the page whether the URL was
     * accepted, not whether handling succeeded.
     */
    @JavascriptInterface
    public boolean reportLocalEvent(String urlString) {
        Logger.d(LOG_TAG, "reportLocalEvent: " + urlString);
        boolean handled = false;
        if (appInterface != null && !StringUtils.isEmpty(urlString)) {
            try {
                Uri uri = Uri.parse(urlString);
                if (isHandledUri(uri)) {
                    handled = true;
                    Message msg = mainHandler.obtainMessage(MSG_HANDLE_URI);
                    msg.obj = uri;
                    mainHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }

        return handled;
    }

    /**
     * Each host check is a separate if, so exactly one branch matches a given URL. Any exception
     * is caught and logged.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            if ("log_event".equals(host)) {
                String category = uri.getQueryParameter("category");
                String tag = uri.getQueryParameter("tag");
                String label = uri.getQueryParameter("label");
                // A missing or non-numeric value or ext_value is logged as 0, and bad extra JSON
                // is logged as null.
                long value = 0;
                long extValue = 0;
                try {
                    value = Long.parseLong(uri.getQueryParameter("value"));
                } catch (Exception e) {
                }
                try {
                    extValue = Long.parseLong(uri.getQueryParameter("ext_value"));
                } catch (Exception e) {
                }

                JSONObject json = null;
                String extJson = uri.getQueryParameter("extra");
                if (!StringUtils.isEmpty(extJson)) {
                    try {
                        json = new JSONObject(extJson);
                    } catch (Exception e) {
                    }
                }

                EventLogger.onEvent(contextRef.get(), category, tag, label, value, extValue, json);
            }

            // Downloads are started only when the current page passes isTrustedUrl; the page URL
            // is attached as the referer.
            if ("download_app".equals(host) && isTrustedUrl(getWebView() != null ? getWebView().getUrl() : null)) {
                String appName = uri.getQueryParameter("app_name");
                String url = uri.getQueryParameter("download_url");
                JSONObject extras = new JSONObject();
                JSONObject extJson = new JSONObject();
                try {
                    extJson.put("url", url);
                    if (webView != null && webView.get() != null) {
                        extJson.put("referer_url", webView.get().getUrl());
                    }
                    extras.put("label", "jsbridge");
                    extras.put("ext_json", extJson);
                } catch (Exception e) {
                }
                UrlUtils.startDownload(url, appName, contextRef.get(), true, extras);
            }

            if ("disable_swipe".equals(host)) {
                Context context = contextRef != null ? contextRef.get() : null;
                if (context instanceof ActionListener) {
                    ((ActionListener) context).onAction();
                }
            }

            if ("view_image_list".equals(host)) {
                try {
                    ImageListCallback callback = imageListener != null ? imageListener.get()
                            : null;
                    if (callback == null) {
                        Context context = contextRef != null ? contextRef.get() : null;
                        if (context instanceof ImageListCallback) {
                            callback = (ImageListCallback) context;
                        }
                    }
                    if (callback != null) {
                        List<ImageInfo> images = new ArrayList<ImageInfo>();
                        int startIndex = parseImageList(uri, images);
                        if (!images.isEmpty()) {
                            callback.onImagesLoaded(images, startIndex);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if ("refresh_user_info".equals(host)) {
                // Throttle refreshes to one per 3 seconds.
                final long currentTime = System.currentTimeMillis();
                final long elapsed = currentTime - lastRefreshTime;
                // Refreshes require more than 3000 ms since the last one; the first request always
                // passes because lastRefreshTime starts at 0.
                if (contextRef != null && contextRef.get() != null && elapsed > 3000) {
                    lastRefreshTime = currentTime;
                    SpipeDataManager.getInstance().syncCurrentSession(contextRef.get());
                }
            }

            if ("close_current_page".equals(host)) {
                closePage((JSONObject) null);
            }

            // Queue URLs arriving through this path are handed to dispatchUrl, which handles both
            // the flush request and the returned queue.
            if ("private".equals(host) || "dispatch_message".equals(host)) {
                dispatchUrl(uri.toString());
            }

        } catch (Exception ex) {
            Logger.w(LOG_TAG, "handleUri exception: " + ex);
        }
    }

    public void handleUrl(String urlString) {
        if (urlString != null && urlString.startsWith("bytedance://")) {
            reportLocalEvent(urlString);
        }
    }

    public void setWebView(WebView view) {
        webView = new WeakReference<WebView>(view);
    }

    /**
     * Passing null clears the listener, so openGallery and view_image_list fall back to the
     * context.
     */
    public void setImageListener(ImageListCallback listener) {
        imageListener = null;
        if (listener != null) {
            imageListener = new WeakReference<ImageListCallback>(listener);
        }
    }

    public void onPause() {
        // do nothing;
    }

    /**
     * Needed because the list is static; without it notifyConfigLoaded keeps reaching this bridge.
     */
    public void unregisterInstance() {
        instances.remove(this);
    }

    protected WebView getWebView() {
        return webView != null ? webView.get() : null;
    }

    /**
     * Returns null when the context is gone or is not an Activity.
     */
    protected Activity getActivity() {
        Context ctx = contextRef != null ? contextRef.get() : null;
        return ctx != null ? ctx instanceof Activity ? (Activity) ctx : null : null;
    }

    /**
     * Delivers a finished config load to every registered bridge; only a bridge whose pendingKey
     * equals key acts on it.
     */
    static void notifyConfigLoaded(String key, JsConfig config, String diffStr) {
        if (Logger.debug()) {
            Logger.d(LOG_TAG, "onJsConfigLoaded " + key);
        }
        for (JsBridge bridge : instances) {
            if (bridge != null) {
                bridge.resumePendingConfig(key, config, diffStr);
            }
        }
    }

    /**
     * Completes a config call that checkHostAccess left waiting. The wait is cleared first, so it
     * is answered at most once. The answer is sent, and jsConfig replaced, only when the current
     * page host equals diffStr; a null config gives code 0 and also clears jsConfig. If the host
     * differs, the wait is dropped without a reply.
     */
    private void resumePendingConfig(String key, JsConfig config, String diffStr) {
        if (key != null && key.equals(pendingKey) && !StringUtils.isEmpty(pendingCallbackId)) {
            String callbackId = pendingCallbackId;
            pendingKey = null;
            pendingCallbackId = null;
            WebView view = getWebView();
            String url = view != null ? view.getUrl() : null;
            if (!StringUtils.isEmpty(url) && UrlUtils.isHttpUrl(url)) {
                try {
                    String host = Uri.parse(url).getHost();
                    if (host != null && host.equals(diffStr)) {
                        JSONObject callbackData = new JSONObject();
                        callbackData.put("code", config != null ? 1 : 0);
                        jsConfig = config;
                        sendCallback(callbackId, callbackData);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Handles the page's "config" call, taking the key from client_id or else clientID. It returns
     * true when callbackData is ready to send now: code 0 for a missing key, store or page URL, or
     * for an unknown config while offline; code 1 for a page passing isTrustedUrl or a stored
     * config. A non-http page gets no reply. Otherwise the call waits under
     * JsConfig.buildKey(host, key) until resumePendingConfig answers.
     */
    private boolean checkHostAccess(String callbackId, JSONObject params, JSONObject callbackData)
    throws JSONException {
        boolean resume = false;
        String key = null;
        if (params != null) {
            if (params.has("client_id")) {
                key = params.optString("client_id");
            } else {
                key = params.optString("clientID");
            }
        }
        if (StringUtils.isEmpty(key) || configStore == null) {
            callbackData.put("code", 0);
            resume = true;
        } else {
            WebView view = getWebView();
            String url = view != null ? view.getUrl() : null;
            String host = null;
            if (StringUtils.isEmpty(url) || view == null) {
                callbackData.put("code", 0);
                resume = true;
            } else {
                try {
                    host = Uri.parse(url).getHost();
                } catch (Exception e) {
                    host = null;
                }
                if (isTrustedUrl(url)) {
                    callbackData.put("code", 1);
                    resume = true;
                } else if (!UrlUtils.isHttpUrl(url)) {
                    resume = false;
                } else {
                    JsConfig config = configStore.find(host, key);
                    if (config == null && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        callbackData.put("code", 0);
                        resume = true;
                    } else {
                        if (config != null) {
                            jsConfig = config;
                            callbackData.put("code", 1);
                            resume = true;
                        } else {
                            pendingKey = JsConfig.buildKey(host, key);
                            pendingCallbackId = callbackId;
                            resume = false;
                        }
                    }
                }
            }
        }
        return resume;
    }

    /**
     * Config granted to the current page by the config call; dispatchMessage uses its call list
     * and fillAppInfo its info list.
     */
    private JsConfig jsConfig;

    protected ConfigStore configStore;

    /**
     * Key of the config load this bridge is waiting for; set by checkHostAccess, cleared by a new
     * config call or by resumePendingConfig.
     */
    private String pendingKey;

    /**
     * Callback id to answer when the awaited config arrives.
     */
    private String pendingCallbackId;

    /**
     * Filled once by fillAppInfo from the public and protected lists; reported as the supported
     * list to JSSDK 2 and above.
     */
    private final JSONArray publicApis = new JSONArray();

    /**
     * Filled once by fillAppInfo; reported to pages at JSSDK 1 or lower.
     */
    private final JSONArray legacyApis = new JSONArray();

    private boolean apisLoaded = false;

    /**
     * Cache for getApiList, one list per known type name.
     */
    private HashMap<String, List<String>> apiLists = new HashMap<String, List<String>>();

    /**
     * Static and shared by all bridges, so parseImageList locks on it while inflating.
     */
    static final byte[] inflateBuffer = new byte[MAX_BUFFER_SIZE];

    /**
     * Closes the current geolocation dialog if it is still showing.
     */
    public void dismissGeoDialog() {
        final AlertDialog dialog = geoDialog != null ? geoDialog.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows one geolocation prompt for origin, closing any earlier one first. Both buttons share
     * one listener that receives the callback and origin, and the dialog cannot be cancelled, so
     * the page's request gets a choice from a button.
     */
    public void showGeoDialog(String origin, GeolocationPermissions.Callback callback) {
        if (!StringUtils.isEmpty(origin) && callback != null) {
            Activity activity = getActivity();
            if (activity != null) {
                AlertDialog dialog = geoDialog != null ? geoDialog.get() : null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
                builder.setTitle(R.string.geo_dlg_title);
                builder.setMessage(activity.getString(R.string.geo_dlg_message, origin));
                GeolocationDialogListener listener = new GeolocationDialogListener(this, callback,
                    origin);
                builder.setNegativeButton(R.string.geo_dlg_disallow, listener);
                builder.setPositiveButton(R.string.geo_dlg_allow, listener);
                builder.setCancelable(false);

                dialog = builder.show();
                geoDialog = new WeakReference<AlertDialog>(dialog);
            }
        }
    }

    static {
        // Every host handleUri reacts to must be listed here, since URLs with other hosts are
        // rejected before they reach it.
        allowedHosts.put("log_event", true);
        allowedHosts.put("download_app", true);
        allowedHosts.put("disable_swipe", true);
        allowedHosts.put("view_image_list", true);
        allowedHosts.put("refresh_user_info", true);
        allowedHosts.put("close_current_page", true);
        allowedHosts.put("private", true);
        allowedHosts.put("dispatch_message", true);
    }
}
