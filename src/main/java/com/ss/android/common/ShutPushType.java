/*
 * Exactly two modes exist, so a check for one of them implies the other.
 */
package com.ss.android.common;

/**
 * How push is silenced when the user turns notifications off: by the app's own switch while the
 * service keeps running, or by closing the push service.
 */
public enum ShutPushType {
    BACK_CONTROL, CLOSE_SERVICE
}
