/*
 * Carries one comment action request and its server result between CommentActionThread and its
 * Handler; counts start at -1 until a reply fills them.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.model.Comment;

import java.lang.ref.WeakReference;

public class CommentActionState
{

    CommentActionState(String action, long commentId, WeakReference<Comment> reference)
    {
        diggCount = -1;
        buryCount = -1;
        userDigg = -1;
        userBury = -1;
        this.action = action;
        this.commentId = commentId;
        this.reference = reference;
    }

    public final String action;
    public int buryCount;
    public final long commentId;
    public int diggCount;
    public String actionExists;
    /**
     * Held weakly so a pending request does not keep the comment alive.
     */
    public final WeakReference<Comment> reference;
    public int resultCode;
    public boolean succeeded;
    public int userBury;
    public int userDigg;
}
