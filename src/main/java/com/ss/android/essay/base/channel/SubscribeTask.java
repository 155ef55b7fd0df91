/*
 * Runnable started on a background thread by sendSubscribeApi: it sends the subscribe or
 * unsubscribe request, stores the new state in ChannelCache only on success, then posts the
 * channel, the requested direction in arg1 and the result in arg2 to the manager's handler for
 * handleSubscribeToggle.
 */
package com.ss.android.essay.base.channel;

import android.os.Message;

import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.database.ChannelCache;

class SubscribeTask implements Runnable  {
    final ChannelInfo channel;
    final boolean subscribe;
    final DiscoveryListManager manager;

    SubscribeTask(DiscoveryListManager sender, ChannelInfo channel, boolean subscribe) {
        this.manager = sender;
        this.channel = channel;
        this.subscribe = subscribe;
    }

    @Override
    public void run() {
        boolean success = this.manager.requestSubscribe(channel.id, subscribe);
        if (success) {
            ChannelCache cache = ChannelCache.getInstance(manager.context);
            cache.setSubscribed(channel, subscribe);
        }
        Message msg = Message.obtain(manager.handler, DiscoveryListManager.MESSAGE_REQUEST_SUBSCRIBE);
        msg.obj = channel;
        msg.arg1 = subscribe ? 1 : 0;
        msg.arg2 = success ? 1 : 0;
        manager.handler.sendMessage(msg);
    }

}
