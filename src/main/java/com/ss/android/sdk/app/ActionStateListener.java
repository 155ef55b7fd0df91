/*
 * Lets callers read and store the ItemActionState kept for a media item.
 */
package com.ss.android.sdk.app;

import com.ss.android.sdk.MediaItem;

public interface ActionStateListener
{

    public abstract ItemActionState getActionState(MediaItem mediaItem);

    public abstract void setActionState(MediaItem mediaItem, ItemActionState itemActionState);
}
