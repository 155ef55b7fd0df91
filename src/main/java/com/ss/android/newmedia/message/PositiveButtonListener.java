/*
 * Bridges a plain View click on the alert's positive button to the dialog's DialogInterface
 * listener, passing BUTTON_POSITIVE. Nothing happens when no listener is set.
 */
package com.ss.android.newmedia.message;

import android.content.DialogInterface;
import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
    
    final AlertNotifyHelper.AlertNotifyDialog holder;
    
    PositiveButtonListener(final AlertNotifyHelper.AlertNotifyDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (null != holder.clickListener) {
            holder.clickListener.onClick(holder, DialogInterface.BUTTON_POSITIVE);
        }
    }

}
