/*
 * Runnable that AlertManager posts on its handler, so that checkAlert runs once the scheduled
 * delay passes.
 */
package com.ss.android.newmedia;

class AlertCheckTask implements Runnable {

    final AlertManager manager;
    
	AlertCheckTask(AlertManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
		manager.checkAlert();
	}
}
