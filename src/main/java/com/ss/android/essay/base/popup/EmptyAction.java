/*
 * No-op PopupAction: show returns without using the context.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

public class EmptyAction implements PopupAction
{
    @Override
    public void show(Context context)
    {
    }
}
