/*
 * Rewrites local links into the app's current scheme and recognises that scheme. normalize is the
 * entry point for raw urls, and convertLocalUrl swaps the prefix. isSelfScheme accepts the two
 * local prefixes as well as the current scheme, so links written either way match.
 */
package com.ss.android.newmedia.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.TokenHolder;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * Open URLs of ads and pushes. "sslocal://" (and "localsdk://") links are local links of the app;
 * they are opened under the app's own scheme: "snssdk" followed by the app token once one is set,
 * else "sslocal", the scheme the manifest gives AdsAppActivity.
 */
public class OpenUrlUtils {

    private static String getSelfScheme() {
        String token = TokenHolder.getToken();
        // Read on every call, so results change once a token is set; for example token "x" gives
        // "snssdkx".
        return token == null ? "sslocal" : "snssdk" + token;
    }

    /**
     * Trims the URL and turns a local link into one of the app's own scheme; null becomes "".
     */
    public static String normalize(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        return url.startsWith("sslocal://") || url.startsWith("localsdk://") ? convertLocalUrl(url) : url;
    }

    public static String convertLocalUrl(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("sslocal")) {
            // Only the scheme word is replaced; the "://" and everything after it are kept.
            return getSelfScheme() + url.substring("sslocal".length());
        }
        if (url.startsWith("localsdk")) {
            return getSelfScheme() + url.substring("localsdk".length());
        }
        return url;
    }

    public static boolean isSelfScheme(String scheme) {
        return scheme != null && ("sslocal".equals(scheme) || "localsdk".equals(scheme)
                || scheme.equals(getSelfScheme()));
    }

    /**
     * For "sslocal://webview?url=...&title=...": the app's browser on that url, or null without
     * one.
     */
    public static Intent buildWebViewIntent(Context context, Uri uri) {
        // uri must not be null; the query value comes back already decoded.
        String url = uri.getQueryParameter("url");
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        String title = uri.getQueryParameter("title");
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        return intent;
    }
}
