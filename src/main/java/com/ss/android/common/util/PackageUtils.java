/*
 * Asks the PackageManager about installed packages and apk files, starts apps or a download page,
 * and adds or finds home screen shortcuts. Launching goes through getLaunchIntent, and
 * openOrDownloadApp falls back to the download url when the app is missing or will not start.
 * Shortcuts take one of two paths by system version: from Android O a ShortcutManager pin request
 * whose id is the name, and before that the launcher's install broadcast and favorites table.
 * hasShortcut looks the name up on the same path addShortcut used.
 */
package com.ss.android.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * Installed apps, launching them, and home screen shortcuts.
 */
public class PackageUtils {
    /**
     * Content authorities of launchers whose favorites table hasShortcut reads on older systems,
     * tried in this order.
     */
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings", "com.android.launcher2.settings", "com.android.launcher3.settings"};

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // An unknown package throws NameNotFoundException, which reads as not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones
        // startActivity can reach with this intent.
        List<?> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return handlers != null && !handlers.isEmpty();
    }

    /**
     * The intent that opens the package's launcher activity, or null when it has none.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Opens the installed app; returns false when it cannot be started.
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent == null) {
            return false;
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise the system throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.w("PackageUtils", "launch failed: " + e);
            return false;
        }
    }

    /**
     * Opens the app when it is installed, otherwise the download url in a browser.
     */
    public static void openOrDownloadApp(Activity activity, String packageName, String downloadUrl) {
        if (activity == null) {
            return;
        }
        // A launch that fails, such as for an app without a launcher activity, also falls through
        // to the download url.
        if (isAppInstalled(activity, packageName) && launchApp(activity, packageName)) {
            return;
        }
        if (!StringUtils.isEmpty(downloadUrl)) {
            try {
                // An empty url does nothing. If no app on the device can open the url, the failure
                // is logged.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            } catch (Exception e) {
                Logger.w("PackageUtils", "no browser for " + downloadUrl + ": " + e);
            }
        }
    }

    /**
     * Opens the system's details screen for the package.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the apk file holds the given package.
     */
    public static boolean isApkOfPackage(Context context, String apkPath, String packageName) {
        if (StringUtils.isEmpty(apkPath) || StringUtils.isEmpty(packageName)) {
            return false;
        }
        // getPackageArchiveInfo returns null for a file it cannot parse, which gives false.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && packageName.equals(info.packageName);
    }

    /**
     * A home screen shortcut named name that starts intent, with the app's icon.
     */
    public static void addShortcut(Context context, Intent intent, String name) {
        addShortcut(context, intent, name, null);
    }

    /**
     * A home screen shortcut named name that starts intent, with icon (the app's icon when null).
     */
    public static void addShortcut(Context context, Intent intent, String name, Bitmap icon) {
        if (context == null || intent == null || StringUtils.isEmpty(name)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            // ShortcutInfo requires an intent with an action, so an intent without one gets
            // ACTION_VIEW.
            if (intent.getAction() == null) {
                intent.setAction(Intent.ACTION_VIEW);
            }
            Icon shortcutIcon = icon != null ? Icon.createWithBitmap(icon)
                    : Icon.createWithResource(context, context.getApplicationInfo().icon);
            // The name serves as both shortcut id and label. hasShortcut finds the shortcut again
            // by this id, and a later request with the same name refers to the same shortcut.
            ShortcutInfo info = new ShortcutInfo.Builder(context, name).setShortLabel(name).setIcon(shortcutIcon)
                    .setIntent(intent).build();
            // requestPinShortcut only asks the launcher, which may show the user a confirmation;
            // nothing here learns whether the shortcut was added.
            manager.requestPinShortcut(info, null);
            return;
        }
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // The "duplicate" extra set to false asks the launcher not to add a second shortcut with
        // the same name.
        add.putExtra("duplicate", false);
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        if (icon != null) {
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        } else {
            // Without a bitmap, the app's icon is passed as a resource reference for the launcher
            // to load itself.
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        }
        context.sendBroadcast(add);
    }

    /**
     * True when the home screen holds a shortcut named name: the app's own pinned shortcuts, or
     * on older systems the launcher's list of favorites where it may be read.
     */
    public static boolean hasShortcut(Context context, String name) {
        if (context == null || StringUtils.isEmpty(name)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager == null) {
                return false;
            }
            // Only shortcuts this app pinned are listed, so a matching id is one that addShortcut
            // made.
            for (ShortcutInfo info : manager.getPinnedShortcuts()) {
                if (name.equals(info.getId())) {
                    return true;
                }
            }
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                // The favorites are queried by exact title. A launcher without this provider, or
                // one that denies read access, throws or returns null, and the loop moves on to
                // the next authority.
                cursor = resolver.query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[]{"title"}, "title=?", new String[]{name}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
