/*
 * Callback that receives the id of a user chosen in the UI.
 */
package com.ss.android.essay.base.followfans.ui;

public interface OnUserIdListener
{
    public abstract void onUserSelected(long userId);
}
