/*
 * Holds endpoint URLs for media upload, UGC posting and zone count requests. Each URL is built
 * once, at class load, by passing its path to the inherited static buildUrl.
 */
package com.ss.android.essay.lib.app;

import com.ss.android.essay.media.MediaApp;

public class ApiUrls extends MediaApp {
    public static final String imageUploadPath = buildUrl("/neihan/file/upload/v1/image/");
    public static final String videoUploadPath = buildUrl("/neihan/file/upload/v1/video/");
    public static final String videoUploadInfoPath = buildUrl("/neihan/video/upload_info/");

    public static final String ugcPostPath = buildUrl("/2/essay/zone/ugc/post/v2/");

    public static final String feedCountPath = buildUrl("/2/essay/zone/feed/count/");

    public static final String categoryCountPath = buildUrl("/2/essay/zone/category/count/");
    
}
