/*
 * Name helpers work on the path text alone, splitting at the last '/' and '.'. The writing helpers
 * open their target through openForWrite, which creates the directory, and close every stream in
 * finally through close(). Failures come back as false with a warning log rather than as
 * exceptions.
 */
package com.ss.android.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names, copies and writes.
 */
public class FileUtils {

    /**
     * The last path segment, e.g. "b.jpg" for "/a/b.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Without a slash the whole path is the name; a trailing slash gives an empty name.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * The file's name without its directory and extension, e.g. "b" for "/a/b.jpg".
     */
    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a dot-file such as ".nomedia" whole; "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot, e.g. "jpg"; "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must follow the last slash, so "/a.b/c" has no extension, while ".nomedia" gives
        // "nomedia".
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    /**
     * True when the file starts with the GIF signature.
     */
    public static boolean isGif(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] head = new byte[6];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Fewer than six bytes read counts as not a GIF.
            if (in.read(head) < 6) {
                return false;
            }
            String signature = new String(head, "US-ASCII");
            return "GIF87a".equals(signature) || "GIF89a".equals(signature);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public static boolean deleteFile(String path) {
        // False for a null path and whenever File.delete fails, e.g. for a missing file or a
        // non-empty directory.
        return path != null && new File(path).delete();
    }

    /**
     * Copies the file to dir/name, creating dir when needed.
     */
    public static boolean copyFile(String srcPath, String dir, String name) {
        InputStream in;
        try {
            in = new FileInputStream(srcPath);
        } catch (IOException e) {
            Logger.w("FileUtils", "copy failed: " + e);
            return false;
        }
        // writeToFile closes the opened stream; when the source cannot be opened, no target is
        // created.
        return writeToFile(in, dir, name);
    }

    /**
     * Writes the stream to dir/name, creating dir when needed, and closes the stream.
     */
    public static boolean writeToFile(InputStream in, String dir, String name) {
        OutputStream out = null;
        try {
            out = openForWrite(dir, name);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.w("FileUtils", "write failed: " + e);
            return false;
        } finally {
            close(out);
            // Output is closed before input, on success and failure alike; a copy that fails
            // midway leaves a partial file.
            close(in);
        }
    }

    /**
     * Saves the bitmap to dir/name as a PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWrite(dir, name);
            // compress reports an encoding failure by returning false; for PNG the quality 100 is
            // ignored, since the format is lossless.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.w("FileUtils", "save bitmap failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    static OutputStream openForWrite(String dir, String name) throws IOException {
        File folder = new File(dir);
        // exists() is tested first because mkdirs() returns false for a directory that is already
        // there; an existing file with that name is truncated by the stream.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new FileOutputStream(new File(folder, name));
    }

    /**
     * Close errors are swallowed, so a call in finally never replaces the method's result or
     * exception.
     */
    static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
