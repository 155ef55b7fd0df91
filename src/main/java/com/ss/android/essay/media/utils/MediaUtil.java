/*
 * Names the maker's working files under one cache directory and reads facts from media files.
 * Every path getter goes through getTempDir, which records the directory in a static field.
 * deleteTempFiles later removes the fixed-name files there, so it does nothing until some getter
 * has run in this process. MediaExtractor fills a MediaFile's video and audio descriptors,
 * MediaMetadataRetriever yields MediaInfo and covers, and divisionFrames cuts a video's frame
 * count into fixed-length edit frames.
 */
package com.ss.android.essay.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;
import com.ss.android.essay.media.StickerFrame;
import com.ss.android.essay.media.io.AudioFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;

import java.io.File;
import java.io.IOException;

/**
 * Working files of the media maker and what can be read from media files with the platform's
 * extractor and retriever.
 */
public class MediaUtil {
    /**
     * The same names are used by the getters and by deleteTempFiles, so changing one here changes
     * both.
     */
    private static final String VIDEO_TEMP_NAME = "video.yuv";
    private static final String AUDIO_TEMP_NAME = "audio.pcm";
    private static final String MEDIA_TEMP_NAME = "media.mp4";

    /**
     * Remembered by getTempDir, so the clean-up after the maker closes needs no context.
     */
    private static String tempDir;

    /**
     * media_tmp in the external cache, or in the internal cache when there is no external storage.
     * Created if missing.
     */
    public static String getTempDir(Context context) {
        File base = context.getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is not available.
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "media_tmp");
        dir.mkdirs();
        // Overwritten on every call, so deleteTempFiles uses the directory from the latest call.
        tempDir = dir.getAbsolutePath();
        return tempDir;
    }

    /**
     * Raw frames of a recording.
     */
    public static String getVideoTempPath(Context context) {
        return getTempDir(context) + File.separator + VIDEO_TEMP_NAME;
    }

    /**
     * Raw PCM of a recording.
     */
    public static String getAudioTempPath(Context context) {
        return getTempDir(context) + File.separator + AUDIO_TEMP_NAME;
    }

    /**
     * The file an edit is made into.
     */
    public static String getMediaTempPath(Context context) {
        return getTempDir(context) + File.separator + MEDIA_TEMP_NAME;
    }

    /**
     * The working file next to a given publish path, e.g. /x/a.mp4 gives /x/tmp_a.mp4; without a
     * publish path it is getMediaTempPath.
     */
    public static String getMediaPubTempPath(Context context, String pubPath) {
        if (pubPath == null) {
            return getMediaTempPath(context);
        }
        File pub = new File(pubPath);
        // A bare name such as a.mp4 has no parent; File then takes tmp_a.mp4 as relative and makes
        // it absolute against the working directory.
        return new File(pub.getParentFile(), "tmp_" + pub.getName()).getAbsolutePath();
    }

    /**
     * Where a recording is published when the caller names no path.
     */
    public static String getVideoPath(Context context) {
        return getTempDir(context) + File.separator + "pub.mp4";
    }

    /**
     * Deletes the raw recording and edit files of the last temp dir used; published files stay.
     */
    public static void deleteTempFiles() {
        if (tempDir == null) {
            return;
        }
        // pub.mp4 and any tmp_ publish file are not touched; delete just returns false for files
        // that are missing.
        new File(tempDir, VIDEO_TEMP_NAME).delete();
        new File(tempDir, AUDIO_TEMP_NAME).delete();
        new File(tempDir, MEDIA_TEMP_NAME).delete();
    }

    /**
     * Reads the tracks of the file at mediaFile's path into its video and audio descriptors,
     * creating them when missing. Their own paths are left alone: they name working files, which
     * a later clear or delete removes. Returns 0, or -1 when the file has no readable video track.
     */
    public static int getMediaFileInfo(MediaFile mediaFile) {
        String path = mediaFile.getPath();
        if (path == null) {
            return -1;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            // From here on any exception ends as -1, and descriptors already set stay set.
            extractor.setDataSource(path);
            boolean hasVideo = false;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // The extractor's duration is in microseconds: 5000000 becomes 5000 ms; without
                // the key it is 0.
                int duration = format.containsKey(MediaFormat.KEY_DURATION)
                        ? (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000) : 0;
                // Only the first video track is read; later video tracks are ignored.
                if (mime.startsWith("video/") && !hasVideo) {
                    hasVideo = true;
                    VideoFile video = mediaFile.getVideoFile();
                    // An existing descriptor is updated in place, keeping its path and any values
                    // this format lacks.
                    if (video == null) {
                        video = new VideoFile();
                        mediaFile.setVideoFile(video);
                    }
                    video.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                    video.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                    video.setDuration(duration);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        video.setRate(format.getInteger(MediaFormat.KEY_FRAME_RATE));
                        // Frame count from ms and rate: 5000 ms at 30 fps gives 150.
                        video.setFrames((long) (duration * video.getRate() / 1000));
                    }
                    // Read by its string name; when the key is missing, the descriptor keeps its
                    // earlier rotation.
                    if (format.containsKey("rotation-degrees")) {
                        video.setRotate(format.getInteger("rotation-degrees"));
                    }
                } else if (mime.startsWith("audio/") && mediaFile.getAudioFile() == null) {
                    AudioFile audio = new AudioFile();
                    audio.setSampling(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                    audio.setChannel(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    audio.setDuration(duration);
                    mediaFile.setAudioFile(audio);
                }
            }
            // A file with audio but no video still returns -1, though its audio descriptor has
            // been set.
            return hasVideo ? 0 : -1;
        } catch (Exception e) {
            Logger.d("MediaUtil", "read media info error " + e);
            return -1;
        } finally {
            // Runs on every path, including the early return and exceptions.
            extractor.release();
        }
    }

    /**
     * Duration and size through the metadata retriever, from uri when given, else from path. Null
     * when the file cannot be read.
     */
    public static MediaInfo getMediaFileInfo(Context context, Uri uri, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A uri takes precedence; path is used only when uri is null.
            if (uri != null) {
                retriever.setDataSource(context, uri);
            } else {
                retriever.setDataSource(path);
            }
            // The retriever gives strings; an audio-only file has no width or height and yields 0
            // for both.
            int duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new MediaInfo(duration, width, height);
        } catch (RuntimeException e) {
            Logger.d("MediaUtil", "retrieve media info error " + e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * release declares IOException on newer platforms; nothing is left to do when it fails.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Logger.d("MediaUtil", "release retriever error " + e);
        }
    }

    /**
     * Null or non-numeric text, for example "12.5", gives 0.
     */
    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Draws a representative frame of the video at path into bitmap, scaled to fill it. Returns 1,
     * or -1 when no frame could be read.
     */
    public static int getCover(String path, Bitmap bitmap) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time argument the retriever picks the frame itself.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return -1;
            }
            // The frame is stretched over the whole bitmap, so its aspect ratio is not kept; an
            // immutable bitmap makes Canvas throw, which ends as -1.
            new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            frame.recycle();
            return 1;
        } catch (RuntimeException e) {
            Logger.d("MediaUtil", "get cover error " + e);
            return -1;
        } finally {
            release(retriever);
        }
    }

    /**
     * Divides the video's frames into edit frames of unit ms each (the last may be shorter). At 12
     * fps and 500 ms, 60 frames give 10 edit frames of 6. Each covers video frames getSourceId()
     * to getPosition(). A video rate of 0 counts as 12 fps.
     */
    public static DivisionInfo divisionFrames(MediaFile mediaFile, int unit, Config.DivisiType type) {
        VideoFile video = mediaFile.getVideoFile();
        // Video frames per edit frame are rounded to nearest and are at least 1: 30 fps at 100 ms
        // gives 3, and 12 fps at 40 ms gives 0.48, which is raised to 1.
        float rate = video.getRate() > 0 ? video.getRate() : 12f;
        int perFrame = Math.max(1, Math.round(rate * unit / 1000f));
        int total = (int) video.getFrames();
        // Ceiling division: 61 frames at 6 per edit frame give 11, the last covering only frame
        // 60; 0 frames give an empty array.
        int count = (total + perFrame - 1) / perFrame;
        StickerFrame[] frames = new StickerFrame[count];
        for (int i = 0; i < count; i++) {
            int first = i * perFrame;
            // The last index is inclusive and clipped to the final video frame.
            int last = Math.min(first + perFrame, total) - 1;
            frames[i] = new StickerFrame(i, first, last, last - first + 1);
        }
        // The unit passed in is kept, not the rounded frame count.
        return new DivisionInfo(frames, unit);
    }
}
