// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric), which starts kits such
// as Crashlytics. The stand-in kits have nothing to start.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public final class Fabric {
    private Fabric() {
    }

    /**
     * This starts no kit and returns void, whereas Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
