/*
 * Downloads font files and keeps the list of fonts available on the device, as a lazily created
 * singleton. reloadFonts rebuilds that list from the font JSON stored in LibAppData, starting with
 * a default font of id -1 and keeping only fonts the base downloader reports as downloaded. Start,
 * progress and finish events are sent as local broadcasts with the font id. A successful finish
 * calls reloadFonts so the new font enters the list. Items given to the base downloader must be
 * FontInfo.
 */
package com.ss.android.essay.lib.font;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essaybase.lib.R;
import com.ss.android.essay.lib.app.LibAppData;
import com.ss.android.newmedia.downloads.BaseDownloader;
import com.ss.android.newmedia.downloads.DownloadPiece;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FontDownloader extends BaseDownloader {
    protected static FontDownloader instance;
    protected Context appContext;
    private boolean initialized;

    /**
     * Holds the default font followed by the downloaded fonts.
     */
    private List<FontInfo> fonts = new ArrayList<FontInfo>();

    protected FontDownloader(Context context, String sdCacheDir, String cacheDir) {
        super(sdCacheDir, cacheDir);
        appContext = context.getApplicationContext();

        // reloadFonts calls LibAppData.getInstance3, so LibAppData must exist first; otherwise the
        // constructor throws, and getInstance catches it and returns null.
        reloadFonts();
    }

    public static FontDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (FontDownloader.class) {
                if (instance == null) {
                    String sd_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/font/";
                    String cacheDir = context.getCacheDir().getAbsolutePath() + "/font/";
                    // A failed construction leaves instance null, so this call returns null and a
                    // later call tries again.
                    try {
                        instance = new FontDownloader(context, sd_path, cacheDir);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    private void sendProgressBroadcast(int fontId, int progress) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(appContext);
        Intent i = new Intent("com.ss.android.lib.font");
        i.putExtra("font_id", fontId);
        i.putExtra("font_download_progress", progress);
        mgr.sendBroadcast(i);
    }

    @Override
    protected String getDownloadUrl(Object data) {
        return getFontUrl((FontInfo)data);
    }

    public void reloadFonts() {
        LibAppData appData = LibAppData.getInstance3();
        String fontData = appData.getFontData();

        FontInfo defaultFont = new FontInfo(-1);
        defaultFont.name = appContext.getString(R.string.default_font_name);
        defaultFont.alias = appContext.getString(R.string.default_font_alias);

        // With no stored data, the current list is kept and only the default font is added if the
        // list is empty.
        if (StringUtils.isEmpty(fontData)) {
            if (fonts.isEmpty()) {
                fonts.add(defaultFont);
            }
            initialized = true;
            return;
        }

        try {
            JSONArray json = new JSONArray(fontData);
            List<FontInfo> newFonts = FontListLoader.parseFontList(json);

            // The list is cleared only after the JSON parses, so a parse failure leaves the
            // previous list in place.
            fonts.clear();
            fonts.add(defaultFont);
            for (FontInfo info : newFonts) {
                if (isDownloaded(info)) {
                    fonts.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //invalid json data
            fontData = "";
            appData.setFontData(fontData);
        } finally {
            initialized = true;
        }
    }

    @Override
    protected void onDownloadStarted(DownloadPiece task) {
        super.onDownloadStarted(task);
        sendProgressBroadcast(((FontInfo) task.item).fontId, 0);
    }

    @Override
    protected void onDownloadProgress(DownloadPiece task, int progress) {
        super.onDownloadProgress(task, progress);
        sendProgressBroadcast(((FontInfo) task.item).fontId, progress);
    }

    @Override
    protected void onDownloadFinished(DownloadPiece task, boolean success) {
        super.onDownloadFinished(task, success);
        // Listeners get 100 on success and -1 on failure, which sets a failure apart from any
        // progress value.
        sendProgressBroadcast(((FontInfo) task.item).fontId, success ? 100 : -1);

        if (success) {
            reloadFonts();
        }
    }

    @Override
    protected Object toId(Object data) {
        // The base downloader gets the boxed font id, and toKey gives "font_" plus the id, e.g. id
        // 7 becomes "font_7".
        return getFontId((FontInfo)data);
    }

    @Override
    protected String toKey(Object data) {
        return fontKey((FontInfo)data);
    }

    protected String fontKey(int fontId) {
        return "font_" + fontId;
    }

    protected String fontKey(FontInfo info) {
        return fontKey(info.fontId);
    }

    protected String getFontUrl(FontInfo info) {
        return info.fontUrl;
    }

    protected Integer getFontId(FontInfo info) {
        return info.fontId;
    }
}
