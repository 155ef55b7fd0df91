/*
 * Holds a list of comments with a count and an active flag, which can be copied from another set
 * or reset.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class ActionSet
{

    public ActionSet()
    {
        this(null);
    }

    public ActionSet(ActionSet other)
    {
        users = new ArrayList<>();
        active = true;
        if (other != null)
        {
            // Copies the entries into this set's own list, so later changes to either set's list
            // do not show in the other.
            users.addAll(other.users);
            count = other.count;
            active = other.active;
        }
    }

    public void reset()
    {
        users.clear();
        count = 0;
        active = true;
    }

    public boolean active;
    public int count;
    public final List<Comment> users;
}
