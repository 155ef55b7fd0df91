package com.ss.android.newmedia;

class InitCompleteTask implements Runnable
{
    final AccountFragment owner;
    
    InitCompleteTask(final AccountFragment owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void run() {
        // initDone becomes true only after init() returns; if it throws, the flag stays false.
        this.owner.init();
        synchronized (AccountFragment.class) {
            AccountFragment.initDone = true;
        }
    }
}
