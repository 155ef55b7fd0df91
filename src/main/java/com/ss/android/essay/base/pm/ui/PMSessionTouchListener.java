/*
 * Hides the soft keyboard whenever the message list is touched, using the list's window token. It
 * returns false, so the list still receives the touch and can scroll and handle clicks.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PMSessionTouchListener implements View.OnTouchListener {
    final PMSessionFragment fragment;

    PMSessionTouchListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FragmentActivity activity = fragment.getActivity();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fragment.messageList.getWindowToken(), 0);
        return false;
    }
}
