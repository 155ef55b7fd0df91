package com.ss.android.essay.base.nearby;

import android.view.View;

/**
 * Closes the sex-filter tip popup when it is tapped and drops the fragment's reference so later
 * checks treat it as gone.
 */
class DismissFilterTipClickListener  implements  View.OnClickListener{
    final NearbyFragment fragment;
    DismissFilterTipClickListener(NearbyFragment frag){
        this.fragment = frag;
    }
    @Override
    public void onClick(View view) {
        fragment.filterTipPopup.dismiss();
        fragment.filterTipPopup = null;
    }
}
