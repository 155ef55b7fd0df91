/*
 * Relays a settings switch change to its fragment: it logs a more_tab event naming the new state,
 * then passes the checked value to setAllowPushNotification.
 */
package com.ss.android.essay.base.settings.ui;

import android.widget.CompoundButton;

import com.ss.android.common.event.EventLogger;

class ChatPushToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFragment fragment;

    ChatPushToggleListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        EventLogger.onEvent(this.fragment.getActivity(), "more_tab", checked?"chat_push_on":"chat_push_off");
        this.fragment.setAllowPushNotification(checked);
    }
}
