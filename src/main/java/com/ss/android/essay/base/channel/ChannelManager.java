/*
 * Keeps the app-wide list of channel tabs, seeded once from a local load and later replaced by
 * throttled remote fetches. Both loads run through ChannelTabsTask, which is given handler;
 * results arrive in handleMsg, which passes non-empty tab lists to updateChannels, and that
 * replaces channels in place and calls the registered TabsCallback listeners. refreshChannels and
 * handleMsg share the fetching flag and the two timestamps to limit requests. getChannels hands
 * out the live list and falls back to built-in defaults while nothing has loaded.
 */
package com.ss.android.essay.base.channel;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.loader.ChannelTabsTask;
import com.ss.android.essay.base.channel.loader.TabsCallback;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.channel.model.ChannelTabs;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager implements WeakHandler.HandlerCallback
{

    private static ChannelManager instance;

    private WeakHandler handler = new WeakHandler(this);

    private Context context;

    private boolean fetching;
    private boolean channelsLoaded;
    private long lastFetchTime;
    private long lastRequestTime;
    /**
     * Owned list that is cleared and refilled but never replaced, so a reference returned by
     * getChannels sees every later update.
     */
    private final List<ChannelTab> channels = new ArrayList<>();
    /**
     * One hour: a response received within this window suppresses further fetches.
     */
    private final int cacheDurationMillis = 60 * 60 * 1000;
    /**
     * Fifteen minutes between request starts; this also spaces out retries after failures, since
     * those leave lastFetchTime unchanged.
     */
    private final int minIntervalMillis = 15 * 60 * 1000;

    private ListenerList<TabsCallback> listeners = new ListenerList<>();

    private ChannelManager(Context context)
    {
        this.context = context;
        loadChannels();
    }

    public static ChannelManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (ChannelManager.class)
            {
                if (instance == null)
                {
                    instance = new ChannelManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty results are ignored so a bad response cannot wipe the current tabs; listeners
     * are notified only when the contents are replaced.
     */
    private void updateChannels(List<ChannelTab> tabs)
    {
        if (tabs != null && !tabs.isEmpty())
        {
            channels.clear();
            channels.addAll(tabs);
            notifyListeners();
        }
    }

    /**
     * Built-in tab list used by getChannels while no local or remote tabs have arrived; titles
     * come from string resources.
     */
    private List<ChannelTab> defaultChannels()
    {
        List<ChannelTab> channels = new ArrayList<>(6);
        channels.add(new ChannelTab(1, context.getString(R.string.category_recommend), -101, "http://api.example/stream/mix/v1/", "recommend"));
        channels.add(new ChannelTab(1, context.getString(R.string.category_video), -104, "http://api.example/stream/mix/v1/", "video"));
        channels.add(new ChannelTab(1, context.getString(R.string.category_pic), -103, "http://api.example/stream/mix/v1/", "pic"));
        channels.add(new ChannelTab(1, context.getString(R.string.category_essay), -102, "http://api.example/stream/mix/v1/", "essay"));
        channels.add(new ChannelTab(4, context.getString(R.string.category_essence), 0, "http://api.example/in_app/essence_list/", "essence"));
        channels.add(new ChannelTab(1, context.getString(R.string.category_same_city), -201, "http://api.example/stream/mix/v1/", "local"));
        return channels;
    }

    /**
     * Asks ChannelTabsTask for locally stored tabs only; the reply is the case 99 message, which
     * sets channelsLoaded.
     */
    private void loadChannels()
    {
        if (!channelsLoaded)
        {
            ChannelTabs tabs = new ChannelTabs();
            tabs.localOnly = true;

            new ChannelTabsTask(context, handler, tabs).start();
        }
    }

    public void refreshChannels()
    {
        // Skips when a request is already in flight or no network is available.
        if (fetching || !NetworkUtils.isNetworkAvailable(context))
        {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a response 40 minutes ago blocks the call by the one-hour rule; if instead the
        // last request failed 20 minutes ago, both checks pass and a new request starts. On the
        // first call both timestamps are zero, so it proceeds.
        if (now - lastFetchTime < cacheDurationMillis || now - lastRequestTime < minIntervalMillis)
        {
            return;
        }
        fetching = true;
        lastRequestTime = now;
        ChannelTabs tabs = new ChannelTabs();
        AppData appData = AppData.initAdSdkIfNeeded();
        // The stored etag is sent so the server can answer not modified, in which case handleMsg
        // keeps the current tabs.
        tabs.etag = appData.getCategoryEtag();
        new ChannelTabsTask(context, handler, tabs).start();
    }

    public void registerListener(TabsCallback listener)
    {
        if (listener != null)
        {
            listeners.add(listener);
        }
    }

    /**
     * Returns the internal list itself; filling it with defaults here does not notify listeners.
     */
    public List<ChannelTab> getChannels()
    {
        if (channels.isEmpty())
        {
            channels.addAll(defaultChannels());
        }
        return channels;
    }

    /**
     * Does nothing when there are no listeners or no channels yet; null entries in the listener
     * list are skipped.
     */
    public void notifyListeners()
    {
        if (!(listeners.size() > 0))
        {
            return;
        }

        if (channels.size() == 0)
        {
            return;
        }

        for (TabsCallback callback : listeners)
        {
            if (callback != null)
            {
                callback.onTabsReady();
            }
        }
    }

    @Override
    public void handleMsg(Message msg)
    {
        switch (msg.what)
        {
            case 100: // remote response
                fetching = false;
                // Set on any response, including not-modified ones, which restarts the one-hour
                // window.
                lastFetchTime = System.currentTimeMillis();
                if (msg.obj instanceof ChannelTabs)
                {
                    ChannelTabs tabs = (ChannelTabs) msg.obj;
                    if (!tabs.notModified)
                    {
                        // A new etag is saved only with a changed response, so the next refresh
                        // sends it.
                        if (!StringUtils.isEmpty(tabs.etag))
                        {
                            AppData.initAdSdkIfNeeded().setCategoryEtag(tabs.etag);
                        }
                        updateChannels(tabs.tabs);
                    }
                }
                break;
            case 101: // remote request failed
                fetching = false;
                break;
            case 99: // local data loaded
                // Set even when the local result is empty; channels then stay empty and
                // getChannels falls back to defaults.
                channelsLoaded = true;
                if (msg.obj instanceof ChannelTabs)
                {
                    ChannelTabs localTabs = (ChannelTabs) msg.obj;
                    if (localTabs.tabs != null && localTabs.tabs.size() != 0)
                    {
                        updateChannels(localTabs.tabs);
                    }
                }
                break;
            default:
                break;
        }
    }
}
