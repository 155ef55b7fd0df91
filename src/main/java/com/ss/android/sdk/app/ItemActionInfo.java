/*
 * Immutable value holder pairing an item key with an action type and a time, all set once in the
 * constructor.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.ItemKey;

public class ItemActionInfo
{
    public ItemActionInfo(ItemKey key, int action, long time)
    {
        this.key = key;
        this.actionType = action;
        this.time = time;
    }

    public final ItemKey key;
    public final int actionType;
    public final long time;
}
