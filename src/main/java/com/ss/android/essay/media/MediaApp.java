package com.ss.android.essay.media;

import com.ss.android.newmedia.NewMediaHost;

/**
 * Adds no behaviour of its own to NewMediaHost.
 */
public class MediaApp extends NewMediaHost {
}
