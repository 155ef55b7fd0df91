/*
 * Outcome of a background task, posted as a Message's obj. Each task fills only its own fields:
 * message for uploads, messages and hasMore for loads, sessions for the session list, and
 * hasNewMessage for checks.
 */
package com.ss.android.essay.base.pm.task;

import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.message.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台任务的执行结果
 * 
 */
public class TaskResult {

    /**
     * 0 means success. Tasks set 17 for empty or rejected responses, 15 for upload exceptions, or
     * a code from UrlUtils.
     */
    public int code;
    public MessageRequest request;
    public String errorMessage;

    // Single object
    public Message2 message = new Message2();

    // message list result
    public List<Message2> messages = new ArrayList<Message2>();

    public boolean hasNewMessage;

    // session list result
    public List<Conversation> sessions = new ArrayList<Conversation>();
    public boolean hasMore;

}
