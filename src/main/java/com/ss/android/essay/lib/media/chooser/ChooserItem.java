/*
 * Describes one chooser entry as an immutable set of media fields plus a mutable status. Items
 * come from two sources: ChooserManager builds them from media-store rows, and fromFile builds
 * them by probing a file directly. When probing, release and parseLong keep unreadable metadata
 * from failing the probe. equals and hashCode key on the file path, so items from the two sources
 * match in selection lists.
 */
package com.ss.android.essay.lib.media.chooser;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * One cell of the media chooser: a stored picture, GIF or video, or (id -1) the entry that takes a
 * picture (type 0) or records a video (type 1).
 */
public class ChooserItem {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_GIF = 2;

    /**
     * -1 marks a capture entry, 0 a file read by fromFile, and any other value a media-store row
     * id.
     */
    private final long id;
    private final int type;
    private final String path;
    private final String thumbnailPath;
    private final long duration;
    private final int width;
    private final int height;
    /**
     * The only mutable field. It is not part of equals, so changing it does not affect selection
     * lookups.
     */
    private int status;

    ChooserItem(long id, int type, String path, String thumbnailPath, long duration, int width, int height) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    /**
     * A file that is not (yet) in the media store, such as a fresh camera shot or an editor's
     * output. Its id is 0; size and duration are read from the file itself.
     */
    static ChooserItem fromFile(String path, boolean isVideo) {
        if (isVideo) {
            // These zeros survive any field the retriever cannot supply, because parseLong turns a
            // missing or non-numeric value into 0.
            long duration = 0;
            int width = 0;
            int height = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                // an unreadable file keeps zero size and duration
            } finally {
                // Runs on both the success and the failure path, so the retriever is always
                // released.
                release(retriever);
            }
            return new ChooserItem(0, TYPE_VIDEO, path, null, duration, width, height);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Header-only pass: decodeFile allocates no pixels but fills outWidth, outHeight and
        // outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outMimeType comes from the decoder, so a GIF stored under another extension is still
        // typed TYPE_GIF.
        int type = "image/gif".equals(options.outMimeType) ? TYPE_GIF : TYPE_IMAGE;
        // A picture is its own thumbnail and has a duration of 0.
        return new ChooserItem(0, type, path, path, 0, options.outWidth, options.outHeight);
    }

    /**
     * release declares IOException on newer platforms; nothing is left to do when it fails.
     */
    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // the retriever is dropped either way
        }
    }

    /**
     * Turns a missing or malformed metadata string into 0. For example, null and "abc" give 0,
     * while "15320" gives 15320.
     */
    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * The picture itself for images; null for videos, whose cover is made separately.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * In milliseconds; 0 for pictures.
     */
    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Set by ChooserCallbacks.openEditor (0 for a picture, 1 for a video) and by
     * ChooserManager.setItemState.
     */
    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * Items of the same file are equal, whether read from the media store or from the file, so a
     * selection survives a reload. Capture entries, which have no file, compare by id and type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChooserItem)) {
            return false;
        }
        ChooserItem other = (ChooserItem) o;
        // Path-less items are capture entries. Two of them match only when both id and type agree,
        // which keeps the take-picture and record entries distinct.
        if (path == null) {
            return other.path == null && id == other.id && type == other.type;
        }
        // Items with a path ignore id, type and status. A media-store row with id 42 and a
        // fromFile item with id 0 for the same file are therefore equal.
        return path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the path hash when there is a path, otherwise a mix of id and type. For
        // id -1 and type 1, id ^ (id >>> 32) narrows to 0, giving 31 * 0 + 1 = 1.
        return path == null ? 31 * (int) (id ^ (id >>> 32)) + type : path.hashCode();
    }
}
