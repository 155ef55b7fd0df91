/*
 * Flips the selected state of the clicked view, which BindAcceptListener reads to decide whether
 * to download.
 */
package com.ss.android.sdk.app;

import android.view.View;

class BindToggleListener
    implements android.view.View.OnClickListener
{

    BindToggleListener(BindAppFragment bindAppFragment)
    {
        fragment = bindAppFragment;
    }

    @Override
    public void onClick(View view)
    {
        view.setSelected(!view.isSelected());
    }

    final BindAppFragment fragment;
}
