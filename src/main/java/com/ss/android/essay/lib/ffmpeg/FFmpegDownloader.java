/*
 * Downloads one zip archive into a save folder and unpacks it there once the download completes.
 * Keys are the URL itself: toKey, getDownloadUrl and getFileName route through protected hooks
 * that return the URL unchanged or a fixed file name. When the base downloader reports completion,
 * onDownloadComplete extracts the archive into the folder it was saved in, skipping entries that
 * would escape it.
 */
package com.ss.android.essay.lib.ffmpeg;

import com.ss.android.newmedia.downloads.BaseDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FFmpegDownloader extends BaseDownloader {
    public FFmpegDownloader(String saveDir) {
        super(saveDir);
    }

    @Override
    protected String getDownloadUrl(Object key) {
        return toRemoteUrl((String) key);
    }

    protected String toCacheKey(String url) {
        return url;
    }

    @Override
    protected String getFileName(Object key) {
        return zipFileName((String) key);
    }

    /**
     * Every key maps to the same fixed file name here, so all downloads share one archive path
     * under saveDir.
     */
    protected String zipFileName(String cacheKey) {
        return "nhmm_4_4_x.zip";
    }

    protected String toRemoteUrl(String cacheKey) {
        return cacheKey;
    }

    @Override
    protected void onDownloadComplete(Object key) throws IOException {
        extractZip((String) key);
    }

    @Override
    protected Object toKey(Object urlOrKey) {
        return toCacheKey((String) urlOrKey);
    }

    /**
     * Lets the download of the url go on, or starts it when none runs, without waiting for its
     * end.
     */
    public void allowDownload(String url) {
        download(url, null, false);
    }

    protected void extractZip(String cacheKey) throws IOException {
        // saveDir is concatenated directly, so it must end with a separator, as FFmpegManager's
        // save dir does.
        final File zipFile = new File(saveDir + zipFileName(cacheKey));
        if (!zipFile.exists() || !zipFileName(cacheKey).endsWith("zip"))
            return;

        String dstFolder = saveDir;

        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            // The trailing separator stops a sibling folder that merely shares the prefix, such as
            // ".../lib2" against ".../lib", from passing the checks below.
            String dstRoot = new File(dstFolder).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory())
                {
                    // A separator is appended to the directory's canonical path too, so an entry
                    // that resolves to the root folder itself still matches dstRoot.
                    File dir = new File(saveDir + entry.getName());
                    // skip entries that would land outside the target folder
                    if (!(dir.getCanonicalPath() + File.separator).startsWith(dstRoot))
                        continue;
                    dir.mkdir();
                } else {
                    String dstFilename = dstFolder + entry.getName();
                    File file = new File(dstFilename);
                    // skip entries that would land outside the target folder
                    if (!file.getCanonicalPath().startsWith(dstRoot))
                        continue;
                    FileOutputStream out = new FileOutputStream(file);

                    byte[] buffer = new byte[2048];
                    int nLength;
                    // zin.read returns -1 at the end of the current entry, so each file receives
                    // only its own bytes.
                    while ((nLength = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, nLength);
                    }
                    out.close();
                }
            }
            zin.close();

        } catch (IOException e) {
            // The zip is deleted before the exception reaches the caller of onDownloadComplete.
            zipFile.delete();
            throw e;
        }
    }
}
