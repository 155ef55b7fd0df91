package com.ss.android.essay.base.pm.ui;

import com.ss.android.essay.base.pm.widget.PMMessageListView;

/**
 * Only a drop of more than 200px in list height scrolls to the bottom. Growth and smaller changes
 * are ignored.
 */
class PMSessionSizeListener implements PMMessageListView.OnSizeChangedListener {
    final PMSessionFragment fragment;

    PMSessionSizeListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {
        // Keep the newest message visible when the list height shrinks by more than 200px.
        if (oldh - h > 200) {
            fragment.scrollToBottom();
        }
    }
}
