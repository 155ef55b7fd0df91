/*
 * Reads the SIM's line number through a TelephonyManager and normalises it. A missing manager, a
 * denied permission or an empty result each give null.
 */
package com.ss.android.common.util;

import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The SIM's own number without a leading "+86", or null when it is unknown or may not be
     * read.
     */
    public static String getPhoneNumber(TelephonyManager tm) {
        if (tm == null) {
            return null;
        }
        String number;
        try {
            // Without the phone-state permission this throws SecurityException, which becomes null
            // instead of reaching the caller.
            number = tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
        // Only the exact prefix "+86" is cut, so "+86123" becomes "123" while other country codes
        // stay as they are.
        if (number != null && number.startsWith("+86")) {
            number = number.substring(3);
        }
        return StringUtils.isEmpty(number) ? null : number;
    }
}
