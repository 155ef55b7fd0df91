/*
 * PopupAction whose show ignores its context and displays nothing.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

public class BlankAction implements PopupAction
{
    @Override
    public void show(Context context)
    {
    }
}
