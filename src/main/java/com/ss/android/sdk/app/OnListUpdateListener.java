/*
 * Callback reporting an update's boolean result and an int value.
 */
package com.ss.android.sdk.app;

public interface OnListUpdateListener
{
    public abstract void onUpdated(boolean result, int value);
}
