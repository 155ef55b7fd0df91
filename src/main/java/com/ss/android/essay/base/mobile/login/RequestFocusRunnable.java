/*
 * Posted by attachFocusListener; it requests focus on the view on a later pass of the message
 * loop, which triggers FocusChangeListener and the keyboard.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class RequestFocusRunnable implements Runnable {
    
    final BaseMobileFragment fragment;
    final View view;
    
    RequestFocusRunnable(BaseMobileFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }
    
    @Override
    public void run() {
        view.requestFocus();
    }
    
}
