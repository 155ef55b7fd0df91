/*
 * Loads the font catalogue as a ListManager of FontInfo. A non-refresh load serves the JSON cached
 * in LibAppData when present, and onLoadResult then starts a refresh that fetches the font
 * service. When the fetched list differs from the cache, it is saved through handler message 14.
 * With forceNotify set, message 13 raises the new-font flag if the list holds an id the cache
 * lacked. After a successful refresh FontDownloader rebuilds its font list, and on a first load
 * fonts marked required are downloaded over Wi-Fi.
 */
package com.ss.android.essay.lib.font;

import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.lib.app.LibAppData;
import com.ss.android.sdk.app.ListManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class FontListLoader extends ListManager<FontInfo> {
    public boolean forceNotify;

    protected FontListLoader() {
        super(null);
    }

    /**
     * An entry that is not an object or lacks an integer "id" throws JSONException and aborts the
     * whole list.
     */
    public static List<FontInfo> parseFontList(JSONArray json) throws JSONException {
        List<FontInfo> fonts = new ArrayList<FontInfo>();
        FontInfo fontInfo;
        JSONObject data;

        int len = json.length();
        for(int i=0; i<len; i++){
            data = json.getJSONObject(i);
            fontInfo = new FontInfo(data.getInt("id"));
            fontInfo.parseFromJson(data);
            fonts.add(fontInfo);
        }

        return fonts;
    }

    @Override
    protected List<FontInfo> mergeItems(List<FontInfo> oldItems, List<FontInfo> newItems) {
        // If either list is missing or empty, the new items are returned unchanged.
        if(oldItems == null || newItems == null || newItems.isEmpty() || oldItems.isEmpty()) {
            return newItems;
        }

        //only get items which do not appear in old items

        List<FontInfo> items = new ArrayList<FontInfo>();
        // Only new fonts whose ids are absent from the old list are kept; e.g. old ids {1,2} and
        // new ids {2,3} give just font 3.
        Set<Integer> ids = new HashSet<Integer>();
        for(FontInfo info: oldItems) {
            ids.add(info.fontId);
        }

        for(FontInfo info: newItems) {
            if(!ids.contains(info.fontId)) {
                items.add(info);
            }
        }

        return items;
    }

    protected void downloadRequiredFonts() {
        // Required fonts are skipped entirely off Wi-Fi, and this runs again only on a later first
        // load.
        if (!NetworkUtils.isWifi(mContext)) {
            return;
        }
        for(FontInfo item: mItems) {
            if (item.required) {
                FontDownloader.getInstance(mContext).download(item, null, false);
            }
        }
    }

    @Override
    protected void onLoadResult(int what, boolean success, LoadResult<FontInfo> result) {
        super.onLoadResult(what, success, result);
        // A false mRefresh means the load just finished was the cache load, so a network refresh
        // starts at once; downloaded fonts are rebuilt only after a successful refresh.
        if(!mRefresh) {
            refresh();
            return;
        }

        //refresh finished, rebuild the downloaded font list
        if (success) {
            FontDownloader.getInstance(mContext).reloadFonts();
        }
    }

    @Override
    protected void notifyListeners(boolean firstLoad, int resultCount) {
        super.notifyListeners(firstLoad, resultCount);
        if (firstLoad) {
            downloadRequiredFonts();
        }
    }

    @Override
    protected boolean loadItems(boolean refresh, String url, int what, LoadResult result) throws JSONException, IOException {
        boolean success;
        LibAppData appData = LibAppData.getInstance3();

        // The cache path returns true without any network call; cached JSON that fails to parse
        // throws out of this method.
        if(!refresh) {
            String data = appData.getFontData();
            if(!StringUtils.isEmpty(data)) {
                JSONArray json = new JSONArray(data);
                result.items = parseFontList(json);
                return true;
            }
        }

        // Each failure below sets an error code on result and returns false, leaving the cached
        // font data unchanged.
        if(!NetworkUtils.isNetworkAvailable(mContext)) {
            result.errorCode = 15;
            success = false;
        } else {
            // Caps the response at 204800 bytes.
            int maxLen=1024 * 200; //response<200K
            String content = NetworkUtils.executeGet(maxLen, "https://api.example/neihan/service/fonts/");
            if(StringUtils.isEmpty(content)) {
                result.errorCode = 17;
                success = false;
            } else {
                JSONObject root = new JSONObject(content);
                if (!com.ss.android.common.ResponseUtils.isSuccess(root)) {
                    result.errorCode = 16;
                    success = false;
                } else {
                    JSONObject jsonData = root.optJSONObject("data");
                    if (jsonData == null) {
                        result.errorCode = 17;
                        success = false;
                    } else {
                        JSONArray json = jsonData.optJSONArray("fonts");
                        if (json == null) {
                            result.errorCode = 17;
                            success = false;
                        } else {
                            String oldData = appData.getFontData();
                            String newData = json.toString();

                            // Both sides are array toString output, since the cache is filled from
                            // newData via message 14.
                            if (newData.equals(oldData)) {
                                //list not changed
                                result.cursor = mCursor;
                                success = true;
                            } else {
                                // The new JSON is stored by handleMsg when the handler processes
                                // this message, not in this method.
                                Message message = mHandler.obtainMessage(14);
                                message.obj = newData;
                                message.sendToTarget();

                                result.items = parseFontList(json);

                                if (forceNotify) {
                                    //notify if fonts has been changed
                                    boolean shouldNotify = StringUtils.isEmpty(oldData);
                                    if (!shouldNotify) {
                                        try {
                                            JSONArray jsonArray = new JSONArray(oldData);
                                            // Old ids {1,2} with a fetched font 3 notify; a
                                            // fetched list of only {1} does not.
                                            Map<Integer, Object> idMap = new HashMap<Integer, Object>(jsonArray.length());
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                int id = jsonArray.optJSONObject(i).getInt("id");
                                                idMap.put(id, null);
                                            }
                                            for(Object info: result.items) {
                                                if (!idMap.containsKey(((FontInfo) info).fontId)) {
                                                    shouldNotify = true;
                                                    break;
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (shouldNotify) {
                                        mHandler.obtainMessage(13).sendToTarget();
                                    }
                                }

                                success = true;
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        LibAppData appData = LibAppData.getInstance3();
        // Message 13 sets the new-font flag, which is written only if it changed; message 14
        // stores the catalogue JSON, which is saved on the next batch save.
        if(msg.what == 13) {
            appData.setHasNewFont(true);
        } else if(msg.what == 14) {
            appData.setFontData((String)msg.obj);
        }
    }

}
