/*
 * Loads the music list in two steps: cached JSON is parsed and posted to the handler as message 10
 * so it can show at once, then the online list is fetched. A fresh list that differs from the
 * cache is saved and returned as the items; an identical list returns only the cursor. mergeItems
 * replaces the current list instead of appending.
 */
package com.ss.android.essay.media.music;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.media.MediaAppData;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ListManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListLoader extends ListManager<MusicItem> {

    public MusicListLoader(Context context) {
        super(context);
        mCursor = "music";
    }

    @Override
    protected boolean loadItems(boolean pullToUp, String cursor, int count,
            LoadResult<MusicItem> loadResult) throws JSONException, IOException {
        boolean loadSuccess = true;
        List<MusicItem> musicList = null;

        // check, if have cache
        MediaAppData appData = MediaAppData.getInstance2();
        String musicListData = appData.getOnlineMusicData();
        // Malformed cached JSON throws here, before the network request is made.
        if (!StringUtils.isEmpty(musicListData)) {
            JSONArray dataJson = new JSONArray(musicListData);
            musicList = parseMusicList(dataJson);
            if (musicList != null && !musicList.isEmpty()) {
                LoadResult<MusicItem> cacheResult = new LoadResult<MusicItem>(loadResult.requestId);
                cacheResult.items = musicList;
                cacheResult.cursor = this.mCursor;
                Message msg = mHandler.obtainMessage(10);
                msg.obj = cacheResult;
                msg.arg1 = cacheResult.requestId;
                msg.sendToTarget();
            } 
        }
        
        // get online list
        String musicListDataString = NetworkUtils.executeGet(51200, "");
        JSONObject json = new JSONObject(musicListDataString);
        // Any message other than "success" reports error code 17 and a failed load.
        if (!"success".equals(json.getString("message"))) {
            loadResult.errorCode = 17;
            loadSuccess = false;
        } else {
            JSONObject dataJson = json.getJSONObject("data");
            JSONArray tracks = dataJson.getJSONArray("");
            String newTrackString = tracks.toString();
            String cacheTrackString = appData.getOnlineMusicData();
            // When nothing changed, no items are set, so the list already posted from the cache
            // stays on screen.
            if (newTrackString.equals(cacheTrackString)) {
                loadResult.cursor = mCursor;
            } else {
                appData.setOnlineMusicData(newTrackString);
                musicList = parseMusicList(tracks);
                loadResult.items = musicList;
            }
        }

        return loadSuccess;
    }

    /**
     * Returns null rather than an empty list for an empty array. Missing image objects throw,
     * while the opt calls fall back to defaults.
     */
    private List<MusicItem> parseMusicList(JSONArray tracks)
            throws JSONException {
        List<MusicItem> localMusicList = null;
        if (tracks.length() != 0) {
            localMusicList = new ArrayList<MusicItem>(tracks.length());
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                MusicItem item = new MusicItem();
                item.musicId = track.optInt("");
                item.name = track.optString("name");
                item.url = track.optString("url");
                item.middleImage = ImageInfo.fromJson(track.getJSONObject("middle_image"), false);
                item.largeImage = ImageInfo.fromJson(track.getJSONObject("large_image"), false);
                item.size = track.optLong("size");
                localMusicList.add(item);
            }
        }
        return localMusicList;
    }
    
    /**
     * Each load returns the whole list, so the new items replace the current ones.
     */
    @Override
    protected List<MusicItem> mergeItems(List<MusicItem> listCurrent,
            List<MusicItem> itemsNew) {
        return itemsNew;
    }
}
