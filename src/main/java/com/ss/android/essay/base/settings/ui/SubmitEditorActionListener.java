/*
 * Editor action handler that calls the fragment's saveHost for the done or unspecified keyboard
 * action and reports it handled; other actions get default handling.
 */
package com.ss.android.essay.base.settings.ui;

import android.view.KeyEvent;
import android.widget.TextView;

class SubmitEditorActionListener implements TextView.OnEditorActionListener {
    final SettingFragment fragment;

    SubmitEditorActionListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = true;
        // 6 is IME_ACTION_DONE, 0 is IME_ACTION_UNSPECIFIED
        if (actionId != 6 && actionId != 0) {
            // Returning false lets the text view apply its default behaviour, so actionId 5 (next)
            // moves focus on instead of saving.
            handled = false;
        } else {
            this.fragment.saveHost();
        }

        return handled;
    }
}
