package com.ss.android.essay.base.message;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ResultExtra;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one update list of a user (the logged-in one when userId is 0), loads pages of 20 on a
 * worker thread and tells its listeners on the handler's thread. Subclasses parse the entries and
 * may pick another url.
 */
public abstract class UserListManager<T extends MessageItem>
        implements WeakHandler.HandlerCallback, OnListUpdateListener {

    public interface ListListener {
        void onListChanged(boolean resetParams, int errCode, int unreadCount, ResultExtra extra);

        void onLoadStarted();

        void onStateChanged();
    }

    /**
     * One load's input and output. The output is written on the worker thread.
     */
    static class LoadRequest<T> {
        final int requestId;
        final boolean refresh;
        final long cursor;
        List<T> items;
        boolean hasMore;
        int errorCode = 18;

        LoadRequest(int requestId, boolean refresh, long cursor) {
            this.requestId = requestId;
            this.refresh = refresh;
            this.cursor = cursor;
        }
    }

    protected final Context context;
    protected final long userId;
    protected final int listType;
    protected final List<T> items = new ArrayList<T>();
    private final WeakHandler handler = new WeakHandler(this);
    private final ListenerList<ListListener> listeners = new ListenerList<ListListener>();
    private final SpipeDataManager spipeData;
    private boolean loading;
    private boolean refreshing;
    private boolean hasMore;
    private long lastLoadTime;
    private int requestSerial;
    /** New entries of the last refresh, -1 before the first one. */
    private int unreadCount = -1;

    public UserListManager(Context context, long userId, int listType) {
        this.context = context.getApplicationContext();
        this.userId = userId > 0 ? userId : 0;
        this.listType = listType;
        this.spipeData = SpipeDataManager.getInstance();
        this.spipeData.addAuthListener(this);
    }

    protected abstract T parseItem(JSONObject json);

    protected String getBaseUrl() {
        return SpipeDataManager.RECENT_UPDATE_URL;
    }

    protected boolean shouldSendType() {
        return true;
    }

    public List<T> getItems() {
        return new ArrayList<T>(items);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshing() {
        return loading && refreshing;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void addListener(ListListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        startLoad(true);
    }

    public void loadNext() {
        startLoad(items.isEmpty());
    }

    /**
     * Loads the first page when nothing was loaded since creation or logout.
     */
    public void loadIfEmpty() {
        if (!loading && items.isEmpty() && lastLoadTime <= 0 && (userId > 0 || spipeData.isLogin())
                && NetworkUtils.isNetworkAvailable(context)) {
            refresh();
        }
    }

    private void startLoad(boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        refreshing = refresh;
        requestSerial++;
        long cursor = 0;
        if (refresh) {
            if (!items.isEmpty()) {
                cursor = items.get(0).createTime;
            }
        } else {
            cursor = items.get(items.size() - 1).createTime;
        }
        final LoadRequest<T> request = new LoadRequest<T>(requestSerial, refresh, cursor);
        new ApiThread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = fetch(request);
                } catch (Throwable e) {
                    request.errorCode = UrlUtils.getErrorCode(context, e);
                    success = false;
                }
                Message msg = handler.obtainMessage(success ? 10 : 11);
                msg.obj = request;
                handler.sendMessage(msg);
            }
        }, "UserList-Thread", true).start();
        for (ListListener listener : listeners) {
            if (listener != null) {
                listener.onLoadStarted();
            }
        }
    }

    private boolean fetch(LoadRequest<T> request) throws Exception {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            request.errorCode = 12;
            return false;
        }
        if (userId <= 0 && !spipeData.isLogin()) {
            return false;
        }
        StringBuilder url = new StringBuilder(getBaseUrl());
        url.append("?count=").append(20);
        if (userId > 0) {
            url.append("&user_id=").append(userId);
        }
        if (shouldSendType()) {
            url.append("&type=").append(listType);
        }
        if (request.cursor > 0) {
            url.append(request.refresh ? "&min_create_time=" : "&max_create_time=").append(request.cursor);
        }
        String response = NetworkUtils.executeGet(204800, url.toString());
        if (StringUtils.isEmpty(response)) {
            return false;
        }
        JSONObject json = new JSONObject(response);
        if (!"success".equals(json.optString("message"))) {
            JSONObject data = json.optJSONObject("data");
            if (data != null && "session_expired".equals(data.optString("name"))) {
                request.errorCode = 105;
            }
            return false;
        }
        JSONArray array = json.optJSONArray("data");
        List<T> list = new ArrayList<T>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                T item = itemJson != null ? parseItem(itemJson) : null;
                if (item != null) {
                    list.add(item);
                }
            }
        }
        request.items = list;
        request.hasMore = json.optBoolean("has_more");
        return true;
    }

    /** The entries of the second list whose ids are not in the first. */
    private List<T> newEntries(List<T> shown, List<T> loaded) {
        Set<String> ids = new HashSet<String>();
        for (T item : shown) {
            ids.add(item.id);
        }
        List<T> result = new ArrayList<T>();
        for (T item : loaded) {
            if (!ids.contains(item.id)) {
                result.add(item);
            }
        }
        return result;
    }

    private void onLoadFinished(boolean success, LoadRequest<T> request) {
        if (request.requestId != requestSerial) {
            return;
        }
        loading = false;
        if (!success) {
            notifyListeners(false, request.errorCode, -1, null);
            return;
        }
        lastLoadTime = System.currentTimeMillis();
        List<T> fresh = newEntries(items, request.items);
        if (request.refresh) {
            boolean wasShown = !items.isEmpty();
            for (T item : fresh) {
                item.isNew = wasShown;
            }
            // With more pages behind the new ones, the old entries no longer join on.
            if (request.cursor <= 0 || request.hasMore) {
                items.clear();
                items.addAll(request.items);
                hasMore = request.hasMore;
            } else {
                items.addAll(0, fresh);
            }
            unreadCount = fresh.size();
            notifyListeners(request.cursor <= 0 || !fresh.isEmpty(), 0, fresh.size(), null);
        } else {
            items.addAll(fresh);
            hasMore = request.hasMore && !fresh.isEmpty();
            notifyListeners(!fresh.isEmpty(), 0, -1, null);
        }
    }

    protected void notifyListeners(boolean changed, int errCode, int count, ResultExtra extra) {
        for (ListListener listener : listeners) {
            if (listener != null) {
                listener.onListChanged(changed, errCode, count, extra);
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if ((msg.what == 10 || msg.what == 11) && msg.obj instanceof LoadRequest) {
            onLoadFinished(msg.what == 10, (LoadRequest<T>) msg.obj);
        }
    }

    /**
     * On logout the logged-in user's list is cleared and a pending answer dropped.
     */
    @Override
    public void onUpdated(boolean success, int error) {
        if (!spipeData.isLogin() && userId <= 0) {
            if (loading) {
                loading = false;
                requestSerial++;
            }
            items.clear();
            lastLoadTime = 0;
            unreadCount = -1;
            notifyListeners(true, 0, -1, null);
        }
        for (ListListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged();
            }
        }
    }
}
