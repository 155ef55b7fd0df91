/*
 * AvatarCache subclass that places the app's share icon on external storage and extends cache
 * cleanup. getShareIconPath writes the icon from a drawable resource as a JPEG under
 * Android/data/<package>, only when it is missing. copyShareIcon runs that same method on an
 * ApiThread through ShareIconCopyTask. getKeepFileNames lists .dat names for image keys of
 * favorited items, and clearCache also empties an images subdirectory.
 */
package com.ss.android.essay.base.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ss.android.common.util.DirUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.newmedia.AvatarCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 分享应用的图标缓存
 */
public class ShareIconManager extends AvatarCache {
    private final String imageDir = cacheDir + "images/";
    private final String shareIconName = "AppShareIcon.jpg";

    public ShareIconManager(Context context) {
        super(context);
    }

    public InputStream compressToStream(Bitmap avatar, int quality, Bitmap.CompressFormat format) {
        // Returns null for a null bitmap or a quality outside 1 to 100; otherwise the bitmap is
        // compressed in memory in the given format and wrapped for reading.
        if (avatar == null || quality <= 0 || quality > 100) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        avatar.compress(format, quality, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    @Override
    protected Set<String> getKeepFileNames() {
        List<FeedItem> list = ChannelCache.getInstance(context).queryFavorites(0L, 3000);
        HashSet<String> result = new HashSet<String>();
        String key;
        int i = 0;
        // For each favorite, a valid large or middle image adds its key plus .dat; an invalid or
        // missing image adds nothing.
        for (FeedItem cell : list) {
            Essay essay = cell.essay;
            key = (essay.largeImage != null && essay.largeImage.isValid()) ? essay.largeImage.mKey : null;
            if (key != null) {
                result.add(key + ".dat");
            }

            key = (essay.middleImage != null && essay.middleImage.isValid()) ? essay.middleImage.mKey : null;
            if (key != null) {
                result.add(key + ".dat");
            }

            i++;
            // The counter is checked after each item is processed, so at most 2001 favorites are
            // scanned.
            if (i > 200 * 10) {
                break;
            }
        }
        return result;
    }

    @Override
    protected void clearCache(int currentSize, int sizeLimit) {
        super.clearCache(currentSize, sizeLimit);
        try {
            // The images subdirectory is cleared after the parent's cleanup; a failure here is
            // only logged.
            DirUtils.clearDir(imageDir, null);
        } catch (Exception e) {
            Logger.w("ImageManager", "clear cache exception: " + e);
        }
    }

    /**
     * 拷贝分享图标，不存在的情况下才会拷贝
     */
    public void copyShareIcon(){
        new ApiThread(new ShareIconCopyTask(this), "copy_share_icon", true).start();
    }
    /**
     * 获取分享应用图标的路径
     */
    public String getShareIconPath() {
        // Without mounted external storage this returns null, not an empty string.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String filePath = getExistingShareIconPath();

        // 文件未存在：从资源图标写入share目录
        if (StringUtils.isEmpty(filePath)) {
            if(context ==null){
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_app_icon_share);
            // Only a BitmapDrawable gets written; for any other drawable nothing is written, and
            // the recheck below returns an empty string.
            if (drawable instanceof BitmapDrawable) {
                FileUtils.writeToFile(compressToStream(((BitmapDrawable) drawable).getBitmap(), 100, Bitmap.CompressFormat.JPEG),
                        Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName, shareIconName);
            }
            // Existence is checked again instead of trusting the write, so a path comes back only
            // if the file is now there.
            filePath = getExistingShareIconPath();
        }

        return filePath;
    }

    /**
     * 获得已经存在的分享应用图标，否则返回""
     */
    public String getExistingShareIconPath() {
        // The path is built from the same directory and file name the writer uses, so both refer
        // to one file.
        String filePath = Environment
                .getExternalStorageDirectory().getPath()
                + "/Android/data/" + packageName + File.separator + shareIconName;
        if (!new File(filePath).exists()) {
            filePath = "";
        }
        return filePath;
    }
}
