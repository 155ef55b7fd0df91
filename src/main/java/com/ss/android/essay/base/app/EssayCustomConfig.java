/*
 * Holds the app's fixed feature flags for push, the welcome screen, the boot receiver and similar
 * settings, which the LibCustomConfig constructor stores in static fields. logConfig is called
 * from BaseApplication's constructor. It builds the instance with hard-coded values and then, when
 * Logger.debug() is on, logs the resulting static fields.
 */
package com.ss.android.essay.base.app;

import android.util.Log;

import com.ss.android.common.ShutPushType;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.lib.app.LibCustomConfig;
import com.ss.android.newmedia.NewMediaCustomConfig;

public class EssayCustomConfig extends LibCustomConfig {
    /**
     * Forwards all sixteen flags to LibCustomConfig in the same order; the last two fill reserved3
     * and reserved4.
     */
    public EssayCustomConfig(boolean channelYidong,
                           NewMediaCustomConfig.CONFIRM_WELCOME_TYPE confirmWelcomeType,
                           boolean closeBootReceiver,
                           ShutPushType shutPushType,
                           boolean closeShortCutCreate,
                           boolean confirmNetWork,
                           boolean confirmPush,
                           boolean miPushInclude,
                           boolean geTuiPushInclude,
                           boolean myPushInclude,
                           boolean showWelcomeCheckBox,
                           boolean closeAlarmWakeUp,
                           boolean closeWeiBoSso,
                           boolean fFmpegInclude,
                           boolean reserved3,
                           boolean reserved4) {
        super(channelYidong, confirmWelcomeType, closeBootReceiver, shutPushType, closeShortCutCreate,
                confirmNetWork, confirmPush, miPushInclude, geTuiPushInclude, myPushInclude,
                showWelcomeCheckBox, closeAlarmWakeUp, closeWeiBoSso, fFmpegInclude, reserved3, reserved4);
    }

    public static void logConfig() {
		final boolean channelYidong = false;
		NewMediaCustomConfig.CONFIRM_WELCOME_TYPE confirmWelcomeType = NewMediaCustomConfig.CONFIRM_WELCOME_TYPE.FULL_SCREEN_WELCOME;
		// The selector is the constant 0, so case 0 always wins and the preset FULL_SCREEN_WELCOME
		// is replaced by NO_WELCOME. A selector of 1 or 2 would pick FULL_SCREEN_WELCOME or
		// DIALOG_WELCOME.
		switch (0) {
			case 0:
				confirmWelcomeType = NewMediaCustomConfig.CONFIRM_WELCOME_TYPE.NO_WELCOME;
				break;
			case 1:
				confirmWelcomeType = NewMediaCustomConfig.CONFIRM_WELCOME_TYPE.FULL_SCREEN_WELCOME;
				break;
			case 2:
				confirmWelcomeType = NewMediaCustomConfig.CONFIRM_WELCOME_TYPE.DIALOG_WELCOME;
				break;
			default:
				break;
		}
		final boolean closeBootReceiver = false;
		ShutPushType shutPushType = ShutPushType.BACK_CONTROL;
		// The same fixed selector applies: 0 gives BACK_CONTROL, 1 would give CLOSE_SERVICE, and
		// any other value keeps the preset BACK_CONTROL.
		switch (0) {
			case 0:
				shutPushType = ShutPushType.BACK_CONTROL;
				break;
			case 1:
				shutPushType = ShutPushType.CLOSE_SERVICE;
				break;
			default:
				break;
		}
		final boolean closeShortCutCreate = false;
		final boolean confirmNetWork = false;
		final boolean confirmPush = false;
		final boolean miPushInclude = true;
		final boolean geTuiPushInclude = true;
		final boolean myPushInclude = true;
		final boolean showWelcomeCheckBox = false;
		final boolean closeAlarmWakeUp = false;
		final boolean closeWeiBoSso = false;

		final boolean ffmpegInclude = true;
		
		// This fills the reserved3 slot of the constructor, while reserved4 is passed as false.
		final boolean hasImageParam = true;

        // the constructor fills the static config fields logged below
        new EssayCustomConfig(channelYidong, confirmWelcomeType, closeBootReceiver, shutPushType,
                closeShortCutCreate, confirmNetWork, confirmPush, miPushInclude, geTuiPushInclude,
                myPushInclude, showWelcomeCheckBox, closeAlarmWakeUp, closeWeiBoSso, ffmpegInclude,
                hasImageParam, false);
		// Nothing is logged unless Logger.debug() is true. The push type is read through
		// getShutPushType(), the others as fields, and the two reserved flags are not logged.
		if (Logger.debug()) {
            Log.d("EssayCustomConfig", "sChannelYidong = " + sChannelYidong);
            Log.d("EssayCustomConfig", "sCloseBootReceiver = " + sCloseBootReceiver);
            Log.d("EssayCustomConfig", "sCloseShortCutCreate = " + sCloseShortCutCreate);
            Log.d("EssayCustomConfig", "sConfirmNetWork = " + sConfirmNetWork);
            Log.d("EssayCustomConfig", "sConfirmPush = " + sConfirmPush);
            Log.d("EssayCustomConfig", "sConfirmWelcomeType = " + sConfirmWelcomeType);
            Log.d("EssayCustomConfig", "sShutPushType = " + getShutPushType());
            Log.d("EssayCustomConfig", "sMiPushInclude = " + sMiPushInclude);
            Log.d("EssayCustomConfig", "sGeTuiPushInclude = " + sGeTuiPushInclude);
            Log.d("EssayCustomConfig", "sMyPushInclude = " + sMyPushInclude);
            Log.d("EssayCustomConfig", "sShowWelcomeCheckBox = " + sShowWelcomeCheckBox);
            Log.d("EssayCustomConfig", "sCloseAlarmWakeUp = " + sCloseAlarmWakeUp);
            Log.d("EssayCustomConfig", "sCloseWeiBoSso = " + sCloseWeiBoSso);
            Log.d("EssayCustomConfig", "sFFmpegInclude = " + sFFmpegInclude);
        }
	}
}
