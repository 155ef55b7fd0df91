/*
 * Adds nothing to View; what it shows is whatever background and size its creator gives it.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.view.View;

/**
 * The colored strip laid over a translucent status bar; its background is the tint.
 */
public class StatusBarTintView extends View {

    public StatusBarTintView(Context context) {
        super(context);
    }
}
