/*
 * Singleton downloader for music tracks built on BaseDownloader, keyed by track URL and identified
 * by musicId. It mirrors start, progress and finish events as local broadcasts carrying the track
 * id and a progress value. Tracks with a negative musicId resolve to files under the app's private
 * directory instead of the base download path.
 */
package com.ss.android.essay.media.music;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.media.R;
import com.ss.android.newmedia.downloads.BaseDownloader;
import com.ss.android.newmedia.downloads.DownloadListener;
import com.ss.android.newmedia.downloads.DownloadPiece;

public class BgmDownloader extends BaseDownloader {
    private static BgmDownloader instance;
    
    private Context appContext;
    
    protected BgmDownloader(Context context, String downloadPath) {
        super(downloadPath);
        appContext = context.getApplicationContext();
    }
    
    /**
     * Double-checked creation; if the constructor throws, the exception is printed and null is
     * returned, and the next call tries again.
     */
    public static BgmDownloader getInstance(Context ctx) {
        if (instance == null) {
            synchronized(BgmDownloader.class) {
                if (instance == null) {
                    String downloadPath =  ctx.getDir("", Context.MODE_PRIVATE).getAbsolutePath();
                    try {
                        instance = new BgmDownloader(ctx, downloadPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Progress values sent are 0 on start, the reported progress while running, 100 on success and
     * -1 on failure.
     */
    private void sendProgressBroadcast(int id, int value) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(appContext);
        Intent intent = new Intent("com.ss.android.lib.bgm");
        intent.putExtra("bgm_id", id);
        intent.putExtra("bgm_download_progress", value);
        mgr.sendBroadcast(intent);
    }
    
    public static void copyAssets(Context ctx) {
        BgmAssetCopier copier = new BgmAssetCopier(true, ctx);
        copier.start();
    }
    
    @Override
    protected String toKey(Object item) {
        MusicItem obj = (MusicItem) item;
        return getUrl(obj);
    }

    @Override
    protected Object toId(Object item) {
        MusicItem obj = (MusicItem) item;
        return getId(obj);
    }

    @Override
    public String toLocalPath(Object item) {
        return getLocalPath((MusicItem) item);
    }

    /**
     * A negative musicId joins the private directory with the track's localPath; other tracks use
     * BaseDownloader's path for the item.
     */
    public String getLocalPath(MusicItem track) {
        if (track == null) {
            return null;
        }
        if (track.musicId < 0) {
            String downloadPath = appContext.getDir("", Context.MODE_PRIVATE).getAbsolutePath();
            return downloadPath + "/" + track.localPath;
        }
        return super.toLocalPath(track);
    }
    
    protected String getUrl(MusicItem track) {
        return track.url;
    }
    
    protected Integer getId(MusicItem track) {
        return track.musicId;
    }
    
    @Override
    protected String getFileName(Object item) {
        MusicItem track = (MusicItem) item;
        return extractFileName(track);
    }

    /**
     * The result keeps the leading slash: a URL ending in "/a/b.mp3" gives "/b.mp3".
     */
    protected String extractFileName(MusicItem track) {
        int index = track.url.lastIndexOf("/");
        return track.url.substring(index);
    }
    
    /**
     * The offline toast appears only for a track neither downloaded nor in progress, and the
     * download is handed to the base class in every case.
     */
    public void downloadItem(MusicItem obj, DownloadListener<Integer> listener, boolean ignoreCache) {
        if (!isDownloaded(obj) && !isDownloading(obj)) {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                ViewUtils.showToast(appContext, R.string.network_unavailable);
            }
        }
        super.download(obj, listener, ignoreCache);
    }

    @Override
    public void download(Object item, DownloadListener listener, boolean ignoreCache) {
        downloadItem((MusicItem) item, listener, ignoreCache);
    }

    @Override
    protected void onDownloadStarted(DownloadPiece piece) {
        super.onDownloadStarted(piece);
        sendProgressBroadcast(((MusicItem) piece.item).musicId, 0);
    }

    @Override
    protected void onDownloadProgress(DownloadPiece piece, int progress) {
        super.onDownloadProgress(piece, progress);
        sendProgressBroadcast(((MusicItem) piece.item).musicId, progress);
    }

    @Override
    protected void onDownloadFinished(DownloadPiece piece, boolean success) {
        super.onDownloadFinished(piece, success);
        sendProgressBroadcast(((MusicItem) piece.item).musicId, success ? 100 : -1);
    }
}
