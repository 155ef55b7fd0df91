/*
 * Plain holder for the digg and bury counts that AuditActionTask reads from a successful audit
 * reply and sends as a handler message's payload.
 */
package com.ss.android.essay.base.auditing;

public class ActionCounts {
    private int diggCount;
    private int buryCount;
    public int getDiggCount() {
        return diggCount;
    }
    public void setDiggCount(int diggCount) {
        this.diggCount = diggCount;
    }
    public int getBuryCount() {
        return buryCount;
    }
    public void setBuryCount(int buryCount) {
        this.buryCount = buryCount;
    }
}
