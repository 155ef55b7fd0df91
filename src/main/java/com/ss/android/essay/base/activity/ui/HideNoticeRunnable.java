/*
 * Hides the fragment's notice view (8 is View.GONE) when showNotice's delay ends, unless the
 * fragment is no longer active.
 */
package com.ss.android.essay.base.activity.ui;

class HideNoticeRunnable implements Runnable {
    HideNoticeRunnable(ActivityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(this.fragment.isActive() && this.fragment.noticeView != null) {
            this.fragment.noticeView.setVisibility(8);
        }

    }

    final ActivityListFragment fragment;
}
