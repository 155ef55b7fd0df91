/*
 * Focus listener installed by BaseMobileFragment.attachFocusListener. On every focus change,
 * gained or lost, it posts ShowKeyboardRunnable to the view's message queue. It then forwards the
 * event to the listener the view had before.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
    
    final BaseMobileFragment fragment;
    final View view;
    /**
     * Null when the view had no listener before this one was installed.
     */
    final View.OnFocusChangeListener originalListener;
    
    FocusChangeListener(BaseMobileFragment fragment, View view, View.OnFocusChangeListener originalListener) {
        this.fragment = fragment;
        this.view = view;
        this.originalListener = originalListener;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 焦点变化时延迟弹出输入法，并转发给原有监听
        v.post(new ShowKeyboardRunnable(this));
        if (originalListener != null) {
            originalListener.onFocusChange(v, hasFocus);
        }
    }
    
}
