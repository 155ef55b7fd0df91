/*
 * Click listener for the digg button that passes each click to its controller's
 * onActionClicked(true).
 */
package com.ss.android.sdk.app;

import android.view.View;

class DiggClickListener implements View.OnClickListener {

    final DiggBuryController owner;

    DiggClickListener(DiggBuryController ctrl) {
        owner = ctrl;
    }

    @Override
    public void onClick(View v) {
        owner.onActionClicked(true);
    }
}
