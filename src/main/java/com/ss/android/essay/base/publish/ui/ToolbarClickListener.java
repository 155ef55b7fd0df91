/*
 * One click handler shared by the preview toolbar's views, dispatching on view id: back cancels,
 * the selected-status view toggles the current item and the finish view completes with the
 * selection; other ids do nothing.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class ToolbarClickListener implements View.OnClickListener {


    final MediaPreviewFragment presenter;


    ToolbarClickListener(final MediaPreviewFragment presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.back_view) {
            presenter.cancel();
        } else if (id == R.id.selected_status) {
            presenter.toggleCurrent();
        } else if (id == R.id.select_finish) {
            presenter.finishWithSelection();
        }
    }


}
