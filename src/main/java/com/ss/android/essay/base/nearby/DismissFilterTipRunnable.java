package com.ss.android.essay.base.nearby;

/**
 * Posted with a 5000 ms delay after the filter tip appears. It closes the tip only if the fragment
 * view still exists and that popup is still showing.
 */
class DismissFilterTipRunnable implements Runnable{
    final NearbyFragment fragment;
    DismissFilterTipRunnable(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void run() {
        if (fragment.isViewValid() && fragment.filterTipPopup != null && fragment.filterTipPopup.isShowing()) {
            fragment.filterTipPopup.dismiss();
            fragment.filterTipPopup = null;
        }
    }
}
