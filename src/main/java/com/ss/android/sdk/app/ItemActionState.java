/*
 * Holds per-item action state for a fixed itemId: separate digg, bury and repin sets, three flags
 * starting false, and userAction starting at -1.
 */
package com.ss.android.sdk.app;

public class ItemActionState
{

    public ItemActionState(long itemId)
    {
        dirty = false;
        userAction = -1;
        diggSet = new ActionSet();
        burySet = new ActionSet();
        repinSet = new ActionSet();
        actionFlags = (new boolean[] {
            false, false, false
        });
        this.itemId = itemId;
    }

    public final long itemId;
    public boolean dirty;
    public int userAction;
    public long updateTime;
    public final ActionSet diggSet;
    public final ActionSet burySet;
    public final ActionSet repinSet;
    public final boolean actionFlags[];
}
