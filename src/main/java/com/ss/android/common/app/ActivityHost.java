/*
 * Lets helper code accept one type for both kinds of screen. Through it, helpers can ask whether
 * the screen is in front or still has its views, and can start activities with or without a
 * result.
 */
package com.ss.android.common.app;

import android.content.Intent;

/**
 * A screen that helpers can start activities from and ask about its state: the base activity
 * and the base fragment both are one.
 */
public interface ActivityHost {

    /**
     * True while the screen is resumed and in front.
     */
    boolean isActive();

    /**
     * True while the screen's views exist, that is until it is destroyed.
     */
    boolean isViewValid();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
