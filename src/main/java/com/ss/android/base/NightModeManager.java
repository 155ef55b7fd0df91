/*
 * Holds a single static flag. Being volatile, a change made on one thread is seen by readers on
 * any other thread without locking.
 */
package com.ss.android.base;

/**
 * The app-wide night mode switch. AppConfig saves and restores it with the other settings.
 */
public class NightModeManager {

    private static volatile boolean nightMode;

    public static boolean isNightMode() {
        return nightMode;
    }

    public static void setNightMode(boolean night) {
        nightMode = night;
    }
}
