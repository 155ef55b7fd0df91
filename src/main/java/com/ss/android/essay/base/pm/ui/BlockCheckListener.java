/*
 * Reacts to a change in the radio choice on PMBlockActivity: it logs an event under "more_tab",
 * then asks the activity to save block type 1 for the following button or 0 for anything else.
 */
package com.ss.android.essay.base.pm.ui;

import android.widget.RadioGroup;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;

/**
 * 私信屏蔽设置
 */
class BlockCheckListener implements RadioGroup.OnCheckedChangeListener {
    final PMBlockActivity activity;

    BlockCheckListener(PMBlockActivity act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkid) {

        // Any id other than checkbox_following, not just checkbox_all, maps to type 0.
        switch (checkid) {
            case R.id.checkbox_following:
                EventLogger.onEvent(activity, "more_tab", "chat_follow");
                int type1 = 1;
                activity.saveBlockType(type1);
                break;
            default: // checkbox_all
                EventLogger.onEvent(activity, "more_tab", "chat_all");
                int type = 0;
                activity.saveBlockType(type);
                break;
        }

    }

}
