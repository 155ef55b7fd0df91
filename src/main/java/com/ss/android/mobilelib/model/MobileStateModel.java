/*
 * An enum singleton that holds, across screens, the number a code went to, the server's retry
 * interval and the time of sending. Its fields are plain and unsynchronized, and they start as
 * null, -1 and 0.
 */
package com.ss.android.mobilelib.model;

/**
 * The number a code was last sent to, with the server's retry interval and the send time, shared
 * by the presenters of one flow. A negative retry time means no code is pending.
 */
public enum MobileStateModel {
    INSTANCE;

    private String mobile;
    private int retryTime = -1;
    private long lastSendTime;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }
}
