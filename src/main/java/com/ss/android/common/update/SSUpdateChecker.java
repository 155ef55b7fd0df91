package com.ss.android.common.update;

/**
 * New versions come from the app's own version service, through UpdateHelper.
 */
public class SSUpdateChecker implements UpdateChecker {
}
