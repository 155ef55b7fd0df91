package com.ss.android.sdk.activity;

/**
 * Per-app hook for the library's screens, made by AppConfig.createSdkActivityHelper. Nothing in
 * the app uses one yet, so it carries no behaviour.
 */
public class SdkActivityHelper {
}
