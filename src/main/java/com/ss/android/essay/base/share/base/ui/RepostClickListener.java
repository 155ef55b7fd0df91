/*
 * Forwards a click on whatever view it is attached to into RepostActivity.tryShare, so the click
 * starts a share attempt.
 */
package com.ss.android.essay.base.share.base.ui;

import android.view.View;

class RepostClickListener
    implements View.OnClickListener
{
    final RepostActivity activity;

    RepostClickListener(RepostActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.tryShare();
    }
}
