/*
 * Extends the base web bridge so page scripts can call native features: invokeApi routes each
 * message by its func name to a private handler, and names it does not match fall to the parent
 * class. Handlers open native screens (detail, channel, user, browser), fill the return object
 * with request parameters or a result code, update a channel's subscription, log events, or drive
 * sharing. Sharing relies on shared state: registerShareInfo stores a ShareCard in shareInfo,
 * which shareToPlatform, openShareBoard and flushPendingCallback read later, while
 * downloadThumbnail caches the card's image on a background thread. addProtectedApis appends most
 * of these func names to the parent's protected list.
 */
package com.ss.android.essay.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.popup.ExposedRefAction;
import com.ss.android.essay.base.main.SubscribeFragment;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.search.SearchFragment;
import com.ss.android.essay.base.share.base.target.ShareTargetTypes;
import com.ss.android.essay.base.share.user.UserShareLauncher;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.downloads.DownloadDispatcher;
import com.ss.android.sdk.model.ShareCard;
import com.ss.android.share.interfaces.channel.ShareChannelType;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge extends com.ss.android.newmedia.app.JsBridge {

    /**
     * Set only by registerShareInfo and null until then; while it is null, shareToPlatform does
     * nothing and downloadThumbnail skips its work.
     */
    private ShareCard shareInfo;

    /**
     * Maps the platform string a page passes to share_to_platform onto a share channel; a name
     * missing from this map makes shareToPlatform do nothing.
     */
    private static final Map<String, ShareChannelType> shareTargets = new HashMap<>();
    static {
        shareTargets.put("weixin", ShareTargetTypes.weixin);
        shareTargets.put("weixin_moments", ShareTargetTypes.weixinMoments);
        shareTargets.put("qq", ShareTargetTypes.qq);
        shareTargets.put("qzone", ShareTargetTypes.qzone);
        shareTargets.put("weibo", ShareTargetTypes.weibo);
    }

    public JsBridge(AppData appData, Context context, DownloadDispatcher.Listener listener) {
        super(appData, context, listener);
    }

    @Override
    protected String getAppName() {
        return "JokeEssay";
    }

    /**
     * Handles download_app: starts a download of download_url named app_name through UrlUtils and
     * reports code 1 when the returned download id is positive, otherwise 0. With no params it
     * reports 0 and downloads nothing.
     */
    private void isAppInstalled(JSONObject params, JSONObject retObject) throws JSONException {
        if (params == null) {
            retObject.put("code", 0);
            return;
        }

        String appName = params.optString("app_name");
        String downloadUrl = params.optString("download_url");

        Context context = contextRef.get();
        long downloadId = UrlUtils.startDownload(downloadUrl, appName, context, true, null);
        retObject.put("code", (downloadId > 0) ? 1 : 0);
    }

    /**
     * Handles get_request_parameters by writing device, network and app identifiers into the
     * object returned to the page; the page's own params are never read.
     */
    private void evaluateJsMessage(JSONObject postParams) throws JSONException {
        int screenWidth = ViewUtils.getScreenWidth(getActivity());
        postParams.put("screen_width", screenWidth);

        Map<String, String> deviceInfo = new HashMap<String, String>();
        AppLog.fillIdMap(deviceInfo);

        // Ids come from AppLog's id map and are added only when non-empty, so a device without an
        // install id simply omits iid rather than sending an empty value.
        String iid = deviceInfo.get("install_id");
        if (!StringUtils.isEmpty(iid)) {
            postParams.put("iid", iid);
        }
        String device_id = deviceInfo.get("device_id");
        if (!StringUtils.isEmpty(device_id)) {
            postParams.put("device_id", device_id);
        }
        String ac = NetworkUtils.getNetworkAccessType(getActivity());
        if (!StringUtils.isEmpty(ac)) {
            postParams.put("ac", ac);
        }
        postParams.put("channel", AppData.initAdSdkIfNeeded().getCommonConfig().getChannel());
        postParams.put("aid", AppData.initAdSdkIfNeeded().getCommonConfig().getAid());
        postParams.put("app_name", AppData.initAdSdkIfNeeded().getCommonConfig().getAppName());
        postParams.put("version_code", AppData.initAdSdkIfNeeded().getCommonConfig().getVersionCode());
        postParams.put("device_platform", "android");
        postParams.put("device_type", Build.MODEL);
        postParams.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        String os = Build.VERSION.RELEASE;
        // Release strings longer than 10 characters are cut to their first 10; a shorter one such
        // as 4.4.2 passes unchanged, and a null release is put as is.
        if (os != null && os.length() > 10) {
            os = os.substring(0, 10);
        }
        postParams.put("os_version", os);
        String uuid = AppData.initAdSdkIfNeeded().getCommonConfig().getUuid();
        // uuid is sent only when AppLog does not judge it a bad id.
        if (!AppLog.isBadId(uuid)) {
            postParams.put("uuid", uuid);
        }
        String openudid = deviceInfo.get("openudid");
        if (!StringUtils.isEmpty(openudid)) {
            postParams.put("openudid", openudid);
        }
    }

    /**
     * Handles open_third_app: it only reports code 1 if UrlUtils.isPackageInstalled finds
     * pkg_name/pkg_class, else 0; it opens nothing.
     */
    private void openGallery(JSONObject params, JSONObject retObject) throws JSONException {
        if (params == null) {
            retObject.put("code", "0");
            return;
        }

        String pkgName = params.optString("pkg_name");
        String pkgClass = params.optString("pkg_class");

        Context context = contextRef.get();

        boolean install = UrlUtils.isPackageInstalled(context, pkgName, pkgClass);

        retObject.put("code", install ? 1 : 0);
    }

    /**
     * Handles goto_category_page: opens ChannelActivity for category_id. A missing category_id
     * reads as 0, which passes the check. The enter type becomes search only when the hosting
     * WebView's tag names SearchFragment; the SubscribeFragment tag logs an event but keeps the
     * enter type other.
     */
    private void closePage(JSONObject params) {
        final int categoryId = params.optInt("category_id");
        if (categoryId >= 0) {
            String enterType = "other";

            final WebView webView = getWebView();
            if (webView != null) {
                String webViewTag = (String)webView.getTag();
                if (SearchFragment.class.getSimpleName().equals(webViewTag)) {
                    EventLogger.onEvent(getActivity(), "enter_bar", "search");
                    enterType = "search";
                } else if (SubscribeFragment.class.getSimpleName().equals(
                        webViewTag)) {
                    EventLogger.onEvent(getActivity(), "enter_bar", "subscribe");
                }    
            }
            ChannelActivity.start(getActivity(), categoryId, enterType);
        }
    }

    /**
     * Handles registerShareInfo: replaces shareInfo with a card built from the page's fields
     * (missing strings become empty) and starts caching its image at once, so a later share is
     * likely to find it ready.
     */
    private void registerShareInfo(JSONObject params, JSONObject retObject) {
        String title = params.optString("title");
        String desc = params.optString("desc");
        String imageUrl = params.optString("image");
        String shareUrl = params.optString("url");
        boolean isVideo = params.optBoolean("isVideo");
        shareInfo = new ShareCard(title, desc, imageUrl,
                shareUrl, isVideo);
        downloadThumbnail();
    }

    /**
     * Handles goto_detail_page: opens DetailActivity by id when group_id is positive;
     * scroll_to_comment equal to 1 asks it to show the comments.
     */
    private void share(JSONObject params) {
        long groupId = params.optLong("group_id");
        boolean viewComment = params.optInt("scroll_to_comment") == 1;
        if (groupId > 0) {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("get_detail_by_id", true);
            intent.putExtra("detail_id", groupId);
            intent.putExtra("view_comments", viewComment);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Handles goto_user_page: opens the profile of user_id when it is positive, otherwise does
     * nothing.
     */
    private void openSslocalScheme(JSONObject params) {
        long userId = params.optLong("user_id");
        if (userId > 0) {
            OtherHomePageActivity.start(getActivity(), userId,
                    null, null, null);
        }
    }

    /**
     * Handles open_webview: opens url in SimpleBrowserActivity and passes title as an extra only
     * when it is non-empty; an empty url is ignored.
     */
    private void openThirdApp(JSONObject params) {
        String url = params.optString("url");
        String title = params.optString("title");
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), SimpleBrowserActivity.class);
            intent.setData(Uri.parse(url));
            if (!StringUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Handles page_state_change: only the subscribe and unsubscribe types act, and any other type
     * returns early without touching the channel.
     */
    private void onPageStateChange(JSONObject params) {
        int categoryId = params.optInt("id");
        String state = params.optString("type");

        boolean isSubscribe;
        if ("user_action:subscribe".equals(state)) {
            isSubscribe = true;
        } else if ("user_action:unsubscribe".equals(state)) {
            isSubscribe = false;
        } else {
            return;
        }

        // Updates the in-memory channel first, then saves the flag and sort time to the cache,
        // then posts the event. Subscribing stamps the current time as sortTime, and unsubscribing
        // resets it to 0.
        DiscoveryListManager manager = DiscoveryListManager.getInstance(null);
        ChannelInfo channelInfo = manager.getChannel(categoryId);
        channelInfo.subscribed = isSubscribe;
        channelInfo.sortTime = isSubscribe ? System.currentTimeMillis() : 0;
        // save to db
        ChannelCache.getInstance((Context) null).setChannelSubscribed(channelInfo.id, isSubscribe, channelInfo.sortTime);

        manager.postSubscribeEvent(channelInfo, true);
    }

    /**
     * Handles share_to_platform: acts only with a known platform, a live context and a registered
     * card. The context is cast to Activity for the launcher.
     */
    private void shareToPlatform(JSONObject params) {
        String target = params.optString("platform");
        final Context context = contextRef == null ? null : contextRef.get();
        if (!StringUtils.isEmpty(target) && shareTargets.get(target) != null && context != null && 
                shareInfo != null) {
            // Calls the thumbnail cache again in case the download started at registration has not
            // finished or never ran.
            downloadThumbnail();
            UserShareLauncher share = new UserShareLauncher((Activity)context, shareInfo, "");
            share.share(shareTargets.get(target));
        }
    }
   
    /**
     * Handles send_app_log: logs event and label against group_id; a missing or zero group_id
     * drops the event.
     */
    private void sendAppLog(JSONObject params) {
        Logger.d("TTAndroidObject", "sendAppLog " + params.toString());

        long groupId = params.optLong("group_id", 0);
        if (groupId == 0) {
            return;
        }
        
        String tag   = params.optString("event");
        String label = params.optString("label");

        EventLogger.onEvent(getActivity(), tag, label, groupId, 0);
    }

    /**
     * Handles open_share_board: caches the thumbnail, then posts an ExposedRefAction on the
     * default EventBus for whichever subscriber shows the board. It ignores the page's params.
     */
    private void openShareBoard() {
        downloadThumbnail();
        de.greenrobot.event.EventBus.getDefault().post(new ExposedRefAction(null));
    }

    /**
     * Downloads the share image only when shareInfo has image info, the context is still alive and
     * the cache file for the image key does not exist yet. The download runs on an ApiThread named
     * download-thumb, so the bridge call returns without waiting for it.
     */
    private void downloadThumbnail() {
        ImageInfo imageInfo = shareInfo == null ? null : shareInfo.getImageInfo();
        final Context context = contextRef == null ? null : contextRef.get();
        if (imageInfo != null && context != null) {
            ShareIconManager thumbnailCache = new ShareIconManager(context);
            String path = thumbnailCache.getImagePath(imageInfo.mKey);
            File file = new File(path);
            if (!file.exists()) {
                new ApiThread(new ThumbnailDownloadTask(this, context, imageInfo, thumbnailCache), 
                        "download-thumb", true).start();
            }
        }
    }

    /**
     * Returns the current share card, or null if none was registered; the field is left as it is.
     */
    public ShareCard flushPendingCallback() {
        return this.shareInfo;
    }

    /**
     * Each matched branch leaves ret true, so the call counts as handled whether or not the
     * handler acted; only unmatched names take the parent's result.
     */
    @Override
    protected boolean invokeApi(JsMessage msg, JSONObject retObject) throws JSONException {
        Logger.d("TTAndroidObject", msg.func + msg.params);
        boolean ret = true;
        if ("download_app".equals(msg.func)) {
            isAppInstalled(msg.params, retObject);
        } else if ("open_third_app".equals(msg.func)) {
            openGallery(msg.params, retObject);
        } else if ("get_request_parameters".equals(msg.func)) {
            evaluateJsMessage(retObject);
        } else if ("goto_detail_page".equals(msg.func)) {
            share(msg.params);
        } else if ("goto_category_page".equals(msg.func)) {
            closePage(msg.params);
        } else if ("goto_user_page".equals(msg.func)) {
            openSslocalScheme(msg.params);
        } else if ("registerShareInfo".equals(msg.func)) {
            registerShareInfo(msg.params, retObject);
        } else if ("open_webview".equals(msg.func)) {
            openThirdApp(msg.params);
        } else if ("open_share_board".equals(msg.func)) {
            openShareBoard();
        } else if ("page_state_change".equals(msg.func)) {
            onPageStateChange(msg.params);
        } else if ("send_app_log".equals(msg.func)) {
            sendAppLog(msg.params);
        } else if ("share_to_platform".equals(msg.func)) {
            shareToPlatform(msg.params);
        } else {
            ret = super.invokeApi(msg, retObject);
        }

        return ret;
    }

    /**
     * Appends this bridge's func names after those the parent adds.
     */
    @Override
    protected void addProtectedApis(List<String> list) {
        super.addProtectedApis(list);
        list.add("download_app");
        list.add("open_third_app");
        list.add("get_request_parameters");
        list.add("goto_detail_page");
        list.add("goto_category_page");
        list.add("goto_user_page");
        list.add("registerShareInfo");
        list.add("open_webview");
        list.add("open_share_board");
        list.add("page_state_change");
        list.add("send_app_log");
    }
}
