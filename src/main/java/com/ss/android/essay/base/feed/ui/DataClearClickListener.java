/*
 * Dialog button listener that, for whichever button is pressed, tells the given feed fragment its
 * data was cleared.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.DialogInterface;

class DataClearClickListener implements DialogInterface.OnClickListener {
    final BaseFeedFragment feedFragment;

    DataClearClickListener(BaseFeedFragment feedFragment) {
        this.feedFragment = feedFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        feedFragment.onDataCleared();
    }
}
