/*
 * Holds process-wide app switches in static fields. The constructor overwrites fourteen of them
 * from its arguments; the fields after those, from selectCheckboxDefault on, keep their defaults
 * until other code assigns them. Readers use the public fields directly, except the push shut
 * type, which is private and read through getShutPushType. Code that reads a field before any
 * config is built sees its default.
 */
package com.ss.android.newmedia;

import com.ss.android.common.ShutPushType;

/**
 * Build-time switches of an app. Constructing a config copies its arguments into the static
 * fields, so the last config built sets them for the whole process.
 */
public class NewMediaCustomConfig {

    /**
     * The welcome confirmation mode; it stays NO_WELCOME until a config is built.
     */
    public enum CONFIRM_WELCOME_TYPE {
        NO_WELCOME,
        FULL_SCREEN_WELCOME,
        DIALOG_WELCOME
    }

    public static boolean sChannelYidong = false;
    public static CONFIRM_WELCOME_TYPE sConfirmWelcomeType = CONFIRM_WELCOME_TYPE.NO_WELCOME;
    public static boolean sCloseBootReceiver = false;
    /**
     * Private, so only the constructor can change it.
     */
    private static ShutPushType sShutPushType = ShutPushType.BACK_CONTROL;
    public static boolean sCloseShortCutCreate = false;
    // the user must allow network use before the app goes online
    public static boolean sConfirmNetWork = false;
    // the user must confirm push notifications
    public static boolean sConfirmPush = false;
    public static boolean sMiPushInclude = false;
    public static boolean sGeTuiPushInclude = false;
    public static boolean sMyPushInclude = false;
    // the welcome dialog shows its remind checkbox, whose state is then stored
    public static boolean sShowWelcomeCheckBox = false;
    public static boolean sCloseAlarmWakeUp = false;
    public static boolean sCloseWeiBoSso = false;
    public static boolean sFFmpegInclude = false;

    /**
     * None of the fields from here on are assigned by the constructor.
     */
    public static boolean selectCheckboxDefault = false;
    // overwritten from the server's allow_settings_notify_enable through refreshNotifyEnable
    public static boolean settingsNotifyEnabled = true;
    public static boolean useMMUpdate = false;
    public static boolean storyDisabled = false;
    public static boolean romCheckDisabled = false;
    public static boolean disableDownloadDialog = false;

    public NewMediaCustomConfig(boolean channelYidong, CONFIRM_WELCOME_TYPE confirmWelcomeType,
            boolean closeBootReceiver, ShutPushType shutPushType, boolean closeShortCutCreate,
            boolean confirmNetWork, boolean confirmPush, boolean miPushInclude, boolean geTuiPushInclude,
            boolean myPushInclude, boolean showWelcomeCheckBox, boolean closeAlarmWakeUp, boolean closeWeiBoSso,
            boolean ffmpegInclude, boolean hasImageParam) {
        sChannelYidong = channelYidong;
        sConfirmWelcomeType = confirmWelcomeType;
        sCloseBootReceiver = closeBootReceiver;
        sShutPushType = shutPushType;
        sCloseShortCutCreate = closeShortCutCreate;
        sConfirmNetWork = confirmNetWork;
        sConfirmPush = confirmPush;
        sMiPushInclude = miPushInclude;
        sGeTuiPushInclude = geTuiPushInclude;
        sMyPushInclude = myPushInclude;
        sShowWelcomeCheckBox = showWelcomeCheckBox;
        sCloseAlarmWakeUp = closeAlarmWakeUp;
        sCloseWeiBoSso = closeWeiBoSso;
        sFFmpegInclude = ffmpegInclude;
    }

    /**
     * Returns BACK_CONTROL until a config sets another type.
     */
    public static ShutPushType getShutPushType() {
        return sShutPushType;
    }
}
