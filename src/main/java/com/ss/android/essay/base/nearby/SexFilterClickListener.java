package com.ss.android.essay.base.nearby;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * Opens the sex filter dialog from the title bar, creating it on first use and reusing it
 * afterwards. It logs a neighbor/select event and closes the filter tip if it is still showing.
 */
class SexFilterClickListener implements View.OnClickListener{
    final NearbyFragment fragment;

    SexFilterClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view) {
        EventLogger.onEvent(fragment.getActivity(), "neighbor", "select");
        if (fragment.filterDialog == null) fragment.filterDialog = fragment.new SexFilterDialog(fragment.getActivity());
        fragment.filterDialog.show();
        if (fragment.filterTipPopup != null && fragment.filterTipPopup.isShowing()) {
            fragment.filterTipPopup.dismiss();
            fragment.filterTipPopup = null;
        }
    }
}
