// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics). No analytics service
// is reached from here: nothing is fetched or sent.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    /** Would refresh the online parameters from Umeng; there are none to fetch. */
    public static void updateOnlineConfig(Context context) {
    }
}
