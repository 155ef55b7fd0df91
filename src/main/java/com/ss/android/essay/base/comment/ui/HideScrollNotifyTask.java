/*
 * Posted by showScrollNotify to hide the scroll hint after 3000 ms; pending runs are removed
 * before a new hint shows.
 */
package com.ss.android.essay.base.comment.ui;

/**
 * task to hide scroll notify
 */
class HideScrollNotifyTask implements Runnable {

    final CommentListFragment owner;

    HideScrollNotifyTask(CommentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideScrollNotify();
    }

}
