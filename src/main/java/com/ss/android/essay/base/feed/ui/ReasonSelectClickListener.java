/*
 * Row click listener in the dislike dialog that toggles one reason. It flips the select button and
 * adds the reason to, or removes it from, the adapter's selected set, which submit later copies.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.essay.base.feed.data.DislikeReason;

class ReasonSelectClickListener implements View.OnClickListener {
    final FeedPopupView.ReasonAdapter adapterHolder;
    final View selectButton;
    final DislikeReason reasonItem;

    ReasonSelectClickListener(FeedPopupView.ReasonAdapter adapter, View selectButton, DislikeReason reason) {
        adapterHolder = adapter;
        this.selectButton = selectButton;
        reasonItem = reason;
    }

    @Override
    public void onClick(View v) {
        // The new state is read from the button, so clicking a ticked row unticks it.
        boolean selected = !selectButton.isSelected();
        selectButton.setSelected(selected);
        if (selected) {
            adapterHolder.selectedReasons.add(reasonItem);
        } else {
            adapterHolder.selectedReasons.remove(reasonItem);
        }
    }
}
