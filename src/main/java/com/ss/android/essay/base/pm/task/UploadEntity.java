/*
 * Multipart upload body that wraps the output stream it is written to, counting bytes and passing
 * a percentage of totalLength to an IndexedConsumer along with a caller-supplied tag. Reports are
 * throttled to at most one per 500 ms. The caller must pass a non-zero totalLength, because the
 * percentage divides by it.
 */
package com.ss.android.essay.base.pm.task;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.app.IndexedConsumer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Upload data with progress indicator support.
 * Override the writeTo method to notify external listener.
 *
 */
public class UploadEntity<E> extends MultipartEntity {

    private IndexedConsumer<E> callback;
    private long totalLength;
    private E tag;

    public UploadEntity(IndexedConsumer<E> callback, long totalLength, E tag) {
        super();
        this.callback = callback;
        this.totalLength = totalLength;
        this.tag = tag;
    }

	 @Override
	 public void writeTo(OutputStream outstream) throws IOException {
	     // Each writeTo call gets a fresh wrapper, so a repeated write starts counting from zero
	     // again.
	     super.writeTo(new ProgressOutputStream(outstream));
	 }

    private class ProgressOutputStream extends FilterOutputStream {

        private long lastUpdateTime;
        private long bytesWritten = 0;
        /**
         * Kept so that write can go straight to the wrapped stream, skipping FilterOutputStream's
         * byte-by-byte default.
         */
        private OutputStream stream;

        public ProgressOutputStream(OutputStream out) {
            super(out);
            stream = out;
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
                throws IOException {
            // Only this array overload is counted. Bytes written through write(int) do not advance
            // the progress.
            stream.write(buffer, offset, length);
            bytesWritten += length;
            // Update progress when necessary.

            Logger.d("PMSessionFragment", "transferred:" + bytesWritten);
            // callback to update progress.
            long updateTime = System.currentTimeMillis();
            // For example, 250,000 of 1,000,000 bytes gives 25. The 100L keeps the multiply in
            // long. If totalLength is smaller than the real size, the value goes past 100.
            int progress = (int) ((100L * bytesWritten) / totalLength);
            Logger.d("PMSessionFragment", "progress_upload:" + progress);
            // lastUpdateTime starts at 0, so the first chunk always reports. A final chunk within
            // 500 ms of the previous report is not passed on, so 100 may never reach the callback.
            if (updateTime - lastUpdateTime > 500) {
                callback.onItemUpdated(progress, tag);
                lastUpdateTime = updateTime;
            }
        }
    }
}
