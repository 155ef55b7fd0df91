/*
 * A plain holder with no defaults beyond Java's zeros and null, so an unset type reads as 0, which
 * matches none of the listed types.
 */
package com.ss.android.essay.base.pm.task;

/**
 * What one private-message task is asked to do. type: 1 conversation list from the database,
 * 2 one conversation's history from the database, 3 one conversation from the server, 4 all new
 * messages from the server, 6 delete a conversation on the server.
 */
public class MessageRequest {

    public int type;
    public int count;
    /** The other user of the conversation. */
    public long userId;
    public int direction;
    public long cursor;
    public int fromType;
    public int[] supportTypes;
}
