// Stand-in for Fabric's Crashlytics kit (com.crashlytics.android). No crash reports are sent from
// here; crashes go to the platform's own handler as usual.
package com.crashlytics.android;

public class Crashlytics {
    /** Would tag later crash reports with this user; there are none. */
    public static void setUserIdentifier(String identifier) {
    }
}
