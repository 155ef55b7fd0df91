/*
 * A single callback carrying whether the refresh succeeded and an int error code.
 */
package com.ss.android.sdk.app;

/**
 * Told by SpipeDataManager after each change of the sign-in state, before its other listeners.
 */
public interface OnAccountRefreshListener {
    void onAccountRefresh(boolean success, int error);
}
