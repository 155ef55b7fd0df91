/*
 * Plain data holder with public fields and no behaviour of its own.
 */
package com.ss.android.newmedia.data;

/**
 * An app used recently on the device, with the time it was last used.
 */
public class ClientApp {
    public String name;
    public long lastUsedTime;
}
