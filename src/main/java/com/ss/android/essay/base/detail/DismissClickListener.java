/*
 * Click listener that only dismisses the MoreActionDialog it holds; the dialog attaches it to its
 * cancel button.
 */
package com.ss.android.essay.base.detail;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final MoreActionDialog dialog;

    DismissClickListener(MoreActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
