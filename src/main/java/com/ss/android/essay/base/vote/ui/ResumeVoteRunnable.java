/*
 * Posted by VoteItemHolder 1500 ms after vote counts appear; it sets the AppData initialized flag
 * back to true and ends the vote through the callback.
 */
package com.ss.android.essay.base.vote.ui;

import com.ss.android.essay.base.app.AppData;

class ResumeVoteRunnable implements Runnable {

    final VoteItemHolder holder;

    ResumeVoteRunnable(VoteItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        AppData.initAdSdkIfNeeded().setInitialized(true); // set init
        // auto vote finish
        holder.callback.onVoteFinished();
    }
}
