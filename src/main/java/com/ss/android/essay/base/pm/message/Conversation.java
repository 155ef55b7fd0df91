/*
 * Holds one private-message thread with one user: its messages kept in a time-ordered list and in
 * a map keyed by message id, plus the summary a thread list shows (last text, last time, unread
 * count). addMessage inserts a new message or merges into the stored copy with the same id,
 * re-sorts by createTime, refreshes the summary, then re-sorts the PrivateMessageManager's
 * conversation list so the newest thread comes first. A locally sent message is stored under its
 * client id, and updateMessage later re-keys it to the server id. clearUnread pushes this thread's
 * count off the manager's total.
 */
package com.ss.android.essay.base.pm.message;

import com.ss.android.essay.base.pm.manager.PrivateMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Conversation implements Comparable {
    private long userId;
    private String name;
    private String avatarUrl;
    private String lastText;
    private long lastTime;
    
    private int unreadCount;

    /**
     * Both collections hold the same Message2 objects; addMessage writes to both, and the list is
     * the one kept sorted.
     */
    private List<Message2> messages = new ArrayList<Message2>();
    private HashMap<Long, Message2> messagesById = new HashMap<Long, Message2>();
    
    public Conversation(long userId) {
        this.userId = userId;
    }
    
    /**
     * Precondition: a message was added earlier under message.clientId, or msg is null and
     * copyFrom throws NullPointerException. The incoming messageId carries the server id. The
     * stored object is updated in place, so anything holding it sees the new status.
     */
    public void updateMessage(boolean success, Message2 message) {
        long clientId = message.clientId;
        long createTime = message.messageId;
        Message2 msg = messagesById.get(clientId);
        // copyFrom keeps the stored createTime when it is nonzero, so the local send time stays.
        msg.copyFrom(message);
        if (success) {
            // re-key the message from its client id to the id it got from the server
            msg.messageId = createTime;
            messagesById.remove(msg.clientId);
            // After this, getMessage(serverId) finds the message, and a later addMessage with the
            // same server id merges into it instead of adding a duplicate.
            messagesById.put(createTime, msg);
            msg.status = Message2.STATUS_SENT;
        } else {
            msg.status = Message2.STATUS_FAILED;
        }
    }
    
    public boolean removeMessage(int index) {
        boolean result = false;
        // Returns false when index >= size or the list is empty; a negative index passes this
        // check and makes remove throw.
        if (!messages.isEmpty() && messages.size() > index) {
            messages.remove(index);
             if (!messages.isEmpty()) {
                 Message2 lastMsg = messages.get(messages.size() - 1);
                 if (lastMsg.type == Message2.TYPE_IMAGE)
                     lastText = "[图片]";
                 else
                     lastText = lastMsg.text;
                 lastTime = lastMsg.createTime;
             } else {
                 // With no messages left, lastTime keeps its old value.
                 lastText = null;
             }
             result = true;
        }
        return result;
    }
    
    /**
     * Returns true only for an unseen messageId. The unread count grows only when addUnread is set
     * and the sender is not the logged-in user; a repeated id just refreshes the stored copy.
     */
    public boolean addMessage(Message2 message, boolean addUnread) {
        boolean result = false;
        Message2 old = messagesById.get(message.messageId);
        if (old == null) {
            if (addUnread
                    && !message.isSelf())
                unreadCount++;
            messages.add(message);
            messagesById.put(message.messageId, message);
            result = true;
        } else {
            old.copyFrom(message);
        }

        // Ascending by createTime, so the last element is the newest; ties keep insertion order
        // because Collections.sort is stable.
        Collections.sort(messages);
        
        if (!messages.isEmpty()) {
            Message2 lastMsg = messages.get(messages.size() - 1);
            if (lastMsg.type == Message2.TYPE_IMAGE)
                lastText = "[图片]";
            else
                lastText = lastMsg.text;
            lastTime = lastMsg.createTime;
        } else {
            lastText = null;
        }
        
        // This thread's lastTime may have changed, so the manager's list is re-sorted, newest
        // first via compareTo.
        Collections.sort(PrivateMessageManager.getInstance().getConversations());
        return result;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public int compareByLastTime(Conversation another) {
        // Newer first: lastTime 200 against 100 gives -1, so the thread with 200 sorts ahead.
        return lastTime > another.lastTime ? -1 : lastTime < another.lastTime ? 1 : 0;
    }

    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }
    
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLastText(String text) {
        lastText = text;
    }

    public boolean clearUnread() {
        // Returns true only when there was something to clear; the manager's total drops by
        // exactly this thread's count.
        if (unreadCount != 0) {
            PrivateMessageManager.getInstance().reduceUnreadCount(unreadCount);
            unreadCount = 0;
            return true;
        }
        return false;
    }

    public long getUserId() {
        return userId;
    }
    
    public String getName() {
        return name;
    }
    
    public String getAvatarUrl() {
        return avatarUrl;
    }
    
    public String getLastText() {
        return lastText;
    }
    
    public long getLastTime() {
        return lastTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
    
    public List<Message2> getMessages() {
        return messages;
    }
    
    public Message2 getMessage(long messageId) {
        return messagesById.get(messageId);
    }

    @Override
    public int compareTo(Object another) {
        return compareByLastTime((Conversation) another);
    }
}
