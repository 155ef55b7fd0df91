package com.ss.android.essay.base.nearby;

import android.view.View;

import com.ss.android.essay.base.widget.SuccessDialog;

/**
 * Handles the OK button of the dialog shown after the location was cleared: it closes that dialog
 * and switches the fragment to its location guide.
 */
class ClearLocationClickListener implements View.OnClickListener{
    final NearbyFragment fragment;
    final SuccessDialog dialog;
    ClearLocationClickListener(NearbyFragment frag, SuccessDialog dialog){
        this.fragment = frag;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
        fragment.showGuide();
    }
}
