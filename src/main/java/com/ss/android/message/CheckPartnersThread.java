/*
 * Background thread that runs a WakeUpManager's partner-list fetch off the caller's thread. It
 * then clears the manager's checkingPartners flag so later checks may start again.
 */
package com.ss.android.message;

import com.ss.android.common.BaseThread;

class CheckPartnersThread extends BaseThread {
    final WakeUpManager wakeUpManager;

    CheckPartnersThread(WakeUpManager wakeUpManager, String name) {
        super(name);
        this.wakeUpManager = wakeUpManager;
    }

    @Override
    public void run() {
        try {
            this.wakeUpManager.fetchPartners();
            this.wakeUpManager.checkingPartners = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
