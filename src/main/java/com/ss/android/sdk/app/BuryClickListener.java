/*
 * Click listener for the bury button that passes each click to its controller's
 * onActionClicked(false).
 */
package com.ss.android.sdk.app;

import android.view.View;

class BuryClickListener implements View.OnClickListener {

    final DiggBuryController owner;

    BuryClickListener(DiggBuryController ctrl) {
        owner = ctrl;
    }

    @Override
    public void onClick(View v) {
        owner.onActionClicked(false);
    }
}
