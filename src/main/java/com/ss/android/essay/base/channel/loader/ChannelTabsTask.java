/*
 * Loads the channel tab list on a worker thread and posts the result to a handler, with the given
 * ChannelTabs object as the message payload. In local mode it reads tabs from the channel cache
 * and posts 99. Otherwise it sends a GET, made conditional by any stored ETag, and updates the
 * tabs and the cache. It then posts 100 on success, including a 304 reply, or 101 on failure.
 */
package com.ss.android.essay.base.channel.loader;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.channel.model.ChannelTabs;
import com.ss.android.essay.base.database.ChannelCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTabsTask extends ApiThread {
    private Context context;
    private WeakHandler handler;
    private ChannelTabs tabs;

    public ChannelTabsTask(Context context, WeakHandler weakHandler, ChannelTabs channelTabs) {
        this.context = context;
        this.handler = weakHandler;
        this.tabs = channelTabs;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. type and name are required, so a
     * missing one throws JSONException and fails the fetch; list_id, url and umeng_event default
     * to 0 or an empty string.
     */
    private List<ChannelTab> parseTabs(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null) {
            int length = jsonArray.length();
            if (length != 0) {
                List<ChannelTab> arrayList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    arrayList.add(new ChannelTab(jsonObject.getInt("type"), jsonObject.getString("name"), jsonObject.optInt("list_id"), jsonObject.optString("url"), jsonObject.optString("umeng_event")));
                }
                return arrayList;
            }
        }
        return null;
    }

    /**
     * Returns true for a successful response body or a 304, and false for an unsuccessful body or
     * any other error. The ETag is kept only after a successful body, and it is cleared when
     * saving to the cache fails. That way the next request cannot get a 304 for tabs that were
     * never stored.
     */
    private boolean fetchTabs() {
        try {
            List<Header> requestHeaders = new ArrayList<>(1);
            if (!StringUtils.isEmpty(this.tabs.etag)) {
                requestHeaders.add(new BasicHeader("If-None-Match", this.tabs.etag));
            }
            HeaderGroup headerGroup = new HeaderGroup();
            UrlBuilder urlBuilder = new UrlBuilder("http://api.example/service/tabs/");
            urlBuilder.addParam("essence", 1);
            // Response headers are collected into headerGroup for the ETag scan below.
            String response = NetworkUtils.executeGet(0, urlBuilder.build(), true, true, requestHeaders, headerGroup, true);
            JSONObject jsonObject = new JSONObject(response);
            if (!ResponseUtils.isSuccess(jsonObject)) {
                return false;
            }
            HeaderIterator it = headerGroup.iterator();
            while (it.hasNext()) {
                Header header = it.nextHeader();
                // remember the ETag for the next conditional request (header names ignore case)
                if ("ETag".equalsIgnoreCase(header.getName()) && !StringUtils.isEmpty(header.getValue())) {
                    this.tabs.etag = header.getValue();
                }
            }
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            this.tabs.tabs = parseTabs(jsonArray);
            if (!ChannelCache.getInstance(this.context).saveCategories(this.tabs.tabs)) {
                this.tabs.etag = "";
            }
            return true;
        } catch (HttpResponseException e) {
            // 304: the cached tabs are still current
            if (e.getStatusCode() == 304) {
                this.tabs.notModified = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A failed cache read is printed and leaves tabs unchanged, but the 99 message is still sent;
     * nothing is sent when no cache instance is returned.
     */
    private void loadCachedTabs() {
        ChannelCache instance = ChannelCache.getInstance(this.context);
        if (instance != null) {
            try {
                this.tabs.tabs = instance.getCategories();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message obtainMessage = this.handler.obtainMessage(99);
            obtainMessage.obj = this.tabs;
            obtainMessage.sendToTarget();
        }
    }

    /**
     * Local-only loads never touch the network.
     */
    public void run() {
        super.run();
        if (this.tabs.localOnly) {
            loadCachedTabs();
            return;
        }
        boolean fetched = fetchTabs();
        // 100 on success, 101 on failure
        Message obtainMessage = this.handler.obtainMessage(fetched ? 100 : 101);
        obtainMessage.obj = this.tabs;
        obtainMessage.sendToTarget();
    }
}
