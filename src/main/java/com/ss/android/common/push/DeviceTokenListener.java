package com.ss.android.common.push;

/**
 * Registered with a push channel to hear about the device token it assigns.
 */
public interface DeviceTokenListener {
}
