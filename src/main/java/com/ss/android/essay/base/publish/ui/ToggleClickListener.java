/*
 * Click listener that flips the selected state of the publish activity's secret switch, so each
 * tap alternates it.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final UgcPublishEssayActivity activity;
    ToggleClickListener(UgcPublishEssayActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.secretSwitch.setSelected(!activity.secretSwitch.isSelected());
    }
}
