/*
 * Turns a list of media items into one ActionData per item, in list order, each built with the
 * same string, long and platform list.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionDataBatch
{

    public ActionDataBatch(String s, long l, List<? extends MediaItem> items, List<ChannelInfo> platforms)
    {
        // A null or empty list leaves actions empty rather than failing.
        if (items != null && !items.isEmpty())
        {
            int size = items.size();
            for (int index = 0; index < size; index++)
            {
                ActionData actionData = new ActionData(s, l, items.get(index), platforms);
                actions.add(actionData);
            }
        }
    }

    public List<ActionData> actions = new ArrayList<>();
}
