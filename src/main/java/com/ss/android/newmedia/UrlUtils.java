/*
 * Static helpers used by the newmedia screens and stores, with no state besides constants. Network
 * failures are mapped to small integer codes, and those codes then pick a message resource and
 * decide whether a retry makes sense. URL checks gate every path that opens, tracks or downloads,
 * so only http or https addresses with a host reach the network or the download manager. Opening
 * tries the app behind an open URL before falling back to a web address. Downloads go from the
 * dialog or alert handlers through the startDownload overloads to the download manager. Images are
 * streamed to a temporary file and then renamed into a cache directory.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ProgressCallback;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.app.VideoFileCallback;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;
import com.ss.android.newmedia.downloads.DownloadPolicy;
import com.ss.android.sdk.app.HttpURLSpan;
import com.ss.android.sdk.model.Comment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statics shared by the newmedia screens: error codes for failed requests, URL checks, track
 * URLs, downloads into the image caches, and opening URLs, apps and downloads.
 */
public class UrlUtils {
    private static final String TAG = "UrlUtils";
    /**
     * Host used by isWhiteListUrl; its subdomains count as well.
     */
    private static final String API_HOST = "api.example";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * Error codes: 12 no network, 13 connect timeout, 14 read timeout, 15 other network error, 16
     * an HTTP error status, 17 a response that could not be read, 18 anything else.
     */
    public static int getErrorCode(Context context, Throwable e) {
        // Every failure is logged before it is classified, including failures while offline.
        Logger.w(TAG, "request failed: " + e);
        // The network check comes first, so any failure while offline is 12 whatever the
        // exception; a null context skips the check and goes straight to the exception type.
        if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
            return 12;
        }
        // Order matters: both timeout exceptions and HttpResponseException are IOException
        // subclasses, so they must be tested before the generic IOException branch, or all of them
        // would come out as 15.
        if (e instanceof ConnectTimeoutException) {
            return 13;
        }
        if (e instanceof SocketTimeoutException) {
            return 14;
        }
        if (e instanceof HttpResponseException) {
            return 16;
        }
        if (e instanceof IOException) {
            return 15;
        }
        // JSONException is not an IOException, so a malformed body reaches this branch and gives
        // 17.
        if (e instanceof JSONException) {
            return 17;
        }
        return 18;
    }

    /**
     * Codes 13 and 14 share the timeout message; 16, 17, 18 and any unknown value share the
     * unknown-error message.
     */
    public static int getErrorMessageRes(int errorCode) {
        switch (errorCode) {
            case 12:
                return R.string.ss_error_no_connections;
            case 13:
            case 14:
                return R.string.ss_error_network_timeout;
            case 15:
                return R.string.ss_error_network_error;
            default:
                return R.string.ss_error_unknown;
        }
    }

    /**
     * Timeouts and network errors may pass on a second try.
     */
    public static boolean isRetryableError(int errorCode) {
        // No network (12), an HTTP status error (16), an unreadable response (17) and anything
        // else (18) all give false.
        return errorCode == 13 || errorCode == 14 || errorCode == 15;
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && Uri.parse(url).getHost() != null;
    }

    /**
     * URLs of the app's own API host.
     */
    public static boolean isWhiteListUrl(String url) {
        if (!isHttpUrl(url)) {
            return false;
        }
        // The host is non-null here because isHttpUrl already required it. The leading dot in the
        // suffix test matters: sub.<host> passes, but a host that merely ends in the same
        // characters, such as x<host>, does not.
        String host = Uri.parse(url).getHost();
        return host.equals(API_HOST) || host.endsWith("." + API_HOST);
    }

    /**
     * The agent string of a given WebView wins over the system default; any exception, for
     * instance from the default lookup, gives null.
     */
    public static String getUserAgent(Context context, WebView webView) {
        try {
            if (webView != null) {
                return webView.getSettings().getUserAgentString();
            }
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends the common query parameters (ids, channel, version) to the URL being built.
     */
    public static void appendCommonParams(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        // The builder is rewritten in place, so the caller keeps using the same instance: its text
        // goes through AppLog.addCommonParams and the result replaces the old content.
        String url = AppLog.addCommonParams(sb.toString(), true);
        sb.setLength(0);
        sb.append(url);
    }

    /**
     * A null list is ignored; each URL goes through sendTrackUrl on its own, so each valid one
     * gets its own thread.
     */
    public static void sendTrackUrls(List<String> urls, Context context) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            sendTrackUrl(url, context);
        }
    }

    /**
     * Fires a third-party tracking URL off the calling thread; the answer is not read.
     */
    public static void sendTrackUrl(final String url, Context context) {
        // Invalid URLs, a null context or no network drop the request silently, before any thread
        // is started.
        if (!isHttpUrl(url) || context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        new Thread("TrackUrl") {
            @Override
            public void run() {
                // Throwable is caught, so a failing request only logs and never ends the thread
                // with an uncaught exception.
                try {
                    NetworkUtils.executeGet(1024, url);
                } catch (Throwable e) {
                    Logger.w(TAG, "send track url " + url + " failed: " + e);
                }
            }
        }.start();
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE, null);
    }

    /**
     * True when the package is installed, or, without a package, when some app handles openUrl.
     */
    public static boolean isInstalled(Context context, String packageName, String openUrl) {
        if (context == null) {
            return false;
        }
        // A package name takes precedence, and openUrl is then ignored. getPackageInfo throws when
        // the package is missing, and that is mapped to false.
        if (!StringUtils.isEmpty(packageName)) {
            try {
                return context.getPackageManager().getPackageInfo(packageName, 0) != null;
            } catch (Exception e) {
                return false;
            }
        }
        // Without a package, the answer is whether some activity resolves a VIEW intent for
        // openUrl; an empty openUrl is false.
        return !StringUtils.isEmpty(openUrl) && canOpen(context, Uri.parse(openUrl));
    }

    /**
     * True when the package is installed and, if a class is named, has that component.
     */
    public static boolean isPackageInstalled(Context context, String packageName, String className) {
        if (!isInstalled(context, packageName, null)) {
            return false;
        }
        if (StringUtils.isEmpty(className)) {
            return true;
        }
        // An explicit intent naming packageName and className is resolved; an empty result means
        // the package lacks that activity.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static boolean canOpen(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
        // which are the ones startActivity can reach with this implicit intent.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Whether the package's process is the one the user sees.
     */
    public static boolean isAppInForeground(Context context, String packageName, AppConfig config) {
        // A current activity in config returns true without looking at packageName at all.
        if (config != null && config.getCurrentActivity() != null) {
            return true;
        }
        try {
            android.app.ActivityManager am = (android.app.ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<android.app.ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (android.app.ActivityManager.RunningAppProcessInfo info : list) {
                    // Only a process whose name equals the package is considered, and the first
                    // match decides; no match or any exception gives false.
                    if (info.processName.equals(packageName)) {
                        return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "isAppInForeground exception: " + e);
        }
        return false;
    }

    /**
     * Opens openUrl in the installed app. False when the app is missing or nothing handles the
     * URL.
     */
    public static boolean tryOpenApp(Context context, String openUrl, String packageName) {
        if (context == null || StringUtils.isEmpty(openUrl)) {
            return false;
        }
        // When a package is given, a missing app fails fast here, before any intent is tried.
        if (!StringUtils.isEmpty(packageName) && !isInstalled(context, packageName, null)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            if (!StringUtils.isEmpty(packageName)) {
                // setPackage restricts resolution to that app, so another handler of the same URL
                // is never chosen.
                intent.setPackage(packageName);
            }
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it the system rejects the start.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, including no activity for the URL, is reported as false rather than
            // thrown.
            return false;
        }
    }

    /**
     * Opens openUrl when some app handles it, otherwise webUrl when it is a web address.
     */
    public static boolean tryOpenUrl(Activity activity, String openUrl, String webUrl) {
        if (activity == null) {
            return false;
        }
        // An empty or unhandled openUrl makes tryOpenApp return false, so the web fallback is
        // reached.
        if (tryOpenApp(activity, openUrl, null)) {
            return true;
        }
        if (!isHttpUrl(webUrl)) {
            return false;
        }
        try {
            startViewIntent(activity, webUrl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the tryOpen methods, this lets exceptions from startActivity, such as no handler for
     * the URL, propagate to the caller.
     */
    public static void startViewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFragment(Activity activity, Fragment fragment, int containerId) {
        // Does nothing for a null fragment or a plain Activity. commitAllowingStateLoss lets the
        // replace run even after the activity saved its state, accepting that the change may be
        // lost when that state is restored.
        if (activity instanceof FragmentActivity && fragment != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment).commitAllowingStateLoss();
        }
    }

    public static void loadUrl(String url, WebView webView) {
        if (webView != null && !StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Sends the extra headers, and with sendReferer a Referer of refer, with the request.
     */
    public static void loadUrlWithHeaders(String url, WebView webView, String refer, boolean sendReferer,
            Map<String, String> extraHeaders) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }
        // A new map is built, so the caller's extraHeaders is never modified.
        Map<String, String> headers = new java.util.HashMap<String, String>();
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
        // This put comes after putAll, so this Referer replaces any Referer in extraHeaders;
        // without sendReferer, or with an empty refer, a Referer from extraHeaders is sent as
        // given.
        if (sendReferer && !StringUtils.isEmpty(refer)) {
            headers.put("Referer", refer);
        }
        webView.loadUrl(url, headers);
    }

    public static void debugWebView(WebView webView, String tag, String label) {
        // The URL lookup and log line are skipped unless debug logging is on.
        if (Logger.debug() && webView != null) {
            Logger.d(tag, label + " " + webView.getUrl());
        }
    }

    /**
     * Shows text with its web addresses as links that open in the app's browser.
     */
    public static void linkify(TextView view, String text) {
        if (view == null) {
            return;
        }
        // Null or empty text is set unchanged, and no movement method is installed.
        if (StringUtils.isEmpty(text)) {
            view.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }
            // The span covers exactly the matched characters; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at its edges out of the link.
            spannable.setSpan(new HttpURLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps on to the spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The comments of received whose id is not in current yet, in their order.
     */
    public static List<Comment> filterNew(List<Comment> current, List<Comment> received) {
        List<Comment> result = new ArrayList<Comment>();
        if (received == null) {
            return result;
        }
        // Every entry of current must be non-null, because its id is read directly.
        Set<Long> ids = new HashSet<Long>();
        if (current != null) {
            for (Comment comment : current) {
                ids.add(comment.commentId);
            }
        }
        for (Comment comment : received) {
            // Set.add returns false for an id already seen, so duplicates inside received are
            // dropped too and the first one is kept. Example: current ids {1, 2} and received ids
            // [2, 3, 3, 4] give [3, 4]. Null entries of received are skipped.
            if (comment != null && ids.add(comment.commentId)) {
                result.add(comment);
            }
        }
        return result;
    }

    /**
     * The file path behind a picked content or file URI, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File URIs need no lookup and their path is returned directly, so context is only used
        // for other schemes.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the content provider for the media DATA column; no cursor or no rows gives
            // null, and any exception is logged and also gives null.
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.w(TAG, "getPathFromUri exception: " + e);
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The media store URI of the image at path, or a file URI when it is not indexed.
     */
    public static Uri resolveFileUri(Context context, String path) {
        Cursor cursor = null;
        try {
            // Looks up the external image row whose DATA column equals path.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[] {path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The row id is appended to the collection URI; for example, id 42 gives the
                // collection URI followed by /42.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            Logger.w(TAG, "resolveFileUri exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing row, no cursor or an exception all fall through to a plain file URI.
        return Uri.fromFile(new File(path));
    }

    /**
     * Starts the camera to write a photo to dir/name; the result goes to the fragment when there is
     * one, else to the activity.
     */
    public static void captureImage(Activity activity, Fragment fragment, int requestCode, String dir, String name) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app where to write the full picture, so the caller
            // finds it at dir/name afterwards.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, name)));
            // Starting through the fragment delivers the result to the fragment's onActivityResult
            // under this requestCode.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // With no camera app a toast is shown instead, which needs activity even when a
            // fragment was passed.
            ViewUtils.showToast(activity, R.string.photo_error_no_photo);
        }
    }

    /**
     * Runs the action of an alert's button: extra "open_url" is opened, "download_url" downloaded
     * under the app name, "web_url" shown.
     */
    public static void handleAlertAction(Context context, String appName, String title, String message,
            String buttonText, long id, JSONObject extra) {
        if (context == null || extra == null) {
            return;
        }
        // id and buttonText are only logged.
        Logger.d(TAG, "alert " + id + " action " + buttonText);
        // optString yields "" for a missing key, and every check below treats empty as absent.
        String openUrl = extra.optString("open_url");
        String downloadUrl = extra.optString("download_url");
        String webUrl = extra.optString("web_url");
        // Precedence: open_url in the app named by "package" (any handler when no package is
        // given), then download_url, then web_url; only the first that applies runs.
        if (tryOpenApp(context, openUrl, extra.optString("package"))) {
            return;
        }
        if (isHttpUrl(downloadUrl)) {
            // The download is named after appName, or after the alert title when appName is empty,
            // and a toast reports whether it was queued.
            startDownload(downloadUrl, StringUtils.isEmpty(appName) ? title : appName, context, true);
        } else if (isHttpUrl(webUrl)) {
            // startViewIntent is not guarded here, so its exceptions reach the caller.
            startViewIntent(context, webUrl);
        }
    }

    /**
     * Asks before a page's file download, unless the download policy says not to; confirming starts
     * it in the download manager. Without the in-app manager the URL goes to the system. Null when
     * no dialog is shown.
     */
    public static AlertDialog showDownloadDialog(final Activity activity, AppConfig config, final String url,
            String userAgent, String contentDisposition, String mimeType, long contentLength,
            final JSONObject extra) {
        if (activity == null || StringUtils.isEmpty(url)) {
            return null;
        }
        // When config forbids the in-app download manager, the URL goes to the system as a VIEW
        // intent and no dialog appears; a null config allows the manager.
        if (config != null && !config.isInsideDownloadManagerAllowed()) {
            startViewIntent(activity, url);
            return null;
        }
        // The name is guessed from the URL, Content-Disposition and MIME type, and is used both as
        // the dialog title and as the download name.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadPolicy policy = DownloadManager.getPolicy();
        // A policy that opts out of the dialog starts the download at once; with no policy the
        // dialog is always shown.
        if (policy != null && !policy.shouldShowDialog()) {
            startDownload(url, fileName, activity, true, extra);
            return null;
        }
        // The policy supplies the builder when there is one, so its dialog style applies;
        // otherwise DialogFactory does.
        AlertDialog.Builder builder = policy != null ? policy.createDialogBuilder(activity)
                : DialogFactory.createBuilder(activity);
        builder.setTitle(fileName);
        builder.setMessage(R.string.detail_download);
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                startDownload(url, fileName, activity, true, extra);
            }
        });
        // Cancel only dismisses; nothing is downloaded.
        builder.setNegativeButton(R.string.cancel, null);
        // show() builds and displays the dialog, and the caller gets it back, for example to
        // dismiss it.
        return builder.show();
    }

    public static long startDownload(String url, String name, Context context, boolean showToast) {
        return startDownload(url, name, context, showToast, null);
    }

    public static long startDownload(String url, String name, Context context, boolean showToast, JSONObject extra) {
        // Defaults: wifiOnly and hideNotification null (read as false), visibleInUi true.
        return startDownload(url, name, context, showToast, null, null, true, extra);
    }

    /**
     * Queues url in the download manager under name. wifiOnly and hideNotification may be null for
     * false. The event extra is not kept. Returns the download id, or -1 when nothing was queued.
     */
    public static long startDownload(String url, String name, Context context, boolean showToast, Boolean wifiOnly,
            Boolean hideNotification, boolean visibleInUi, JSONObject extra) {
        // A null context or a non-web URL gives -1 and no toast.
        if (context == null || !isHttpUrl(url)) {
            return -1;
        }
        // A null Boolean is read as false through the != null test, so a null is never unboxed.
        long id = DownloadManager.getInstance(context).enqueue(url, name, wifiOnly != null && wifiOnly,
                hideNotification != null && hideNotification, visibleInUi);
        if (showToast) {
            // A negative id from enqueue counts as failure and shows the storage-unavailable toast
            // instead of the start one.
            ViewUtils.showToast(context, id >= 0 ? R.string.toast_download_start : R.string.toast_download_sdcard_unavail);
        }
        return id;
    }

    /**
     * Downloads an image into the given cache when it is not there yet.
     */
    public static boolean saveThumbnail(Context context, ImageInfo info, AvatarCache cache) {
        if (info == null || info.mKey == null || cache == null) {
            return false;
        }
        // A cached key returns true without touching the network.
        if (cache.isCached(info.mKey)) {
            return true;
        }
        try {
            // maxSize -1 turns the size limit off, since downloadTo only enforces positive limits;
            // the cache supplies the primary folder, the internal fallback folder and the file
            // name.
            return downloadImage(context, -1, info.mUri, info.mUrlList, cache.getImageDir(info.mKey),
                    cache.getInternalImageDir(info.mKey), cache.getImageName(info.mKey), null, null);
        } catch (Throwable e) {
            // Any failure, including an IOException from downloadImage, is logged and reported as
            // false.
            Logger.w(TAG, "saveThumbnail exception: " + e);
            return false;
        }
    }

    public static boolean downloadImage(Context context, int maxSize, String uri, String urlList, String dir,
            String altDir, String name, ProgressCallback<String> callback, ImageCache tracker) throws IOException {
        // Same as the keyed overload, with a null progress key.
        return downloadImage(context, maxSize, uri, urlList, dir, altDir, name, callback, null, tracker);
    }

    /**
     * Tries the urls of urlList in order, or uri itself when it is a web address and the list is
     * empty, until one downloads to dir/name (altDir/name when dir cannot be written). maxSize > 0
     * limits the size; progress goes to callback under key. Throws the last failure.
     */
    public static boolean downloadImage(Context context, int maxSize, String uri, String urlList, String dir,
            String altDir, String name, ProgressCallback<String> callback, String key, ImageCache tracker)
            throws IOException {
        List<String> urls = new ArrayList<String>();
        // urlList is parsed into ImageUrlItems, and only their urls are kept.
        for (ImageUrlItem item : ImageInfo.extractImageUrlList("", urlList)) {
            urls.add(item.url);
        }
        // uri is only a fallback: it is tried just when urlList yields nothing and uri is a web
        // address. With no candidates the result is false and no request is made.
        if (urls.isEmpty() && isHttpUrl(uri)) {
            urls.add(uri);
        }
        IOException failure = null;
        for (String url : urls) {
            // For each URL the primary folder is tried before altDir; an empty folder entry is
            // skipped.
            for (String folder : new String[] {dir, altDir}) {
                if (StringUtils.isEmpty(folder)) {
                    continue;
                }
                try {
                    // When downloadTo returns false (folder cannot be created, file over maxSize,
                    // rename failed), the next attempt follows and no failure is recorded.
                    if (downloadTo(url, new File(folder), name, maxSize, callback, key)) {
                        return true;
                    }
                } catch (IOException e) {
                    // Only the latest IOException is kept. Example: URL A fails with a 404 in both
                    // folders and URL B then times out, so the timeout is thrown; if B succeeds
                    // instead, true is returned and A's failure is dropped.
                    failure = e;
                }
            }
        }
        if (failure != null) {
            // A throw means a real I/O failure occurred; false means every attempt was refused
            // without an exception.
            throw failure;
        }
        return false;
    }

    /**
     * downloadImage into the buffers' directories and name; when that fails, the callback may
     * point the buffers at a fallback file, and the result says whether one is there.
     */
    public static boolean downloadWithCallback(Context context, int maxSize, String uri, String urlList,
            StringBuffer dir, StringBuffer altDir, StringBuffer name, ProgressCallback<String> callback, String key,
            ImageCache tracker, VideoFileCallback fallback) {
        boolean loaded = false;
        try {
            // The buffers are turned into strings before the download starts.
            loaded = downloadImage(context, maxSize, uri, urlList, dir.toString(), altDir.toString(), name.toString(),
                    callback, key, tracker);
        } catch (IOException e) {
            // Only IOException is caught and logged here; other exceptions from the download
            // propagate.
            Logger.w(TAG, "download " + uri + " failed: " + e);
        }
        // Short-circuit evaluation calls useFallback only after a failed download; a null fallback
        // leaves the failure as it is.
        return loaded || (fallback != null && fallback.useFallback());
    }

    private static boolean downloadTo(String url, File folder, String name, int maxSize,
            ProgressCallback<String> callback, String key) throws IOException {
        // A folder that is missing and cannot be created gives false, so the caller moves on to
        // the next folder.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File target = new File(folder, name);
        // Data goes to a temporary file beside the target and is renamed only once complete, so a
        // partial download never appears under name.
        File temp = new File(folder, name + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are 15 s to connect and 30 s per read; when one expires, the timeout exception
        // propagates to the caller as an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an HttpResponseException, which is an IOException
            // that the caller records.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpResponseException(status, conn.getResponseMessage());
            }
            // getContentLength is -1 when the length is unknown; the early size check and progress
            // reporting are then skipped.
            long total = conn.getContentLength();
            if (maxSize > 0 && total > maxSize) {
                // A declared size above the limit is refused before any of the body is read.
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // The limit is checked again while streaming because the header may be missing or
                // wrong: with maxSize 100000 and no length header, the loop stops as soon as more
                // than 100000 bytes have arrived, and the finally block deletes the partial file.
                if (maxSize > 0 && done > maxSize) {
                    return false;
                }
                if (callback != null && total > 0) {
                    // The percentage is computed in long arithmetic: 4096 of 8192 bytes gives 4096
                    // * 100 / 8192 = 50.
                    callback.onProgress((int) (done * 100 / total), key);
                }
            }
            // The stream is closed and nulled before the rename, so the file is complete on disk
            // and the finally block does not close it twice.
            out.close();
            out = null;
            // A failed rename returns false; after a successful rename the temp file no longer
            // exists, so the cleanup below leaves the target alone.
            return temp.renameTo(target);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
            // Deletes the temporary file on every failed or aborted path.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
