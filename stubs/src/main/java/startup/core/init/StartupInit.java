// Stand-in for the outside library startup.core.init.StartupInit, whose hook the splash screen
// calls as it is created. The library itself is not to be had; the stand-in hook does nothing.
package startup.core.init;

import android.app.Activity;

public final class StartupInit {
    private StartupInit() {
    }

    public static void onActivityCreate(Activity activity) {
    }
}
