/*
 * Callback reporting success, the action id and a message string.
 */
package com.ss.android.sdk.app;

public interface OnResultWithMessageListener
{
    public abstract void onResultWithMessage(boolean success, int actionId, String message);
}
