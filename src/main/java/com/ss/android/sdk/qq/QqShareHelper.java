/*
 * Builds one ACTION_SEND intent aimed at a single package. The title goes in as the subject, a
 * text joins title, description, link and summary, and the local image is added as a stream when
 * the file exists. shareToQq always targets QQ, while shareToQzone picks the zone app if present.
 * Returns false when no activity takes the intent.
 */
package com.ss.android.sdk.qq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ss.android.common.util.StringUtils;

import java.io.File;

/**
 * Shares a link to QQ or QQ Zone through the QQ app's own share screen. No QQ library is bundled,
 * so the link goes over the system share intent, addressed to the QQ app.
 */
public class QqShareHelper {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    /**
     * Installed means the package manager knows the package; a missing package throws
     * NameNotFoundException, read as false.
     */
    private static boolean isInstalled(Context context, String pkg) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Follows the app name in the line that names where a share came from.
     */
    public static String getSourceSuffix() {
        // Starts with a space so it can be appended straight after the app name.
        return " Android";
    }

    public static boolean shareToQq(Activity activity, String targetUrl, String title, String desc,
                                    String imageUrl, String localImage, String appName, String summary) {
        return share(activity, QQ_PACKAGE, targetUrl, title, desc, localImage, summary);
    }

    /**
     * Goes to the QQ Zone app when it is installed, otherwise to QQ, which can post to the zone.
     */
    public static boolean shareToQzone(Activity activity, String targetUrl, String title, String desc,
                                       String imageUrl, String localImage, String appName, String summary) {
        // The QQ Zone app's presence is checked here and QQ's is not, so a missing QQ shows up as
        // false from share.
        String pkg = isInstalled(activity, QZONE_PACKAGE) ? QZONE_PACKAGE : QQ_PACKAGE;
        return share(activity, pkg, targetUrl, title, desc, localImage, summary);
    }

    private static boolean share(Activity activity, String pkg, String targetUrl, String title, String desc,
                                 String localImage, String summary) {
        // Parts are joined by "\n" only between non-empty ones; e.g. title "T", no description and
        // link "u" give "T\nu".
        StringBuilder text = new StringBuilder();
        if (!StringUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!StringUtils.isEmpty(desc)) {
            text.append(text.length() > 0 ? "\n" : "").append(desc);
        }
        if (!StringUtils.isEmpty(targetUrl)) {
            text.append(text.length() > 0 ? "\n" : "").append(targetUrl);
        }
        if (!StringUtils.isEmpty(summary)) {
            text.append(text.length() > 0 ? "\n" : "").append(summary);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to that app, so no other app can take the share.
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // A path that is not an existing file falls back to plain text.
        if (!StringUtils.isEmpty(localImage) && new File(localImage).isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localImage)));
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
