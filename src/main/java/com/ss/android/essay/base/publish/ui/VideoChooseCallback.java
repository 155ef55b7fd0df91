/*
 * Chooser callback for picking a video to publish. validateSelectedMedia returns an error string
 * for an unusable item or an empty string to accept it, logging pick events along the way;
 * onVideoTaken only logs a take_video event for items whose id is -1 and always returns false.
 */
package com.ss.android.essay.base.publish.ui;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.lib.media.chooser.ChooserCallbacks.ChooserCallback;
import com.ss.android.essay.lib.media.chooser.ChooserItem;

class VideoChooseCallback implements ChooserCallback {




    final UgcPublishEssayActivity activity;


    VideoChooseCallback(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public String validateSelectedMedia(final ChooserItem item) {
        if (null == item) {
            return activity.getString(R.string.unknow_choose_error);
        }

        String errorMsg = "";
        // Only type 1 items are checked; items of any other type get the empty string and pass.
        if (1 == item.getType()) {
            final String path = item.getPath();
            final int duration = Math.round(item.getDuration() / 1000);
            if (!UgcPublishEssayActivity.isVideoFile(path)) {
                errorMsg = activity.getString(R.string.unknow_video_content);
                EventLogger.onEvent(activity, "Pick_video", "local_video_fail");
            }
            // Accepted durations are 4 to 600 whole seconds; each later check overwrites errorMsg,
            // so a non-video path that is also too short reports only the short-duration message,
            // though both events are logged.
            if (duration * 1000 < 4000) {
                errorMsg = activity.getString(R.string.update_duration_too_short);
                EventLogger.onEvent(activity, "Pick_video", "click_Non_selectable");
            }
            if (duration * 1000 > 600000) {
                errorMsg = activity.getString(R.string.update_duration_too_long);
                EventLogger.onEvent(activity, "Pick_video", "click_Non_selectable");
            }

            // 选择视频时长统计
            if (StringUtils.isEmpty(errorMsg)) {
                // The accepted duration in seconds is logged as the event value.
                EventLogger.onEvent(activity, "Pick_video", "choose_video_time", duration, 0);
            }

        }
        return errorMsg;
    }

    @Override
    public boolean onVideoTaken(final ChooserItem item) {
        if (null != item) {
            final long id = item.getId();
            // -1 表示拍摄的视频
            if (-1 == id) {
                EventLogger.onEvent(activity, "Pick_video", "take_video");
            }
        }
        return false;
    }


}
