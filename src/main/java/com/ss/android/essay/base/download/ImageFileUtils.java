/*
 * Looks up images in Fresco's main disk cache. One method copies a cached file into the
 * AvatarCache image directory and returns that copy's path; the other picks the first cached url
 * of an ImageInfo. Each miss is returned as an empty string.
 */
package com.ss.android.essay.base.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;
import com.ss.android.utility.FileNameUtils;

import java.io.File;
import java.util.List;

public class ImageFileUtils {

    /**
     * 根据url获取到存储路径
     * <p>
     * 如果传入的url没有被缓存则返回空字符串
     */
    public static String getCachedImagePath(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);

        if (!ListImageLoader.isCached(uri)) {
            return "";
        }
        final ImageRequest request = ImageRequest.fromUri(uri);
        // Disk cache files are stored under the encoded-image key of a plain request for the uri,
        // the same key isCached checks.
        final CacheKey key = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request);

        // The cast requires the disk cache to return a file-backed resource.
        File file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(key)).getFile();
        if (file == null) {
            return "";
        }

        // 拷贝缓存文件
        AvatarCache weiboAvatarCache = new AvatarCache(context);
        String dirStr = weiboAvatarCache.getImageDir();
        String sourceFileName = FileNameUtils.getTargetFileName(file.getName());

        File apkFile = new File(dirStr, sourceFileName);

        // An earlier copy with the same target name is reused, so repeated calls copy the file
        // only once.
        if (!apkFile.exists()) {
            FileUtils.copyFile(file.getAbsolutePath(), dirStr, sourceFileName);
        }
        return apkFile.getAbsolutePath();
    }

    public static String getFirstCachedUrl(ImageInfo imageInfo) {
        // Nothing is looked up unless external storage is mounted.
        if (imageInfo != null
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            List<ImageUrlItem> urlList = ImageInfo.extractImageUrlList("", imageInfo.mUrlList);
            if (urlList == null || urlList.isEmpty()) {
                return "";
            } else {
                int N = urlList.size();
                // Urls are checked in list order, and the first one found in the disk cache wins.
                for (int i = 0; i < N; i++) {
                    if (ListImageLoader.isCached(Uri.parse(urlList.get(i).url))) {
                        return urlList.get(i).url;
                    }
                }
                return "";
            }
        } else {
            return "";
        }
    }
}
