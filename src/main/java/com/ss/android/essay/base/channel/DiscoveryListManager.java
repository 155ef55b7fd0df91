/*
 * Keeps the app-wide map of discovery channels and the banner list, filling them from a local
 * cache and from a remote discovery request. startRefresh tags a new DiscoveryData with an
 * incremented requestId and gives it to a ConfigThread, which calls fetchChannels in the
 * background. Results come back as messages on the main-looper handler, and handleMsg drops any
 * whose sequence no longer matches requestId before merging them into channels and banners.
 * Subscribe and unsubscribe requests run on their own thread through SubscribeTask and return
 * through the same handler. Outcomes are broadcast on the default EventBus.
 */
package com.ss.android.essay.base.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.BannerItem;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryListManager implements WeakHandler.HandlerCallback, OnListUpdateListener {

    /**
     * Message codes shared by the load path and SubscribeTask; handleMsg routes the subscribe code
     * separately because its payload is a ChannelInfo.
     */
    static final int MESSAGE_LOAD_DONE = 10;
    static final int MESSAGE_LOAD_FAIL = 11;
    static final int MESSAGE_LOAD_LOCAL = 101;
    static final int MESSAGE_REQUEST_SUBSCRIBE = 102;

    /**
     * Built on the main looper with this object as callback, so results posted from the background
     * threads reach handleMsg on the main thread, where channels and banners are changed.
     */
    final Handler handler = new WeakHandler(Looper.getMainLooper(), this);

    Context context;
    /**
     * Keyed by channel id in insertion order; merges update existing entries in place with
     * copyFrom, so ChannelInfo references handed out by getChannel stay current.
     */
    public final LinkedHashMap<Integer, ChannelInfo> channels = new LinkedHashMap<Integer, ChannelInfo>();
    public final List<BannerItem> banners = new ArrayList<BannerItem>();
    /**
     * Login state recorded by register; onUpdated compares against it to decide on a refresh.
     */
    private boolean loginState;
    /**
     * Incremented by each startRefresh; a DiscoveryData whose sequence differs from it is ignored
     * when its message arrives.
     */
    private int requestId = 0;
    private static DiscoveryListManager instance = null;

    /**
     * Volatile because handleMsg sets it on the main thread while fetchChannels reads it on the
     * ConfigThread to skip re-reading the cache.
     */
    private volatile boolean localLoaded = false;
    /**
     * Set by startRefresh and cleared by onRefreshFinished, so only one refresh started through
     * startRefresh is in flight at a time.
     */
    private boolean requesting = false;
    /**
     * Epoch milliseconds of the last successful refresh and of the last refresh started by
     * refreshIfDue, used for its throttling.
     */
    private long lastRefreshTime = 0;
    private long lastAttemptTime = 0;

    private DiscoveryListManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to whichever
        // Activity first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Carrier for one load, either the cache read or a network request; sequence ties it to
     * requestId and loaded tells mergeChannels whether to apply its contents.
     */
    public static class DiscoveryData {
        public final int sequence;
        public boolean loaded;

        public LinkedHashMap<Integer, ChannelInfo> categories;

        public List<BannerItem> banners;

        public DiscoveryData(int sequence) {
            this.sequence = sequence;
            banners = new ArrayList<BannerItem>();
            categories = new LinkedHashMap<Integer, ChannelInfo>();
        }

    }

    /**
     * Lazily creates the single instance; later calls ignore their context argument.
     */
    public static synchronized DiscoveryListManager getInstance(Context context){
        if(instance==null) {
            instance = new DiscoveryListManager(context);
        }
        return instance;
    }

    public ChannelInfo getChannel(int id) {
        ChannelInfo channel;
        // Id -1 yields a fresh ChannelInfo that is never stored in channels; any other id is
        // looked up and gives null when that channel has not been loaded.
        if (-1 == id) {
            channel = new ChannelInfo(id);
            channel.contentFlags = 0x1f;
        } else {
            channel = channels.get(id);
        }
        return channel;

    }

    public void register() {
        SpipeDataManager spipe = SpipeDataManager.getInstance();
        // Registers for auth updates so onUpdated can fire, and records the current login state as
        // the baseline.
        spipe.addAuthListener(this);
        loginState = spipe.isLogin();
    }

    //发送订阅或者取消订阅请求
    public void sendSubscribeApi(ChannelInfo channel, boolean subscribe) {
        if(Logger.debug()) {
            Logger.d("DiscoveryListManager", "sendSubscribeApi is called");
        }
        // Set before the thread starts; handleSubscribeToggle clears it when the result arrives on
        // the main thread, whether or not the request succeeded.
        channel.subscribing = true;
        new ApiThread(new SubscribeTask(this, channel, subscribe),
                "sendSubscribeApi thread", false).start();
    }


    /**
     * Entries with a missing or non-positive id are skipped. sortRank is the position in the
     * array, so the third element gets 2. An id already in the map is updated through copyFrom
     * instead of replaced, keeping existing object references.
     */
    public void parseChannelArray(JSONArray array, HashMap<Integer, ChannelInfo> channels) {
        if (array == null) {
            return;
        }
        int length = array.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject json = array.optJSONObject(i);
                int id = json.optInt("id");
                if (id > 0) {
                    ChannelInfo channel = new ChannelInfo(id);
                    channel.parseJson(json);
                    channel.sortRank = i;
                    if (channels.containsKey(id)) {
                        channels.get(id).copyFrom(channel);
                    } else {
                        channels.put(id, channel);
                    }
                }
            }
        }
    }

    @Override
    public void onUpdated(boolean success, int sessionType) {
        // A refresh starts only when the login state differs from the one recorded by register.
        if (SpipeDataManager.getInstance().isLogin() != this.loginState) {
            startRefresh();
        }
    }

    public void refreshIfDue() {
        if (requesting) {
            return;
        }
        long now = System.currentTimeMillis();
        //wait time interval between requests
        if (now - lastAttemptTime >= 2 * 60 * 1000 && now - lastRefreshTime >= 60 * 60 * 1000) {
            // Without network the attempt is skipped only if cached data is already shown; before
            // that a refresh still runs, so fetchChannels can load the cache.
            if (!NetworkUtils.isNetworkAvailable(context) && localLoaded) { //无网络
                //do nothing
            } else {
                lastAttemptTime = now;
                startRefresh();
            }

        }
    }

    public void postSubscribeEvent(ChannelInfo channel, boolean fromUser) {
        // The subscribe or unsubscribe action is recorded in the app settings only when fromUser
        // is true; the event is posted either way.
        if (fromUser) {
            AppData appData = AppData.initAdSdkIfNeeded();
            if (channel.subscribed) {
                appData.setSettingItem("user_action:subscribe", channel.id);
            } else {
                appData.setSettingItem("user_action:unsubscribe", channel.id);
            }
        }
        EventBus.getDefault().post(new SubscribeEvent(channel.id, fromUser));
    }

    public void startRefresh() {
        if (requesting) {
            return;
        }
        // A new sequence makes any result still pending from an earlier load stale in handleMsg.
        ++requestId;
        DiscoveryData param = new DiscoveryData(requestId);
        requesting = true;
        new ConfigThread(this, "AppConfig-Thread", param).start();
    }


    public List<BannerItem> getBanners() {
        return banners;
    }

    public boolean isRequesting() {
        return requesting;
    }


    @Override
    public void handleMsg(Message msg) {
        // Subscribe results are handled before the sequence check because they carry a ChannelInfo
        // and no sequence.
        if (msg.what == MESSAGE_REQUEST_SUBSCRIBE) {
            handleSubscribeToggle(msg);
            return;
        }
        DiscoveryData param = null;
        if (msg.obj instanceof DiscoveryData) {
            param = (DiscoveryData) msg.obj;
        }
        if(Logger.debug()) {
            Logger.d("DiscoveryListManager", "handleMsg caleed" + msg.what);
        }
        // Messages for a superseded load, or without a DiscoveryData, are dropped here and never
        // reach onRefreshFinished.
        if (param == null || param.sequence != requestId) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_LOAD_LOCAL:
                // Set before merging so any later fetchChannels skips the cache read.
                localLoaded = true;
                handleLocalData(msg);
                break;
            case MESSAGE_LOAD_DONE:
                onRefreshFinished(true, param);
                break;

            case MESSAGE_LOAD_FAIL:
                onRefreshFinished(false, param);
                break;
        }
    }

    private void handleLocalData(Message msg) {
        if(Logger.debug()) {
            Logger.d("DiscoveryListManager", "handleLocalData caleed");
        }
        DiscoveryData data = null;
        if (msg.obj instanceof DiscoveryData) {
            data = (DiscoveryData) msg.obj;
        }
        if (data != null) {
            // Cache data is merged with updateDb false, so channels new to the map do not raise
            // the red point.
            mergeChannels(data, false);
        }
    }

    void fetchChannels(DiscoveryData param) {
        // Runs on the ConfigThread. The cache copy is tagged with requestId as read now, which
        // matches param.sequence unless another refresh has started since.
        DiscoveryData cached = new DiscoveryData(requestId);
        if (!localLoaded) {
            try {
                ChannelCache cache = ChannelCache.getInstance(context);
                // A cache failure is only logged; the network request below still runs.
                cache.queryChannels(cached.categories);
                cached.banners.addAll(cache.getBanners());
            } catch (Exception e) {
                Logger.w("DiscoveryListManager", "loadLocal CategoryRank exception: " + e);
            }
            // An empty cache sends no local message, so nothing is merged from it and localLoaded
            // stays false for the next refresh.
            if (!cached.categories.isEmpty()) {
                cached.loaded = true;
                Message msg = handler.obtainMessage(MESSAGE_LOAD_LOCAL);
                msg.obj = cached;
                handler.sendMessage(msg);
            }
        }
        // The network result is always reported, as LOAD_DONE or LOAD_FAIL, so onRefreshFinished
        // can clear requesting.
        param.loaded = requestDiscovery(param);
        Message msg = handler.obtainMessage(param.loaded ? MESSAGE_LOAD_DONE : MESSAGE_LOAD_FAIL);
        msg.obj = param;
        handler.sendMessage(msg);
    }

    /**
     * Order matters: category_list fills the map first, so my_category_list entries already
     * present are flagged subscribed instead of parsed again.
     */
    private void parseCategories(DiscoveryData param, JSONObject json) {
        // categories channel
        JSONObject categories = json.optJSONObject("categories");
        parseChannelArray(categories.optJSONArray("category_list"), param.categories);
        // 我的channel
        parseChannelList(json.optJSONArray("my_category_list"), param.categories);
        //更新Banner广告
        parseBanners(json.optJSONObject("rotate_banner"), param.banners);
    }

    private void mergeChannels(DiscoveryData param, boolean updateDb) {
        // Unloaded data, as from a failed request, leaves channels and banners untouched but is
        // still posted below.
        if (param.loaded) {
            boolean hasRecommendedUpdated = false;
            for (int id : param.categories.keySet()) {
                ChannelInfo newer = param.categories.get(id);
                if (channels.containsKey(id)) {
                    ChannelInfo current = channels.get(id);
                    // A changed recommended flag resets the channel's entered state in the cache;
                    // the red point is raised only when the channel becomes recommended.
                    if (current.recommended != newer.recommended) {
                        ChannelCache.getInstance(context).setChannelHasEnter(current.id, false);
                        if (newer.recommended) {hasRecommendedUpdated = true;}
                    }
                    current.copyFrom(newer);
                } else {
                    channels.put(id, newer);
                    // A channel new to the map counts toward the red point only when the data came
                    // from the network.
                    if (updateDb && newer.recommended) { hasRecommendedUpdated = true;}
                }
            }
            if (hasRecommendedUpdated) {
                AppData appData = AppData.initAdSdkIfNeeded();
                appData.setShowDiscoveryRedPoint(true);
                EventBus.getDefault().post(new CategoryRefreshEvent());
            }
            // Banners are replaced wholesale, not merged.
            banners.clear();
            banners.addAll(param.banners);
        }
        // The DiscoveryData itself is the event, whether or not it was loaded.
        EventBus.getDefault().post(param);
    }

    /**
     * @return true for success
     */
    private boolean requestDiscovery(DiscoveryData param) {
        // True only when the response is non-empty, reports success, and is parsed and written to
        // ChannelCache without throwing; any Throwable gives false. param may then be partly
        // filled, but loaded stays false, so mergeChannels ignores it.
        boolean hasUpdate = false;
        try {
            String content = NetworkUtils.executeGet(512000, "http://api.example/2/essay/discovery/v3/");
            if (StringUtils.isEmpty(content)) {
                return false;
            }
            JSONObject json = new JSONObject(content);
            if (com.ss.android.common.ResponseUtils.isSuccess(json)) {
                json = json.getJSONObject("data");
                parseCategories(param, json);
                ChannelCache cache = ChannelCache.getInstance(context);
                cache.saveChannels(param.categories, param.banners);
                hasUpdate = true;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return hasUpdate;
    }

    boolean requestSubscribe(int channelId, boolean subscribe) {
        String apiAction;
        if (subscribe) {
            apiAction = "http://api.example/2/essay/zone/subscribe/";
        } else {
            apiAction = "http://api.example/2/essay/zone/unsubscribe/";
        }
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(channelId)));
        JSONObject json;
        boolean hasSuccess = false;
        try {
            // Any failure, including a non-JSON response, is passed to UrlUtils.getErrorCode,
            // whose result is unused, and the method returns false.
            String response = NetworkUtils.executePost(50 * 1024, apiAction, nameValuePairs);
            json = new JSONObject(response);
            hasSuccess = com.ss.android.common.ResponseUtils.isSuccess(json);
        } catch (Exception e) {
            UrlUtils.getErrorCode(context, e);
        }
        return hasSuccess;
    }


    private void parseChannelList(JSONArray list, LinkedHashMap<Integer, ChannelInfo> channelMap) {
        if (list == null) {
            return;
        }
        int length = list.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = list.optJSONObject(i);
            int categoryId = obj.optInt("id");
            if (categoryId <= 0) {
                continue;
            }
            ChannelInfo category;
            // A channel already parsed from category_list is only flagged subscribed; its other
            // fields and sortRank stay.
            if (channelMap.containsKey(categoryId)) {
                category = channelMap.get(categoryId);
                category.subscribed = true;
            } else {
                category = new ChannelInfo(categoryId);
                category.parseJson(obj);
                channelMap.put(categoryId, category);
            }
            // sortTime counts down from the list length, so with three entries the first gets 3
            // and the last 1.
            category.sortTime = length - i;
        }
    }

    private void parseBanners(JSONObject json,  List<BannerItem> banners) {
        if (json == null) {
            return;
        }
        int count = json.optInt("count", 0);
        JSONArray jsonArray;
        // Banners are read only when count is positive. A malformed item stops the loop, but items
        // already added stay in the list.
        if (count > 0) {
            try {
                jsonArray = json.getJSONArray("banners");
                if (jsonArray != null) {
                    BannerItem tmp_banner;
                    JSONObject item_json;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        item_json = jsonArray.getJSONObject(i);
                        tmp_banner = new BannerItem();
                        tmp_banner.parseJson(item_json);
                        banners.add(tmp_banner);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onRefreshFinished(boolean success, DiscoveryData param) {
        // Cleared first so the next startRefresh is allowed.
        requesting = false;
        if (param == null || param.sequence != requestId) {
            return;
        }
        if (success) {
            // Only success restarts the one-hour window in refreshIfDue; after a failure only the
            // two-minute attempt gap applies.
            lastRefreshTime = System.currentTimeMillis();
        }
        mergeChannels(param, true);
    }

    /**
     * Posted by mergeChannels when a channel newly became recommended.
     */
    public static class CategoryRefreshEvent {
    }

    /**
     * Posted after every subscribe result; subscribe holds the fromUser flag given to
     * postSubscribeEvent.
     */
    public static class SubscribeEvent {
        public int categoryId;
        public boolean subscribe;

        public SubscribeEvent(int categoryId, boolean subscribe) {
            this.categoryId = categoryId;
            this.subscribe = subscribe;

        }
    }

    /**
     * Posted by handleSubscribeToggle on the first successful subscribe while the guide is unshown
     * and the subscribe red tip has not been shown.
     */
    public static class LoginPromptEvent {

    }

    private void handleSubscribeToggle(Message msg) {
        if (msg.obj == null || !(msg.obj instanceof ChannelInfo)) {
            return;
        }
        ChannelInfo channel = (ChannelInfo) msg.obj;
        channel.subscribing = false;
        // arg2 carries the request result from SubscribeTask; arg1, the requested direction, is
        // not read here.
        boolean success = (msg.arg2 == 1);
        //success
        if (success) {
            // On success the flag is flipped from its current value.
            channel.subscribed = !channel.subscribed;
            if (channel.subscribed) {
                // sortTime becomes the current time in milliseconds here, unlike the small
                // length-based values set by parseChannelList.
                channel.sortTime = System.currentTimeMillis();
                AppData appData = AppData.initAdSdkIfNeeded();
                // markGuideShown runs once, on the first successful subscribe; the prompt event
                // also needs the red tip not yet shown.
                if (!appData.isGuideShown()) {
                    appData.markGuideShown();
                    if (!appData.isSubscribeRedTipShown()) {
                        EventBus.getDefault().post(new LoginPromptEvent());
                    }
                }
                // Subscribing to a recommended channel dismisses its label and marks it entered in
                // the cache.
                if (channel.recommended) {
                    channel.labelDismissed = true;
                    ChannelCache cache = ChannelCache.getInstance(context);
                    cache.setChannelHasEnter(channel.id,true);
                }
            } else {
                channel.sortTime = 0;
            }
        }
        // The request result becomes fromUser, so only a successful toggle is recorded in
        // settings.
        postSubscribeEvent(channel, msg.arg2 == 1);
    }

}
