/*
 * Plain holder for one music track; BgmDownloader treats a negative musicId as a bundled local
 * file.
 */
package com.ss.android.essay.media.music;

import com.ss.android.newmedia.data.ImageInfo;

public class MusicItem {
    public int musicId;
    public String name;
    public String url;
    public ImageInfo middleImage;
    public ImageInfo largeImage;
    public String localPath;
    public long size;
    
    public int status;
}
