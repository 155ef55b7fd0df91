/*
 * Sends GET and POST requests through HttpURLConnection and reports the device's connection type.
 * Every request passes through open, which sets timeouts, the shared User-Agent, gzip acceptance,
 * stored cookies and caller headers. It then passes through readResponse, which saves Set-Cookie
 * headers into the WebView CookieManager, checks the status and reads the body under the size
 * limit. Cookies are thus shared with web views in both directions, and cookiesFor, readResponse
 * and shareSession keep the account session reachable across the service hosts. downloadFile
 * streams the body to a file instead of memory.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.ss.android.common.applog.AppLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.concurrent.Cancellable;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.HeaderGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP through HttpURLConnection, and the device's network state from ConnectivityManager.
 *
 * The first int of every request method is the largest response body accepted, in bytes; a
 * larger body throws DownloadFileTooLargeException, and 0 or less means no limit. A status other
 * than 2xx throws HttpResponseException with that status; network failures throw their
 * IOException. Bodies are returned as strings in the charset the server names, UTF-8 otherwise.
 */
public class NetworkUtils {
    /**
     * The url under which the account session cookies are kept, and from which service hosts
     * without cookies of their own borrow.
     */
    private static final String SESSION_URL = "http://i.service.example/";
    /**
     * Milliseconds, used by every request except the executeGet overload that takes its own
     * timeouts.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Volatile, so a value set on one thread is seen by requests on others.
     */
    private static volatile String sUserAgent;

    public enum NetworkType {
        NONE(0), MOBILE(1), MOBILE_2G(2), MOBILE_3G(3), WIFI(4), MOBILE_4G(5);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CompressType {
        GZIP
    }

    /**
     * The User-Agent sent with every request from now on; null sends the connection's own.
     */
    public static void setDefaultUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    /**
     * Trims the url and gives it an http scheme when it has none.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        if (url.length() > 0 && url.indexOf("://") < 0) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * GET with the common parameters appended, accepting a gzip body.
     */
    public static String executeGet(int maxLength, String url) throws IOException {
        return executeGet(maxLength, url, true, true);
    }

    public static String executeGet(int maxLength, String url, boolean addCommonParams, boolean acceptGzip)
            throws IOException {
        return executeGet(maxLength, url, addCommonParams, acceptGzip, null, null, true);
    }

    /**
     * requestHeaders are sent as they are; the response headers are copied into responseHeaders
     * when it is given, also when the status then throws.
     */
    public static String executeGet(int maxLength, String url, boolean addCommonParams, boolean acceptGzip,
                                    List<Header> requestHeaders, HeaderGroup responseHeaders,
                                    boolean followRedirects) throws IOException {
        return executeGet(maxLength, url, addCommonParams, acceptGzip, requestHeaders, responseHeaders,
                followRedirects, CONNECT_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Timeouts are in milliseconds.
     */
    public static String executeGet(int maxLength, String url, boolean addCommonParams, boolean acceptGzip,
                                    List<Header> requestHeaders, HeaderGroup responseHeaders,
                                    boolean followRedirects, int connectTimeout, int readTimeout)
            throws IOException {
        if (addCommonParams) {
            // The common parameters are added before the connection is opened, so they are part of
            // the url that cookiesFor looks up.
            url = AppLog.addCommonParams(url, false);
        }
        HttpURLConnection conn = open(url, connectTimeout, readTimeout, acceptGzip, requestHeaders, null);
        try {
            // This must be set before readResponse, because getResponseCode there makes the
            // connection and the setting is fixed from then on.
            conn.setInstanceFollowRedirects(followRedirects);
            return readResponse(conn, maxLength, responseHeaders);
        } finally {
            // Disconnect runs on success and on every exception, including the status and size
            // ones, so no connection is left open.
            conn.disconnect();
        }
    }

    /**
     * POST of url-encoded form fields; the common parameters go on the url.
     */
    public static String executePost(int maxLength, String url, List<BasicNameValuePair> params)
            throws IOException {
        return executePost(maxLength, url, params, null);
    }

    /**
     * As executePost; requests[0] is set to a request whose abort() cuts the connection, so that
     * another thread can stop the post.
     */
    public static String executePost(int maxLength, String url, List<BasicNameValuePair> params,
                                     HttpRequestBase[] requests) throws IOException {
        // The pairs are url-encoded in UTF-8 and sent as bytes, so the fixed length that post sets
        // is the byte count, not the character count.
        byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
        return post(maxLength, url, body, "application/x-www-form-urlencoded; charset=UTF-8", null, requests);
    }

    /**
     * POST of a raw body with the given content type, gzip-compressed when asked.
     */
    public static String postData(int maxLength, String url, byte[] data, CompressType compressType,
                                  String contentType) throws IOException {
        String contentEncoding = null;
        // The body is compressed here, before post, so the fixed length post sets is the
        // compressed size, and the Content-Encoding header tells the server to inflate it.
        if (compressType == CompressType.GZIP) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            gzip.close();
            data = bytes.toByteArray();
            contentEncoding = "gzip";
        }
        return post(maxLength, url, data, contentType, contentEncoding, null);
    }

    /**
     * POST of a ready multipart entity, which writes itself into the connection.
     */
    public static String postMultipart(int maxLength, String url, HttpEntity entity) throws IOException {
        return postEntity(maxLength, url, entity, null);
    }

    /**
     * Multipart POST of one file under fieldName, with params as text parts.
     */
    public static String uploadFile(int maxLength, String url, String fieldName, String filePath,
                                    Map<String, String> params, HttpRequestBase[] requests) throws IOException {
        // Each param becomes a UTF-8 text part after the file part, and a null map sends the file
        // alone. The file is read when the entity writes itself in postEntity.
        MultipartEntity entity = new MultipartEntity();
        entity.addPart(fieldName, new FileBody(new File(filePath)));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                entity.addPart(param.getKey(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
            }
        }
        return postEntity(maxLength, url, entity, requests);
    }

    /**
     * Downloads url into saveDir/saveName. The body is first written to a ".tmp" file in tempDir
     * (saveDir when null) and renamed when complete, so a partial file never carries the final
     * name. progressCallback hears the percentage with progressKey when the length is known;
     * tracker can abort the download; outFilePath[0] receives the saved path. Returns false when
     * the download fails or is aborted.
     */
    public static boolean downloadFile(int maxLength, String url, String saveDir, String tempDir, String saveName,
                                       ProgressCallback<String> progressCallback, String progressKey,
                                       ImageCache tracker, List<Header> requestHeaders,
                                       HeaderGroup responseHeaders, String[] outFilePath) {
        HttpURLConnection conn = null;
        File tmpFile = null;
        try {
            File dir = new File(saveDir);
            // Both directories are made when missing. If either cannot be made the method returns
            // false before any connection opens.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File tmpDir = tempDir != null ? new File(tempDir) : dir;
            if (!tmpDir.exists() && !tmpDir.mkdirs()) {
                return false;
            }
            // Set before the connection opens, so the catch block can delete a partly written file
            // whatever fails later.
            tmpFile = new File(tmpDir, saveName + ".tmp");
            // Gzip is not requested, so the bytes counted and written are the body exactly as the
            // server sends it.
            conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT, false, requestHeaders, null);
            if (tracker != null) {
                tracker.register(conn);
            }
            int status = conn.getResponseCode();
            // Headers are copied before the status check, so responseHeaders holds them also when
            // a non-2xx status throws.
            copyHeaders(conn, responseHeaders);
            if (status < 200 || status >= 300) {
                throw new HttpResponseException(status, conn.getResponseMessage());
            }
            // getContentLength gives -1 when the server sends no length. The early check is then
            // skipped, only the running count below enforces maxLength, and no progress is
            // reported.
            int total = conn.getContentLength();
            if (maxLength > 0 && total > maxLength) {
                throw new DownloadFileTooLargeException(maxLength);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmpFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    done += n;
                    // Checked before writing, so at most maxLength bytes reach the temporary file;
                    // the exception lands in the catch, which deletes it.
                    if (maxLength > 0 && done > maxLength) {
                        throw new DownloadFileTooLargeException(maxLength);
                    }
                    out.write(buffer, 0, n);
                    if (progressCallback != null && total > 0) {
                        // Integer percent of the announced length, reported only when it changes.
                        // With total 8192 and 4096 bytes done it reports 50, and later reads
                        // within the same percent report nothing.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progressCallback.onProgress(percent, progressKey);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            File target = new File(dir, saveName);
            // Any previous file under saveName is deleted before the rename, so the new body
            // replaces it.
            if (target.exists()) {
                target.delete();
            }
            if (!tmpFile.renameTo(target)) {
                return false;
            }
            if (outFilePath != null && outFilePath.length > 0) {
                outFilePath[0] = target.getAbsolutePath();
            }
            return true;
        } catch (Exception e) {
            Logger.w("NetworkUtils", "download failed: " + url + " " + e);
            if (tmpFile != null) {
                tmpFile.delete();
            }
            return false;
        } finally {
            if (conn != null) {
                // The tracker lets go of the connection on every path, matching the register
                // above.
                if (tracker != null) {
                    tracker.unregister(conn);
                }
                conn.disconnect();
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // The network must be connected, not merely present: an active network that is still
        // connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * NONE without a connection, WIFI on wifi, the mobile generation on a cellular network, and
     * MOBILE for any other kind of connection.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        // Only a mobile connection reaches this switch. Subtypes not listed, including unknown
        // ones, fall back to MOBILE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    /**
     * The access type sent to the servers: "wifi", "2g", "3g", "4g" or "mobile", and "" without a
     * connection.
     */
    public static String getNetworkAccessType(Context context) {
        // Built on getNetworkType, so NONE gives "".
        switch (getNetworkType(context)) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                return "";
        }
    }

    /**
     * The radio technology of a cellular connection as the system names it ("LTE", "HSPA"...),
     * and "" for other connections.
     */
    public static String getNetworkSubtype(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the type is checked, not whether the network is connected, so a mobile network that
        // is still connecting also reports its subtype name.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        String name = info.getSubtypeName();
        return name != null ? name : "";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            // Any exception from the system service, such as a missing network-state permission,
            // is logged and read as no network, so the callers above see NONE or false.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            Logger.w("NetworkUtils", "no connectivity info: " + e);
            return null;
        }
    }

    private static String post(int maxLength, String url, byte[] body, String contentType, String contentEncoding,
                               HttpRequestBase[] requests) throws IOException {
        // Shared by executePost and postData. Here the common parameters always go on the url,
        // whereas executeGet makes them optional.
        url = AppLog.addCommonParams(url, false);
        // Posts always accept gzip responses, and readResponse inflates them.
        HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT, true, null, requests);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", contentType);
            if (contentEncoding != null) {
                conn.setRequestProperty("Content-Encoding", contentEncoding);
            }
            // Fixed-length mode sends a Content-Length header and streams the body without the
            // connection buffering it first.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readResponse(conn, maxLength, null);
        } finally {
            conn.disconnect();
        }
    }

    private static String postEntity(int maxLength, String url, HttpEntity entity, HttpRequestBase[] requests)
            throws IOException {
        url = AppLog.addCommonParams(url, false);
        HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT, true, null, requests);
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            Header type = entity.getContentType();
            if (type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            // An entity that does not know its length reports a negative value. Chunked mode with
            // 0 then uses the connection's default chunk size.
            long length = entity.getContentLength();
            if (length >= 0) {
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            OutputStream out = conn.getOutputStream();
            try {
                // The entity writes its own parts and boundaries; the Content-Type taken from it
                // carries the boundary the server needs to split them.
                entity.writeTo(out);
            } finally {
                out.close();
            }
            return readResponse(conn, maxLength, null);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, int connectTimeout, int readTimeout, boolean acceptGzip,
                                          List<Header> requestHeaders, HttpRequestBase[] requests)
            throws IOException {
        // openConnection does not connect, so every property set here takes effect when the caller
        // first asks for the response or the output stream.
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        // Read once into a local, so a change on another thread cannot come between the null check
        // and the use.
        String userAgent = sUserAgent;
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (acceptGzip) {
            conn.setRequestProperty("Accept-Encoding", "gzip");
        }
        String cookies = cookiesFor(url);
        if (cookies != null) {
            conn.setRequestProperty("Cookie", cookies);
        }
        // Caller headers are set last, and setRequestProperty replaces an earlier value, so they
        // override the User-Agent, Accept-Encoding and Cookie set above.
        if (requestHeaders != null) {
            for (Header header : requestHeaders) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        // The HttpPost is never sent. It only carries a Cancellable that disconnects this
        // connection, and that is how aborting requests[0] from another thread stops the request.
        if (requests != null && requests.length > 0) {
            HttpPost handle = new HttpPost(url);
            handle.setCancellable(new Cancellable() {
                @Override
                public boolean cancel() {
                    conn.disconnect();
                    return true;
                }
            });
            requests[0] = handle;
        }
        return conn;
    }

    /**
     * The cookies the app's cookie store holds for the URL. The API hosts share the account
     * session that SpipeDataManager keeps for the account host.
     */
    private static String cookiesFor(String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // A host with cookies of its own uses them. Only a listed service host with none falls
            // back to the session url's cookies. Any exception, such as the web view being
            // unavailable, sends no cookies.
            String cookies = cookieManager.getCookie(url);
            String host = Uri.parse(url).getHost();
            if (cookies == null && host != null && (host.equals("api.example") || host.equals("service.example")
                    || host.endsWith(".service.example"))) {
                cookies = cookieManager.getCookie(SESSION_URL);
            }
            return cookies;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the account session for the API host, so its pages in a web view go with the session
     * the app's own requests (cookiesFor) carry. Called on each sign-in result that carries a user.
     */
    public static void shareSession() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            String session = cookieManager.getCookie(SESSION_URL);
            if (session != null) {
                // getCookie returns the pairs joined by "; ", so each piece is one name=value. It
                // is stored on the API host with Path=/ so that every path there sends it.
                for (String cookie : session.split("; ")) {
                    cookieManager.setCookie("http://api.example/", cookie + "; Path=/");
                }
            }
        } catch (Exception e) {
            // The page goes without the session.
        }
    }

    private static String readResponse(HttpURLConnection conn, int maxLength, HeaderGroup responseHeaders)
            throws IOException {
        // getResponseCode makes the request if it has not been made yet, so headers and cookies
        // are available from here on.
        int status = conn.getResponseCode();
        copyHeaders(conn, responseHeaders);
        // Header names may come in any case ("Set-cookie"), so they are matched ignoring it.
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                CookieManager cookieManager = CookieManager.getInstance();
                for (String cookie : field.getValue()) {
                    // Cookies are stored before the status check, so an error response can still
                    // set or replace cookies.
                    cookieManager.setCookie(conn.getURL().toString(), cookie);
                    // A cookie of the account domain is kept for that domain, so the session host
                    // (which every host of the domain falls back to) holds it too.
                    String responseHost = conn.getURL().getHost().toLowerCase(Locale.US);
                    if (cookie.toLowerCase(Locale.US).contains("domain=.service.example")
                            && (responseHost.equals("service.example") || responseHost.endsWith(".service.example"))) {
                        cookieManager.setCookie(SESSION_URL, cookie);
                    }
                }
            }
        }
        if (status < 200 || status >= 300) {
            throw new HttpResponseException(status, conn.getResponseMessage());
        }
        InputStream in = conn.getInputStream();
        try {
            // The body is inflated when the server says gzip, so the maxLength check below limits
            // the inflated size, not the bytes on the wire.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked before each write. With maxLength 10000, 8192 bytes already stored and a
                // read of 2000 more, the total of 10192 exceeds the limit and the method throws.
                if (maxLength > 0 && bytes.size() + n > maxLength) {
                    throw new DownloadFileTooLargeException(maxLength);
                }
                bytes.write(buffer, 0, n);
            }
            // The body is decoded only after all of it is read, so a multi-byte character split
            // between two reads comes out whole.
            return new String(bytes.toByteArray(), charsetOf(conn.getContentType()));
        } finally {
            in.close();
        }
    }

    private static void copyHeaders(HttpURLConnection conn, HeaderGroup responseHeaders) {
        if (responseHeaders == null) {
            return;
        }
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // The status line comes under a null key and is skipped. Every other value becomes its
            // own header, so a repeated header keeps all its values.
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                responseHeaders.addHeader(new BasicHeader(field.getKey(), value));
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // For text/html; charset="ISO-8859-1", the part after the eight-letter prefix is
                // ISO-8859-1 once the quotes are stripped. A missing or unsupported name gives
                // UTF-8.
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = part.substring(8).replace("\"", "").trim();
                    if (Charset.isSupported(name)) {
                        return name;
                    }
                }
            }
        }
        return "UTF-8";
    }
}
