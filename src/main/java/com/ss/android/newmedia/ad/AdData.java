/*
 * Holds one ad record parsed from server JSON and decides whether it can be used. parse fills the
 * id, maps the type string to 1 (app), 2 (web) or 3 (action or sdk), and reads tracking urls
 * through parseTrackUrls and parseClickTrackUrls, which both go through parseUrlList. It then
 * reads only the fields of the matching type. isValid and shouldSkipDownload read the parsed
 * fields afterwards.
 */
package com.ss.android.newmedia.ad;

import android.content.Context;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.OpenUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdData {
    public String logExtra;
    public long adId;
    public int type;
    public String trackUrl;
    public String clickTrackUrl;
    public List<String> trackUrls;
    public List<String> clickTrackUrls;
    public String openUrl;

    // web
    public String webTitle;
    public String webUrl;
    public int orientation = 0;

    // app
    public String appPackage;
    public String downloadUrl;
    public String appName;
    public boolean hideIfExists;
    public boolean wifiOnly;
    public String version;
    public String buttonText;
    public String alertText;

    // Accepts a single url string or a JSON array of urls; fullUrl[0] receives the raw value.
    public static List<String> parseUrlList(Object object, String[] fullUrl) {
        // Cleared first because parse reuses one slot for both track lists, so a failed parse must
        // not leave the previous raw value behind.
        if (fullUrl != null && fullUrl.length > 0) {
            fullUrl[0] = null;
        }
        if (object == null) {
            return null;
        }
        try {
            // A single string is kept as is, even when empty.
            if (object instanceof String) {
                List<String> urlList = new ArrayList<String>();
                String url = (String) object;
                urlList.add(url);
                if (fullUrl != null && fullUrl.length > 0) {
                    fullUrl[0] = url;
                }
                return urlList;
            } else if (object instanceof JSONArray) {
                JSONArray urlArray = (JSONArray) object;
                int count = urlArray.length();
                if (count == 0) {
                    return null;
                }
                List<String> urlList = null;
                for (int i = 0; i < count; ++i) {
                    String s = urlArray.getString(i);
                    if (!StringUtils.isEmpty(s)) {
                        if (urlList == null) {
                            urlList = new ArrayList<String>();
                        }
                        urlList.add(s);
                    }
                }
                if (urlList != null && !urlList.isEmpty()) {
                    if (fullUrl != null && fullUrl.length > 0) {
                        fullUrl[0] = urlArray.toString();
                    }
                    return urlList;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public static List<String> parseTrackUrls(JSONObject json, String[] fullUrl) {
        if (json == null) {
            return null;
        }
        // The list key wins; the singular key is read only when the list key is absent.
        Object urls = json.opt("track_url_list");
        if (urls == null) {
            urls = json.opt("track_url");
        }
        return parseUrlList(urls, fullUrl);
    }

    public static List<String> parseClickTrackUrls(JSONObject json, String[] fullUrl) {
        if (json == null) {
            return null;
        }
        Object urls = json.opt("click_track_url_list");
        if (urls == null) {
            urls = json.opt("click_track_url");
        }
        return parseUrlList(urls, fullUrl);
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }

        // Falls back to ad_id when "id" is missing or JSON null.
        if (json.isNull("id")) {
            adId = json.optLong("ad_id");
        } else {
            adId = json.optLong("id");
        }
        // An unknown or missing type leaves type unchanged (0 on a fresh object), which makes
        // isValid return false.
        String s = json.optString("type");
        if ("app".equals(s)) {
            type = 1;
        } else if ("web".equals(s)) {
            type = 2;
        } else if ("action".equals(s)) {
            type = 3;
        } else if ("sdk".equals(s)) {
            type = 3;
        }
        // One-slot array shared by both calls; each call resets it, so trackUrl and clickTrackUrl
        // each get their own raw value.
        String[] fullUrl = new String[1];
        trackUrls = parseTrackUrls(json, fullUrl);
        trackUrl = fullUrl[0];
        clickTrackUrls = parseClickTrackUrls(json, fullUrl);
        clickTrackUrl = fullUrl[0];
        openUrl = OpenUrlUtils.normalize(json.optString("open_url"));
        if (type == 2) {
            webTitle = json.optString("web_title");
            webUrl = json.optString("web_url");
            orientation = json.optInt("orientation", 0);
        } else if (type == 1) {
            appPackage = json.optString("package");
            downloadUrl = json.optString("download_url");
            alertText = json.optString("alert_text");
            appName = json.optString("app_name");
            hideIfExists = com.ss.android.common.ResponseUtils.optBoolean(json, "hide_if_exists", false);
            wifiOnly = com.ss.android.common.ResponseUtils.optBoolean(json, "wifi_only", false);
            version = json.optString("version");
            buttonText = json.optString("button_text");
        } else if (type == 3) {
        }
        logExtra = json.optString("log_extra");
    }
    
    /**
     * Needs a positive id and a known type: id 5 with type 2 is valid, id 0 or type 0 is not.
     */
    public boolean isValid() {
        return (adId > 0 
                && (type == 1 
                || type == 2
                || type == 3 
                || type == 3));
    }
    
    /**
     * Only app ads can be skipped. Example: wifiOnly, not installed, on mobile data gives true;
     * installed with only wifiOnly set gives false; hideIfExists and installed gives true.
     */
    public boolean shouldSkipDownload(Context context) {
        boolean skip = false;
        if (type == 1) {
            if (hideIfExists || wifiOnly) {
                // The install check receives both the package name and the open url.
                boolean isExist = UrlUtils.isInstalled(context, appPackage, openUrl);
                if ((hideIfExists && isExist) || (wifiOnly && !isExist && !NetworkUtils.isWifi(context))) {
                    skip = true;
                }
            }
        }
        return skip;
    }
}
