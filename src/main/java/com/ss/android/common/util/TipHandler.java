/*
 * Declares the tip and message calls a screen implements, so shared code can show feedback without
 * knowing the screen's class.
 */
package com.ss.android.common.util;

/**
 * A screen that can show short tips and messages over its content.
 */
public interface TipHandler {
    void showIconTipWithDuration(int message, String type, int status);

    void showTip(String message);

    void showCustomTip(String message, int headerResId, int iconResId);

    void showMessage(String message);
}
