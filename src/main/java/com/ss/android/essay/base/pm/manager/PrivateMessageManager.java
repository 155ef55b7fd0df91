package com.ss.android.essay.base.pm.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.essay.base.pm.task.CountCallback;
import com.ss.android.essay.base.pm.task.DeleteConversationTask;
import com.ss.android.essay.base.pm.task.ImageUploadTask;
import com.ss.android.essay.base.pm.task.MessageCheckTask;
import com.ss.android.essay.base.pm.task.MessageDeleteTask;
import com.ss.android.essay.base.pm.task.MessageLoadTask;
import com.ss.android.essay.base.pm.task.MessageRequest;
import com.ss.android.essay.base.pm.task.ResultCallback;
import com.ss.android.essay.base.pm.task.SendMessageTask;
import com.ss.android.essay.base.pm.task.TaskResult;
import com.ss.android.sdk.app.SpipeDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder of conversations, the unread count and the sync cursor. Tasks post
 * TaskResults to handler, and handleMsg applies them to this state.
 */
public class PrivateMessageManager implements WeakHandler.HandlerCallback{

    private static PrivateMessageManager instance;

    private int unreadCount;

    private ScheduledFuture<?> refreshFuture;

    /**
     * This list actually providers the main data source for newly created conversation.
     */
    private ArrayList<Conversation> conversations = new ArrayList<Conversation>();

    /**
     * Keyed by peer user id. It must hold the same Conversation objects as conversations.
     */
    private HashMap<Long, Conversation> conversationMap = new HashMap<Long, Conversation>();

    /**
     * Highest messageId seen so far, persisted in preferences. -1 means none yet.
     */
    private volatile long latestCursor = -1L;

    /**
     * Five worker threads, so sends, loads and deletes may finish out of order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * A single thread, so polling runs never overlap.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private WeakHandler handler = new WeakHandler(this);

    private List<ResultCallback> listeners = new ArrayList<ResultCallback>();

    private List<CountCallback> unreadListeners = new ArrayList<CountCallback>();

    private Context context;

    private String yesterdayLabel;

    private PrivateMessageManager(Context context) {
        this.context = context;
        yesterdayLabel = this.context.getResources().getString(R.string.day_yesterday);
        loadLatestCursor();
    }

    /**
     * Get the instance of the private message manager.
     */
    public static PrivateMessageManager getInstance() {
        // Null until init has run.
        return instance;
    }

    /**
     * Only the first call's context is kept; later calls do nothing.
     */
    public static synchronized void init(Context ctx) {
        if(instance == null)
            instance = new PrivateMessageManager(ctx);
    }

    /**
     * Process received messages.
     */
    private void processMessages(List<Message2> messages, boolean updateUnread) {
        // Unread count grows only when updateUnread is set, the message was newly inserted, and it
        // is not from self. Listeners are notified after each such message.
        for (Message2 m : messages) {
            Conversation conversation = getOrCreateConversation(m.getConversation());
            boolean inserted = conversation.addMessage(m, updateUnread);
            if (updateUnread && inserted && !m.isSelf()) {
                unreadCount += 1;
                for (CountCallback listener : unreadListeners) {
                    listener.onCount(unreadCount);
                }
            }
            // The cursor only moves forward and is saved on every increase.
            if (latestCursor < m.messageId) {
                latestCursor = m.messageId;
                saveLatestCursor(latestCursor);
            }
        }
        if (updateUnread && messages.size() > 0) {
            EventLogger.onEvent(context, "chat", "receive", messages.size(), 0L);
        }
    }

    /**
     * Broadcast the upload progress of pictures carried by a progress message.
     */
    private boolean handleProgress(Message msg) {
        // Progress messages use what 6 and carry a Bundle instead of a TaskResult. They must be
        // handled before handleMsg casts obj.
        if(msg.what != 6)
            return false;

        Bundle data = msg.getData();
        int progress = data.getInt("progress");
        long id = data.getLong("id");

        //Broadcast
        Intent i = new Intent("pm.action.progress");
        i.putExtra("id", id);
        i.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        return true;
    }

    /**
     * Get or create conversation from sender instance.
     */
    public Conversation getOrCreateConversation(Message2.Sender sender) {
        // Conversations are keyed by the sender's userId. A new one starts with the current time
        // in seconds as its last time.
        long conversationId = sender.userId;
        Conversation conversation = conversationMap.get(conversationId);
        if(conversation == null) {
            conversation = new Conversation(conversationId);
            conversation.setName(sender.name);
            conversation.setAvatarUrl(sender.avatarUrl);
            conversation.setLastTime(System.currentTimeMillis() / 1000);
            conversations.add(conversation);
            conversationMap.put(conversationId, conversation);
        }
        // The list is re-sorted on every call, including lookups of existing conversations.
        Collections.sort(conversations);
        return conversation;
    }

    /**
     * Reduce the global unread count and notify unread listeners.
     */
    public void reduceUnreadCount(int count) {
        // Clamps at zero: reducing 3 unread by 5 leaves 0. Listeners are not notified when the
        // count was already 0.
        if(unreadCount == 0)
            return;

        if(unreadCount - count > 0)
            unreadCount -= count;
        else
            unreadCount = 0;

        for(CountCallback listener: unreadListeners) {
            listener.onCount(unreadCount);
        }
    }

    public void saveLatestCursor(long cursor) {
        // Same preferences file and key as loadLatestCursor.
        SharedPreferences sp = context.getSharedPreferences("private_message_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("pm_latest_cursor", cursor);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Type 3 loads 15 messages of one conversation from cursor in direction 1. Results are merged
     * without changing the unread count.
     */
    public void loadMessages(long conversationId, long cursor) {
        MessageRequest request = new MessageRequest();
        request.type = 3;
        request.count = 15;
        request.userId = conversationId;
        request.direction = 1;
        request.cursor = cursor;
        getInstance().submitRequest(request);
    }

    public void addUnreadListener(CountCallback listener) {
        unreadListeners.add(listener);
    }

    public void addListener(ResultCallback listener) {
        listeners.add(listener);
    }

    public void submitRequest(MessageRequest request) {
        MessageLoadTask task = new MessageLoadTask(context, request, handler);
        executor.submit(task);
    }

    /**
     * Only one polling schedule exists; a previous one is cancelled and interrupted if running.
     * The first check runs at once, then delay seconds after each run ends.
     */
    public void startPolling(MessageRequest request, long delay) {
        if(refreshFuture != null)
            refreshFuture.cancel(true);

        MessageCheckTask task = new MessageCheckTask(context, request, handler);
        refreshFuture = scheduler.scheduleWithFixedDelay(task, 0, delay, TimeUnit.SECONDS);
    }

    public void sendMessage(Message2 message) {
        SendMessageTask task = new SendMessageTask(context, message, handler);
        executor.submit(task);
    }

    /**
     * Removes every local entry with that user id, then asks the server to delete the conversation
     * and drops it from the cache. Returns whether it was in the list.
     */
    public boolean updateConversationMessage(Conversation conversation) {
        if(conversation != null) {
            long id = conversation.getUserId();
            conversationMap.remove(id);
            Iterator<Conversation> iterator = conversations.iterator();
            boolean found = false;
            while (iterator.hasNext()) {
                if (iterator.next().getUserId() == id) {
                    iterator.remove();
                    found = true;
                }
            }
            removeConversationRemote(id);
            ChannelCache.getInstance(context).deleteConversation(conversation);
            return found;
        }
        return false;
    }

    public Conversation getConversation(long userId) {
        return conversationMap.get(userId);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public ArrayList<Conversation> getConversations() {
        return conversations;
    }

    public void removeUnreadListener(CountCallback listener) {
        unreadListeners.remove(listener);
    }

    public void removeListener(ResultCallback listener) {
        listeners.remove(listener);
    }

    public void uploadImage(Message2 message) {
        ImageUploadTask task = new ImageUploadTask(this.handler, message);
        executor.submit(task);
    }

    public void removeConversationRemote(long userId) {
        MessageRequest request = new MessageRequest();
        request.type = 6;
        request.userId = userId;
        DeleteConversationTask task = new DeleteConversationTask(context, request, this.handler);
        executor.submit(task);
    }

    public long getLatestCursor() {
        return latestCursor;
    }

    public void markRead(long conversationId) {
        MessageDeleteTask task = new MessageDeleteTask(context, conversationId);
        executor.submit(task);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void loadHistory(long userId) {
        MessageRequest request = new MessageRequest();
        request.type = 2;
        request.count = 15;
        request.userId = userId;
        submitRequest(request);
    }

    /**
     * Returns 00:00:00.000 or 23:59:59.999 of the day dateOffset days from today, in the default
     * time zone. For example, -1 with start true gives yesterday at midnight.
     */
    public static Date getDateBoundary(int dateOffset, boolean start) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dateOffset);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int millis = start ? 0 : 999;
        calendar.set(year, month, day, start ? 0 : 23, start ? 0 : 59, start ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    /**
     * createTime is in milliseconds. Times after yesterday show 12-hour time with a marker. Times
     * within yesterday show the label plus 24-hour time. Older ones show month-day and time.
     */
    public String formatTime(long createTime) {
        Date date = new Date(createTime);
        //Calculate the end and the start of yesterday
        Date yesterdayEnd = getDateBoundary(-1, false);
        Date yesterdayStart = getDateBoundary(-1, true);
        String result;
        if (date.after(yesterdayEnd)) {
            result = new SimpleDateFormat("aa hh:mm", Locale.getDefault()).format(date);
        } else if(date.before(yesterdayEnd) && date.after(yesterdayStart)) {
            String dateStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
            result = yesterdayLabel + dateStr;
        } else {
            result = new SimpleDateFormat("MM-dd hh:mm", Locale.getDefault()).format(date);
        }
        return result;
    }

    /**
     * Type 4 fetches up to 60 messages newer than the cursor, and handleMsg keeps chaining
     * requests while hasMore is set.
     */
    public void pollNewMessages() {
        MessageRequest request = new MessageRequest();
        request.type = 4;
        request.cursor = getLatestCursor();
        request.count = 60;
        submitRequest(request);
    }

    public void requestConversationList() {
        MessageRequest request = new MessageRequest();
        request.type = 1;
        submitRequest(request);
    }

    /**
     * The interval comes from AppData, falling back to 30 seconds when it is not positive.
     */
    public void startPollingIfLoggedIn() {
        if (SpipeDataManager.getInstance().isLogin()) {
            MessageRequest request = new MessageRequest();
            request.cursor = latestCursor;
            long delay = AppData.initAdSdkIfNeeded().getMessageCheckInterval();
            delay = (delay > 0) ? delay : 30;
            startPolling(request, delay);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;
        if(handleProgress(msg))
            return;

        // Every message other than progress is expected to carry a TaskResult.
        TaskResult result = (TaskResult)msg.obj;
        boolean success = (result.code == 0);
        int unreadDelta = 0;
        switch(what) {
            // A poll result triggers a fetch only when the server reports new messages.
            case 3:
                if(success)
                {
                    if(result.hasNewMessage) {
                        MessageRequest request = new MessageRequest();
                        request.type = 4;
                        request.cursor = getLatestCursor();
                        request.count = 60;
                        submitRequest(request);
                    }
                }
                break;
            case 1:
                String keyword = (success) ? "send_success" : "send_fail";
                EventLogger.onEvent(context, "chat", keyword, result.code, 0L);
                if (!success && result.message.type == 2) {
                    EventLogger.onEvent(context, "chat", "send_image_fail_message");
                }
                // Looked up by toId, so only a send to a known conversation updates it. Listeners
                // are told in either case.
                Conversation conversation = conversationMap.get(result.message.toId);
                if(conversation != null) {
                    if(success) {
                        conversation.updateMessage(true, result.message);
                    } else {
                        conversation.updateMessage(false, result.message);
                    }
                }
                for(ResultCallback listener : listeners) {
                    listener.onResult(result);
                }
                break;
            case 2:
                List<Message2> messages = result.messages;
                int type = result.request.type;
                if(success) {
                    // New messages (type 4) add to the unread count; paged loads (type 3) do not.
                    if (4 == type || 3 == type) {
                        if (4 == type) {
                            processMessages(messages, true);
                        } else {
                            processMessages(messages, false);
                        }
                        if (4 == type && result.hasMore) {
                            MessageRequest request = new MessageRequest();
                            request.type = 4;
                            request.cursor = getLatestCursor();
                            request.count = 60;
                            submitRequest(request);
                        }
                    } else if (1 == type) {
                        // Only unknown conversations are added. Existing entries keep their state,
                        // and their unread count is not added again.
                        for (Conversation c : result.sessions) {
                            Conversation c2 = conversationMap.get(c.getUserId());
                            if (c2 == null) {
                                conversations.add(c);
                                conversationMap.put(c.getUserId(), c);
                                unreadDelta += c.getUnreadCount();
                            }
                        }
                        if (unreadDelta != 0) {
                            unreadCount += unreadDelta;
                            for (CountCallback listener : unreadListeners) {
                                listener.onCount(unreadCount);
                            }
                        }
                    } else if (2 == type) {
                        // History results require the conversation to already be in the map.
                        long conversationId = result.request.userId;
                        List<Message2> messageList = result.messages;
                        Conversation con = conversationMap.get(conversationId);
                        for (Message2 m : messageList) {
                            con.addMessage(m, false);
                        }
                    }
                }
                // Listeners are told about failures as well as successes.
                for(ResultCallback listener : listeners) {
                    listener.onResult(result);
                }
                break;
            case 5:
                // Image upload result. On success, the returned extraText is set on the stored
                // message and it is sent as a normal message. A failure is reported to listeners
                // here, since no send follows.
                Conversation con = conversationMap.get(result.message.toId);
                if(con != null) {
                    Message2 m = con.getMessage(result.message.messageId);
                    if(success) {
                        m.extraText = result.message.extraText;
                        sendMessage(m);
                    } else {
                        con.updateMessage(false, result.message);
                        if (result.message.type == 2) {
                            EventLogger.onEvent(context, "chat", "send_image_fail_pic");
                        }
                        for(ResultCallback listener : listeners) {
                            listener.onResult(result);
                        }
                    }
                }
                break;
        }
    }

    public void resumePolling() {
        if(SpipeDataManager.getInstance().isLogin())
            stopPolling();
    }

    public void stopPolling() {
        if(refreshFuture != null)
            refreshFuture.cancel(true);
    }

    /**
     * Reset the states of the message manager.
     */
    public void reset() {
        // The cache is cleared and polling cancelled before pending poll (3) and load (2) results
        // are dropped, so queued results do not refill the cleared lists.
        ChannelCache.getInstance(this.context).clearPmTables();
        if(refreshFuture != null)
            refreshFuture.cancel(true);
        handler.removeMessages(3);
        handler.removeMessages(2);
        conversations.clear();
        conversationMap.clear();
        latestCursor = -1L;
        saveLatestCursor(latestCursor);
        // Brings unread to zero and notifies listeners, unless it was already zero.
        reduceUnreadCount(unreadCount);
    }

    public void loadLatestCursor() {
        SharedPreferences sp = context.getSharedPreferences("private_message_config", Context.MODE_PRIVATE);
        // -1 when nothing has been stored.
        latestCursor = sp.getLong("pm_latest_cursor", -1L);
    }

}
