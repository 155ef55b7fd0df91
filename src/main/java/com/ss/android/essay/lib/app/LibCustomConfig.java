/*
 * Carries the inherited display options plus one extra flag, which the constructor copies into the
 * static enabled field.
 */
package com.ss.android.essay.lib.app;

import com.ss.android.common.ShutPushType;
import com.ss.android.newmedia.NewMediaCustomConfig;

public class LibCustomConfig extends NewMediaCustomConfig {
    /**
     * Static, so the value is shared by every instance. The most recently built config sets it,
     * and it stays true until a config is constructed.
     */
    public static boolean enabled = true;

    public LibCustomConfig(boolean showWeixin, CONFIRM_WELCOME_TYPE confirmWelcomeType,
                           boolean requireAlwaysOnDevice, ShutPushType shutPushType,
                           boolean noUpdate,
                           boolean showGroupPlusShareLayout, boolean showGroupPlusWeiboMsg,
                           boolean showCategoryFilter, boolean bPhotoPageWeiXinCircleAtEnd,
                           boolean bMessageListIndependence, boolean bGroupOperationOnItemView,
                           boolean bGroupOperationOnBottomView, boolean showBuryAndDigg,
                           boolean showShare, boolean showMorePlatform, boolean param) {
        super(showWeixin, confirmWelcomeType, requireAlwaysOnDevice, shutPushType, noUpdate,
                showGroupPlusShareLayout, showGroupPlusWeiboMsg, showCategoryFilter,
                bPhotoPageWeiXinCircleAtEnd, bMessageListIndependence, bGroupOperationOnItemView,
                bGroupOperationOnBottomView, showBuryAndDigg, showShare, showMorePlatform);
        // The last constructor argument overwrites enabled for the whole process, not only for
        // this instance.
        enabled = param;
    }
}
