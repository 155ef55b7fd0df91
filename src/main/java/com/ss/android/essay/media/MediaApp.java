package com.ss.android.essay.media;

import com.ss.android.newmedia.BaseApp;

/**
 * Adds no behaviour of its own to BaseApp.
 */
public class MediaApp extends BaseApp {
}
