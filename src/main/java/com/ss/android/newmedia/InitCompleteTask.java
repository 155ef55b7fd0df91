/*
 * Runs the host's init, then sets the shared initDone flag under the NewMediaHost class lock.
 */
package com.ss.android.newmedia;

class InitCompleteTask implements Runnable
{
    final NewMediaHost owner;
    
    InitCompleteTask(final NewMediaHost owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void run() {
        this.owner.init();
        synchronized (NewMediaHost.class) {
            NewMediaHost.initDone = true;
        }
    }
}
