/*
 * Keeps the preview fragment's selection-count label current: each chooser refresh rewrites
 * selectNum with selectionText(), but only while the fragment reports itself active.
 */
package com.ss.android.essay.base.publish.ui;

import com.ss.android.essay.lib.media.chooser.ChooserManager.ChooserRefreshListener;

class ChooserRefreshHandler implements ChooserRefreshListener {




    final MediaPreviewFragment presenter;




    ChooserRefreshHandler(final MediaPreviewFragment presenter) {
        this.presenter = presenter;
    }




    @Override
    public void onRefresh() {
        if (presenter.isActive()) {
            presenter.selectNum.setText(presenter.selectionText());
        }
    }


}
