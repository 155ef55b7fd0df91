/*
 * Describes a server image and derives its cache key through KeyUtils when constructed. Instances
 * come from the constructors or from fromJson, which keeps the url list as raw JSON text.
 * extractImageUrlList later turns that text back into ImageUrlItems. isValid and
 * isFixedDisplaySize decide, from the uri and size alone, whether the image is usable and how it
 * is laid out.
 */
package com.ss.android.newmedia.data;

import com.ss.android.common.util.StringUtils;
import com.ss.android.utility.KeyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One image as the server describes it: its uri, the JSON text of its url_list ([{"url": ...}]),
 * and its size. mKey is the cache key derived from the uri.
 */
public class ImageInfo {
    public String mUri;
    public String mUrlList;
    public String mKey;
    public int mWidth;
    public int mHeight;
    public boolean mIsGif = false;
    public boolean mIsVideo = false;
    // key of a second cache entry, used by videos for their fallback file
    protected String mExtraKey;

    public ImageInfo(String uri, String urlList) {
        this(uri, urlList, 0, 0);
    }

    public ImageInfo(String uri, String urlList, int width, int height) {
        mUri = uri;
        mUrlList = urlList;
        mWidth = width;
        mHeight = height;
        // An empty or null uri leaves mKey null, so such an image has no cache key.
        mKey = StringUtils.isEmpty(uri) ? null : KeyUtils.toCacheKey(uri);
    }

    /**
     * Reads "uri", "url_list", "width" and "height"; a null object gives null.
     */
    public static ImageInfo fromJson(JSONObject json, boolean wantThumbURLMaker) {
        if (json == null) {
            return null;
        }
        // A missing "uri" yields "" rather than null, which makes the result invalid by isValid.
        String uri = json.optString("uri");
        JSONArray urlList = json.optJSONArray("url_list");
        // Missing sizes default to 0, so isFixedDisplaySize is false for them.
        return new ImageInfo(uri, urlList != null ? urlList.toString() : null, json.optInt("width"),
                json.optInt("height"));
    }

    /**
     * Parses the url_list text into its urls, each prefixed with prefix. Entries without a url are
     * skipped; empty or malformed text gives an empty list.
     */
    public static List<ImageUrlItem> extractImageUrlList(String prefix, String urlListJson) {
        List<ImageUrlItem> list = new ArrayList<ImageUrlItem>();
        // Null text also takes this path and returns the empty list.
        if (StringUtils.isEmpty(urlListJson)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(urlListJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String url = item != null ? item.optString("url") : null;
                if (!StringUtils.isEmpty(url)) {
                    // Example: prefix "p/" with [{"url":"a.jpg"},{"w":1}] gives one item,
                    // "p/a.jpg"; a null prefix keeps the url as it is.
                    list.add(new ImageUrlItem(prefix != null ? prefix + url : url));
                }
            }
        } catch (Exception e) {
            // malformed text: no urls
        }
        return list;
    }

    public boolean isValid() {
        return !StringUtils.isEmpty(mUri);
    }

    public String getExtraKey() {
        return mExtraKey;
    }

    /**
     * True when the size is known, so the image is shown at that size.
     */
    public boolean isFixedDisplaySize() {
        // Both must be positive; for example 300 by 0 counts as unknown.
        return mWidth > 0 && mHeight > 0;
    }
}
