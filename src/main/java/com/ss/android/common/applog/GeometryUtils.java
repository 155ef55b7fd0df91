/*
 * Contract for supplying the cloud-OS id that the common request parameters carry.
 */
package com.ss.android.common.applog;

/**
 * Supplies the id that the device's cloud OS (where it has one) assigns, sent as aliyun_uuid with
 * the common parameters.
 */
public interface GeometryUtils {
    String getAliyunUuid();
}
