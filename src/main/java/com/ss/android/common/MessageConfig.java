package com.ss.android.common;

/**
 * The settings the push side's message scheduler is created with.
 */
public interface MessageConfig {
}
