/*
 * Posted by showNotice with a delay to hide the fragment's notice bar.
 */
package com.ss.android.essay.base.comment.ui;

class HideNotifyTask implements Runnable {

    final CommentListFragment owner;

    HideNotifyTask(CommentListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hideNotify();
    }

}
