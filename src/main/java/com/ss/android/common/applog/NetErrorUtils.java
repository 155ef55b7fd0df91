/*
 * Classifies network exceptions into numeric status codes and builds the shared query parameters
 * added to request URLs. getErrorCode is used by ApiMonitor and by reportNetError, which sends one
 * request carrying the url, the code, the resolved ip, the device id, the DNS servers and the
 * stack trace. appendCommonParams, appendParamsTo and fillCommonParams read static state installed
 * through setAppConfig and setAliyunUuidProvider. Before setAppConfig is called, they leave URLs
 * and lists unchanged.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.DownloadFileTooLargeException;
import com.ss.android.common.util.IdMapUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ProcessUtils;
import com.ss.android.common.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

class NetErrorUtils {
    /**
     * Null until setAppConfig is called; while it is null, every parameter helper does nothing.
     */
    private static AppContext sAppConfig = null;
    /**
     * Optional; read on each call without locking.
     */
    private static com.ss.android.common.applog.GeometryUtils sAliyunUuidProvider;

    // Maps an exception to a status code; a resolved ip, if found, is written to outConnectInfo[0].
    public static int getErrorCode(Throwable e, String[] outConnectInfo) {
        // The default 1 is returned for a null exception or a Throwable that matches none of the
        // types. The SocketException subclasses are tested before SocketException, and the
        // IOException subclasses before IOException, so the most specific code wins.
        int errorCode = 1;
        if (e != null) {
            // A null array is replaced by a local one so the parsing below can write the ip
            // without checks; the caller then never sees it.
            if (outConnectInfo == null) {
                outConnectInfo = new String[1];
            }

            // The HTTP status is used directly, so 404 or 500 pass through unchanged, and
            // ApiMonitor treats values of 400 and above as server errors.
            if (e instanceof HttpResponseException) {
                errorCode = ((HttpResponseException) e).getStatusCode();
            } else if (e instanceof DownloadFileTooLargeException) {
                errorCode = 20;
            } else if (e instanceof ConnectTimeoutException) {
                errorCode = 2;
            } else if (e instanceof SocketTimeoutException) {
                errorCode = 3;
            } else if (e instanceof BindException) {
                errorCode = 7;
            } else if (e instanceof ConnectException) {
                errorCode = 8;
            } else if (e instanceof NoRouteToHostException) {
                errorCode = 9;
            } else if (e instanceof PortUnreachableException) {
                errorCode = 10;
            } else if (e instanceof SocketException) {
                errorCode = 5;
                String msg = e.getMessage();
                if (msg != null && msg.indexOf("reset by peer") >= 0) {
                    errorCode = 6;
                }
            } else if (e instanceof UnknownHostException) {
                errorCode = 11;
            } else if (e instanceof NoHttpResponseException) {
                errorCode = 18;
            } else if (e instanceof ClientProtocolException) {
                errorCode = 19;
            } else if (e instanceof IOException) {
                errorCode = 4;
            }

            String msg1;
            Matcher matcher;
            Throwable cause;
            // A second pass refines codes 2, 8 and 4 from message text; any parse failure, such as
            // a null message, leaves the first code in place.
            if (errorCode == 2) {
                try {
                    msg1 = e.getMessage();
                    if (Logger.debug()) {
                        Logger.d("AppLog", "SC_CONNECT_TIMEOUT " + msg1);
                    }

                    matcher = Pattern.compile("Connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})):(\\d+) +timed out").matcher(msg1);
                    if (matcher.matches()) {
                        if (matcher.group(3) != null) {
                            outConnectInfo[0] = matcher.group(3);
                        } else if (matcher.group(4) != null) {
                            outConnectInfo[0] = matcher.group(4);
                        }
                    }

                    if (Logger.debug()) {
                        Logger.d("AppLog", "SC_CONNECT_TIMEOUT ip " + outConnectInfo[0]);
                    }
                } catch (Exception ignored) {
                    ;
                }
            } else if (errorCode == 8) {
                try {
                    // For code 8 the details come from the cause, and only when the cause is
                    // itself a ConnectException.
                    cause = e.getCause();
                    if (cause != null && cause instanceof ConnectException) {
                        msg1 = cause.getMessage();
                        if (Logger.debug()) {
                            Logger.d("AppLog", "SC_CONNECT_EXCEPTION " + msg1);
                        }

                        matcher = Pattern.compile("failed to connect to +([\\w\\.\\-]+)?/(\\[([a-zA-Z0-9:]+)\\]|(\\d{1,3}(\\.\\d{1,3}){3,3})) \\(port \\d+\\)( +after \\d+ms)?: +\\w+ failed: (E[A-Z]+) .*").matcher(msg1);
                        String msg2 = null;
                        if (matcher.matches()) {
                            if (matcher.group(3) != null) {
                                outConnectInfo[0] = matcher.group(3);
                            } else if (matcher.group(4) != null) {
                                outConnectInfo[0] = matcher.group(4);
                            }

                            msg2 = matcher.group(7);
                            if (msg2 != null) {
                                if ("ECONNRESET".equals(msg2)) {
                                    errorCode = 12;
                                } else if ("ECONNREFUSED".equals(msg2)) {
                                    errorCode = 13;
                                } else if ("EHOSTUNREACH".equals(msg2)) {
                                    errorCode = 14;
                                } else if ("ENETUNREACH".equals(msg2)) {
                                    errorCode = 15;
                                } else if ("EADDRNOTAVAIL".equals(msg2)) {
                                    errorCode = 16;
                                } else if ("EADDRINUSE".equals(msg2)) {
                                    errorCode = 17;
                                }
                            }
                        }

                        if (Logger.debug()) {
                            Logger.d("AppLog", "SC_CONNECT_EXCEPTION ip " + outConnectInfo[0] + " " + msg2);
                        }
                    }
                } catch (Exception ignored) {
                    ;
                }
            } else if (errorCode == 4) {
                try {
                    msg1 = e.getMessage();
                    // The checks run in order, so EIO wins over the others. Because indexOf must
                    // be greater than 0, text at the very start of the message does not count, and
                    // a message with none of these keeps code 4.
                    if (msg1.indexOf(" EIO (I/O error)") > 0) {
                        errorCode = 37;
                    } else if (e instanceof FileNotFoundException) {
                        errorCode = 33;
                    } else if (msg1.indexOf(" ENOENT ") > 0 || msg1.indexOf("No such file or directory") > 0) {
                        errorCode = 33;
                    } else if (msg1.indexOf(" ENOSPC ") > 0 || msg1.indexOf("No space left on device") > 0) {
                        errorCode = 32;
                    } else if (msg1.indexOf(" EDQUOT ") > 0) {
                        errorCode = 34;
                    } else if (msg1.indexOf(" EROFS ") > 0) {
                        errorCode = 35;
                    } else if (msg1.indexOf(" EACCES ") > 0) {
                        errorCode = 36;
                    }
                } catch (Exception ignored) {
                    ;
                }
            }
        }

        return errorCode;
    }

    public static String getAliyunUuid() {
        // Returns null when no provider has been set.
        return sAliyunUuidProvider != null ? sAliyunUuidProvider.getAliyunUuid() : null;
    }

    /**
     * An empty url, or a missing config, is returned unchanged.
     */
    public static String appendCommonParams(String url, boolean addApptype) {
        AppContext appConfig = sAppConfig;
        if (!StringUtils.isEmpty(url) && appConfig != null) {
            StringBuilder sb = new StringBuilder(url);
            appendParamsTo(sb, addApptype);
            url = sb.toString();
        }

        return url;
    }

    public static void setAliyunUuidProvider(com.ss.android.common.applog.GeometryUtils provider) {
        sAliyunUuidProvider = provider;
    }

    static void setAppConfig(AppContext config) {
        sAppConfig = config;
    }

    public static void appendParamsTo(StringBuilder url, boolean addApptype) {
        if (sAppConfig != null && url != null) {
            // The separator depends on whether character code 63 already occurs in the builder.
            // The parameters are form-encoded as UTF-8.
            if (url.toString().indexOf(63) < 0) {
                url.append("?");
            } else {
                url.append("&");
            }

            ArrayList nvps = new ArrayList();
            fillCommonParams(nvps, addApptype);
            url.append(URLEncodedUtils.format(nvps, "UTF-8"));
        }

    }

    // Sends a diagnostic report about a failed request to the net debug endpoint.
    public static void reportNetError(Throwable exception, String url, String serviceName) {
        // Nothing is sent for a null exception or url, and a 304 is also ignored, though only
        // after the url has been normalized and extended.
        if (exception == null || url == null) {
            return;
        }

        HttpURLConnection conn = null;

        try {
            url = appendCommonParams(NetworkUtils.normalizeUrl(url), false);
            if (exception instanceof HttpResponseException && ((HttpResponseException) exception).getStatusCode() == 304) {
                return;
            }

            // An ip parsed from the exception message is preferred. Otherwise every resolved
            // address of the URL host is joined with commas, and a lookup failure leaves it empty.
            String[] connectInfo = new String[1];
            int errorCode = getErrorCode(exception, connectInfo);
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            String exceptionStr = writer.toString();
            String ip = connectInfo[0];
            if (ip == null) {
                ip = "";
            }

            String deviceId = AppLog.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }

            if (StringUtils.isEmpty(ip)) {
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(Uri.parse(url).getHost());
                    if (addresses != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < addresses.length; ++i) {
                            if (i > 0) {
                                sb.append(",");
                            }

                            sb.append(addresses[i].getHostAddress());
                        }

                        ip = sb.toString();
                    }
                } catch (Exception ignored) {
                    ;
                }
            }

            String dns;

            try {
                // SystemProperties is reached through reflection, and net.dns1 to net.dns4 are
                // read in order; empty values are skipped, and any failure gives an empty string.
                Method getProperty = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
                JSONArray dnsServers = new JSONArray();
                String[] properties = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

                for (int i = 0; i < properties.length; ++i) {
                    String value = (String) getProperty.invoke(null, properties[i]);
                    if (!StringUtils.isEmpty(value)) {
                        dnsServers.put(value);
                    }
                }

                dns = dnsServers.length() > 0 ? dnsServers.toString() : "";
            } catch (Throwable ignored) {
                dns = "";
            }

            // Each query value is URI-encoded, while serviceName goes into the path as given.
            String reportUrl = "https://netdebug.example/net_debug/" + serviceName + "/?url=" + Uri.encode(url)
                    + "&status=" + errorCode + "&ip=" + Uri.encode(ip) + "&device_id=" + Uri.encode(deviceId)
                    + "&dns=" + Uri.encode(dns) + "&exception=" + Uri.encode(exceptionStr);
            Logger.d("AppLog", "reportNetError " + reportUrl);
            // connect and getContentLength issue the request; the body is not read, any error is
            // only logged, and the connection is closed in finally.
            conn = (HttpURLConnection) new URL(reportUrl).openConnection();
            conn.connect();
            conn.getContentLength();
        } catch (Throwable reportError) {
            Logger.w("AppLog", "reportNetError fail " + reportError);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignored) {
                    ;
                }
            }
        }
    }

    /**
     * Adds nothing unless both the list and the config are non-null. In the push process the ids
     * come from IdMapUtils, otherwise from AppLog, and AppLog is also the fallback when loading
     * throws.
     */
    public static void fillCommonParams(List<BasicNameValuePair> nvps, boolean addAppType) {
        AppContext appConfig = sAppConfig;
        if (nvps != null && appConfig != null) {
            HashMap idMap = new HashMap();

            String nvp;
            try {
                if (ProcessUtils.isPushProcess(appConfig.getContext())) {
                    IdMapUtils.loadIdMap(appConfig.getContext(), idMap);
                    if (Logger.debug()) {
                        Logger.d("PushService", "idmap = " + StringUtils.mapToString(idMap));
                    }
                } else {
                    AppLog.fillIdMap(idMap);
                }
            } catch (Exception idError) {
                AppLog.fillIdMap(idMap);
            }

            // The ids are added only when non-empty.
            nvp = (String)idMap.get("install_id");
            if (!StringUtils.isEmpty(nvp)) {
                nvps.add(new BasicNameValuePair("iid", nvp));
            }

            nvp = (String)idMap.get("device_id");
            if (!StringUtils.isEmpty(nvp)) {
                nvps.add(new BasicNameValuePair("device_id", nvp));
            }

            Context context = appConfig.getContext();
            if (context != null) {
                nvp = NetworkUtils.getNetworkAccessType(context);
                if (!StringUtils.isEmpty(nvp)) {
                    nvps.add(new BasicNameValuePair("ac", nvp));
                }
            }

            // Unlike the ids, channel is skipped only when null, so an empty channel is still
            // sent.
            String channel = appConfig.getChannel();
            if (channel != null) {
                nvps.add(new BasicNameValuePair("channel", channel));
            }

            nvps.add(new BasicNameValuePair("aid", String.valueOf(appConfig.getAid())));
            String appName = appConfig.getAppName();
            if (appName != null) {
                nvps.add(new BasicNameValuePair("app_name", appName));
            }

            nvps.add(new BasicNameValuePair("version_code", String.valueOf(appConfig.getVersionCode())));
            nvps.add(new BasicNameValuePair("version_name", appConfig.getVersionName()));
            // The device_platform and ssmix pairs are added only when addAppType is set.
            if (addAppType) {
                nvps.add(new BasicNameValuePair("device_platform", "android"));
                nvps.add(new BasicNameValuePair("ssmix", "a"));
            }

            nvps.add(new BasicNameValuePair("device_type", Build.MODEL));
            nvps.add(new BasicNameValuePair("os_api", String.valueOf(Build.VERSION.SDK_INT)));

            try {
                String e = Build.VERSION.RELEASE;
                // The release string is cut to 10 characters; for example "12.0.0-beta-long"
                // becomes "12.0.0-bet".
                if (e != null && e.length() > 10) {
                    e = e.substring(0, 10);
                }

                nvps.add(new BasicNameValuePair("os_version", e));
            } catch (Exception ignored) {
                ;
            }

            nvp = appConfig.getUuid();
            // uuid is sent only when isZeroUuid rejects it.
            if (!isZeroUuid(nvp)) {
                nvps.add(new BasicNameValuePair("uuid", nvp));
            }

            nvp = (String)idMap.get("openudid");
            if (!StringUtils.isEmpty(nvp)) {
                nvps.add(new BasicNameValuePair("openudid", nvp));
            }

            String aliyunUuid;
            if (sAliyunUuidProvider != null) {
                aliyunUuid = sAliyunUuidProvider.getAliyunUuid();
                if (!TextUtils.isEmpty(aliyunUuid)) {
                    nvps.add(new BasicNameValuePair("aliyun_uuid", aliyunUuid));
                }
            }

            // The static field is read again here, and manifest_version_code is always appended
            // when it is set.
            if (sAppConfig != null) {
                aliyunUuid = String.valueOf(sAppConfig.getManifestVersionCode());
                nvps.add(new BasicNameValuePair("manifest_version_code", aliyunUuid));
            }

        }
    }

    // True for an empty, "unknown" or all-zero uuid.
    public static boolean isZeroUuid(String uuid) {
        // For a non-empty value other than "unknown", the loop stops at the first character that
        // is not '0'. For example, "0a0" stops at index 1 and returns false.
        boolean result = StringUtils.isEmpty(uuid) || uuid.equalsIgnoreCase("unknown");
        if (!result) {
            for(int i = 0; i < uuid.length(); ++i) {
                char c = uuid.charAt(i);
                result = c == '0';
                if (!result) {
                    break;
                }
            }
        }

        return result;
    }
}
