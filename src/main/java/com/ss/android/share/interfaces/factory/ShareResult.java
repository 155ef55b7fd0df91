/*
 * Outcomes a share handler reports from the server's answer; FAILED covers every answer not
 * recognised.
 */
package com.ss.android.share.interfaces.factory;

/**
 * How a share posted by the server ended.
 */
public enum ShareResult {
    SUCCESS,
    /**
     * The user's app session has ended.
     */
    SESSION_EXPIRED,
    /**
     * The account bound on the platform no longer lets the server post.
     */
    PLATFORM_EXPIRED,
    FAILED
}
