/*
 * Contract for something that can be shown given a context; implementations range from no-ops to
 * dialogs and popups.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

public interface PopupAction
{
    void show(Context context);
}
