/*
 * Describes one video rendition as an ImageInfo marked as video, with up to three playback URLs.
 * extractVideoInfo reads the size, the uri and the url_list text from a JSON object. It then
 * passes that text to extractUrlList, which turns it into the URL list.
 */
package com.ss.android.essay.base.feed.data;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.utility.KeyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends ImageInfo {
    public List<String> mUrlList;

    public VideoInfo(String uri, int width, int height, final String urlListJson, final List<String> urlList) {
        super(uri, urlListJson, width, height);
        mUrlList = urlList;
        mIsVideo = true;
        // Every instance gets the same extra key, derived from one fixed string.
        mExtraKey = KeyUtils.toCacheKey("default_failed_video_cache");
    }

    public static List<String> extractUrlList(String urlListJson) {
        List<String> urlList = new ArrayList<String>();
        if (!StringUtils.isEmpty(urlListJson)) {

            try {
                final JSONArray jsonArray = new JSONArray(urlListJson);
                final int count = jsonArray.length();
                // At most the first three entries are read: with 5 entries size is 3, and with 2
                // entries it is 2. Empty URLs are skipped, so the list can be shorter.
                final int max = 3;
                final int size = count > max ? max : count;
                for (int l = 0; l < size; ++l) {
                    final JSONObject jurl = jsonArray.getJSONObject(l);
                    final String url = jurl.getString("url");
                    if (!StringUtils.isEmpty(url)) {
                        urlList.add(url);
                    }

                }
            } catch (JSONException e) {
                Logger.v("VideoInfo", "extract url_list exception: " + e);
            }
        }
        return urlList;
    }

    public static VideoInfo extractVideoInfo(final JSONObject jobj) {
        if (jobj == null) {
            return null;
        }

        final int width = jobj.optInt("width");
        final int height = jobj.optInt("height");
        final String uri = jobj.optString("uri");
        final String urlListJsonStr = jobj.optString("url_list");

        List<String> urlList = extractUrlList(urlListJsonStr);
        return new VideoInfo(uri, width, height, urlListJsonStr, urlList);
    }

}
