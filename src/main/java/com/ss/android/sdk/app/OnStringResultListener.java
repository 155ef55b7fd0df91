/*
 * Single-method callback that delivers one String result.
 */
package com.ss.android.sdk.app;

public interface OnStringResultListener
{
    public abstract void onResult(String result);
}
