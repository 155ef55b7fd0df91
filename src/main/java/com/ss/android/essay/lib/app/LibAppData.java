/*
 * Extends the media app data singleton with the stored font list JSON, a new-font flag and two
 * ffmpeg version numbers. Font data and the flag are written in the batch saveToPrefs and read
 * back in loadFromPrefs. setFontData only marks settingsDirty, so its value is saved on the next
 * batch save, while the ffmpeg setters and setHasNewFont write their own key at once through
 * SharedPrefsCompat.apply. createWXAPI also registers the returned WeChat API with the app key.
 */
package com.ss.android.essay.lib.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.essay.media.MediaAppData;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class LibAppData extends MediaAppData {
    private boolean hasNewFont = false;

    private static String FONT_DATA = "font_data";
    private static String HAS_NEW_FONT = "has_new_font";
    private static String FFMPEG_VERSION = "ffmpeg_version_v4.1.0";
    private static String FFMPEG_VERSION_ONLINE = "ffmpeg_version_online";

    private int ffmpegVersion;
    private int ffmpegVersionOnline;
    private String fontData;

    protected LibAppData(AppContext param, String packageName, String appName) {
        super(param, packageName, appName);
    }

    /**
     * Returns the shared sInstance cast to LibAppData; it throws if none has been created yet, and
     * the cast fails if the instance is another MediaAppData subtype.
     */
    public static LibAppData getInstance3() {
        if (sInstance != null) {
            return (LibAppData)sInstance;
        } else {
            throw new IllegalStateException("LibAppData not init");
        }
    }

    /**
     * The ffmpeg values are not written here because their setters save them immediately.
     */
    @Override
    protected void saveToPrefs(SharedPreferences.Editor prefs) {
        super.saveToPrefs(prefs);
        prefs.putString(FONT_DATA, fontData);
        prefs.putBoolean(HAS_NEW_FONT, hasNewFont);
    }

    @Override
    protected void loadFromPrefs(SharedPreferences prefs) {
        super.loadFromPrefs(prefs);
        fontData = prefs.getString(FONT_DATA, "");
        hasNewFont = prefs.getBoolean(HAS_NEW_FONT, false);
        // On a first run, before any value is stored, the online version reads as 1 and the local
        // version as 0.
        ffmpegVersionOnline = prefs.getInt(FFMPEG_VERSION_ONLINE, 1);
        ffmpegVersion = prefs.getInt(FFMPEG_VERSION, 0);
    }

    public String getFontData() {
        return fontData;
    }

    public int getFfmpegVersionOnline() {
        return ffmpegVersionOnline;
    }

    public int getFfmpegVersion() {
        return ffmpegVersion;
    }

    public void setFontData(String param) {
        fontData = param;
        settingsDirty = true;
    }

    @Override
    public IWXAPI createWXAPI(Context param) {
        IWXAPI api = super.createWXAPI(param);
        if(api != null)
        {
            // Registering here means every caller gets an API that is already registered with the
            // app key.
            api.registerApp(getAppKey());
        }

        return api;
    }

    public void setFfmpegVersionOnline(int ffmpegVersionOnline) {
        this.ffmpegVersionOnline = ffmpegVersionOnline;
        final SharedPreferences pref = getAppSharedPrefs(context);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(FFMPEG_VERSION_ONLINE, ffmpegVersionOnline);
        SharedPrefsCompat.apply(editor);
    }

    public void setFfmpegVersion(int ffmpegVersion) {
        this.ffmpegVersion = ffmpegVersion;
        final SharedPreferences pref = getAppSharedPrefs(context);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt(FFMPEG_VERSION, ffmpegVersion);
        SharedPrefsCompat.apply(editor);
    }

    public void setHasNewFont(boolean hasNewFont) {
        // An unchanged value returns early and skips the preferences write.
        if (this.hasNewFont == hasNewFont) return;
        this.hasNewFont = hasNewFont;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean(HAS_NEW_FONT, this.hasNewFont);
        SharedPrefsCompat.apply(editor);
    }
}
