/*
 * Implemented by hosting screens; callers pass icon and text resource ids.
 */
package com.ss.android.newmedia.app;

/**
 * A screen that shows short hints (an optional icon and a text) for the lists and controls it
 * hosts.
 */
public interface CommentHostActivity {
    void showTip(int iconResId, int textResId);
}
