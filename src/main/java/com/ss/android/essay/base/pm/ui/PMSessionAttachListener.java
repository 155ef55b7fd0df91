/*
 * Opens the media chooser from the chat fragment when the attach button is tapped; request code 91
 * brings the picked image back to PMSessionFragment.onActivityResult.
 */
package com.ss.android.essay.base.pm.ui;

import android.view.View;

import com.ss.android.essay.lib.media.chooser.ChooserCallbacks;

class PMSessionAttachListener implements View.OnClickListener {
    final PMSessionFragment fragment;

    PMSessionAttachListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ChooserCallbacks.startChooser(fragment.getActivity(), fragment,
                91, 5, 1, 1, null);
    }
}
