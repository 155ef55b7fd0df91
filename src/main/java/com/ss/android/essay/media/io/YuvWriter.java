/*
 * Buffers incoming frames in a queue and writes them on a dedicated thread through a native handle
 * that is opened from the target's video settings. Producers call recv_frame, which accepts frames
 * only in the RUN state and at most one per 40 ms. The writer thread polls the queue, writes each
 * frame under mLocker, returns buffers to a bounded free pool, and blocks on mSemaphore while the
 * queue is empty. Callers reuse pooled buffers through getFreeFrameBufferForPreview. open() must
 * set a handle before start(), or writer() exits at once; stop() ends the loop.
 */
package com.ss.android.essay.media.io;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;

import java.io.File;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class YuvWriter implements Runnable {
    private static boolean DEBUG = false;

    private final static String LOG_TAG = YuvWriter.class.getName();
    /**
     * Native handle from _open; 0 means closed, and open(), close() and writer() all test it.
     */
    private long mHandle = 0;
    protected boolean mInited = false;
    private enum State {
        PREPARE,
        RUN,
        PAUSE,
        STOP
    }
    /**
     * Starts as STOP; recv_frame queues frames only in RUN, and pause/resume toggle only between
     * RUN and PAUSE.
     */
    private State mState = State.STOP;
    private VideoFile mVideo;
    private int mInputFmt;
    /**
     * Time of the last accepted frame; 0 means none yet, so the first frame is never throttled.
     */
    private long mLastFrameMillus = 0;


    /*
     * 用于保存回调返回的YuvFrame
     */
    private Queue<FrameInfo> mFrameBuffers;

    /*
     * 用于保存完成处理后的YuvFrame
     */
    private Queue<FrameInfo> mFreeFrameBuffers;

    /**
     * Held around every native write and around close(), so the handle cannot be closed in the
     * middle of a write; it also pairs the mWaiting check with the semaphore release.
     */
    private Object mLocker = new Object();

    private Thread mWriteThread;
    /**
     * Starts true and is set again each time writer() returns; isStopped reads it together with
     * mRecording.
     */
    private volatile boolean mStopped = true;
    private volatile boolean mRecording = false;
    /**
     * True only while the writer thread is parked in acquire, so producers release a permit only
     * when someone waits.
     */
    private volatile boolean mWaiting = false;

    /**
     * Zero permits, so acquire blocks until recv_frame, close, stop or release adds one.
     */
    private Semaphore mSemaphore = new Semaphore(0);

    /**
     * size is fixed from data.length when the object is built; setData does not update it, and the
     * buffer search in getFreeFrameBufferForPreview matches on size.
     */
    public static class FrameInfo {
        public FrameInfo(byte[] d) {
            data = d;
            size = data.length;
        }

        public FrameInfo(byte[] d, int r, int res) {
            data = d;
            size = data.length;
            rotation = r;
            resolution = res;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setResolution(int res) {
            resolution = res;
        }

        public void setRotation(int rot) {
            rotation = rot;
        }

        byte[] data;
        int rotation;
        int resolution;
        int size;
    }

    public YuvWriter(MediaFile target, int input) {
        mInputFmt = input;
        mVideo = target.getVideoFile();
        mFrameBuffers = new LinkedBlockingQueue<FrameInfo>();
        mFreeFrameBuffers = new LinkedBlockingQueue<FrameInfo>();
    }

    private native long _open(String path, int input, int width, int height, int rotate, int fmt, int rec);

    private native int _write(long hanle, byte[] data, int rot, int idx);

    private native void _close(long hanle);

    public void prepare() {
        if (null == mVideo.getPath()) {

        }
        mRecording = true;
        mStopped = false;
        mState = State.PREPARE;
    }

    /**
     * Eight buffers of the given size go into the free pool, so the first preview requests for
     * that size reuse them instead of allocating.
     */
    public void inited(int size) {
        if (Config.DEBUG) {
            Logger.i(LOG_TAG, "frame size:" + size);
        }

        synchronized (mState) {
            for (long i = 0; i < 8; i++) {
                mFreeFrameBuffers.add(new FrameInfo(new byte[size]));
            }
        }
    }

    /**
     * Example of the throttle: with the last frame accepted at 1000 ms, a frame at 1025 gives n=25
     * and is recycled, while one at 1040 gives n=40 and is queued. n=0 (first frame, or the same
     * millisecond) is also accepted.
     */
    public void recv_frame(FrameInfo frame) {
        if (State.RUN == mState && frame.data != null) {
            long n = (0 == mLastFrameMillus) ? 0: System.currentTimeMillis() - mLastFrameMillus;
            // frames closer than 40 ms to the previous one go straight back to the free pool
            if (n > 0 && n < 40) {
                mFreeFrameBuffers.add(frame);
            } else {
                mLastFrameMillus = System.currentTimeMillis();
                synchronized (mState) {
                    mFrameBuffers.add(frame);
                }

                synchronized (mLocker) {
                    if (mWaiting) {
                        if (Config.DEBUG) {
                            Logger.i(this.getClass().getName(), "to work");
                        }
                        mSemaphore.release();
                        // With more than 30 frames backed up, the producer sleeps 100 ms after
                        // waking the writer, which slows the incoming stream.
                        if (mFrameBuffers.size() > 30) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        } else {
            if (Config.DEBUG) {
                Logger.i(LOG_TAG, "store is not running");
            }
            // Frames with null data are dropped rather than pooled.
            if (frame.data != null) {
                if (Config.DEBUG) {
                    Logger.i(LOG_TAG, "store is not running");
                }
                mFreeFrameBuffers.add(frame);
            }
        }
    }

    /**
     * The output file is deleted between close and open, so the new handle starts a fresh file.
     */
    public void reset() {
        close();
        File file = new File(mVideo.getPath());
        if (file.exists()) {
            file.delete();
        }
        open();
    }

    /**
     * Does nothing while a handle is open; the last argument is 1 when the video's frame count is
     * positive, else 0.
     */
    public void open() {
        if (0 == mHandle) {
            mHandle = _open(mVideo.getPath(), mInputFmt,
                    mVideo.getWidth(), mVideo.getHeight(),
                    mVideo.getRotate(), mVideo.getFmt(),
                    mVideo.getFrames() > 0 ? 1 : 0);

        }
    }

    public void close() {
        synchronized (mLocker) {
            // Wakes a parked writer before the handle is cleared; a writer that then takes a frame
            // sees mHandle 0 under the lock and returns.
            if (0 != mHandle && mWaiting && mSemaphore != null) {
                mSemaphore.release();
            }
            _close(mHandle);
            mHandle = 0;
        }
    }

    /**
     * Runs on the thread made by start() and loops until stop() clears mRecording; frames still
     * queued at that point stay in mFrameBuffers.
     */
    public void writer() {
        if (0 == mHandle) {
            mStopped = true;
            return;
        }
        while (mRecording) {
            FrameInfo frame = null;
            synchronized (mState) {
                frame = mFrameBuffers.poll();
            }
            if (null != frame) {
                if (Config.DEBUG) {
                    Logger.i(LOG_TAG, "write frame");
                }
                synchronized (mLocker) {
                    if (0 == mHandle) {
                        mStopped = true;
                        return;
                    }
                    _write(mHandle, frame.data, frame.size, frame.rotation);
                }
                synchronized (mState) {
                    // Written buffers return to the pool only while it holds 16 or fewer, which
                    // caps pooled memory; others are left to the garbage collector.
                    if (mFreeFrameBuffers.size() <= 16) {
                        mFreeFrameBuffers.add(frame);
                        if (Config.DEBUG) {
                            Logger.i(LOG_TAG, "free frame buffer");
                        }
                    }
                }
            } else {
                try {
                    synchronized (mLocker) {
                        mWaiting = true;
                    }
                    if (Config.DEBUG) {
                        Logger.i(LOG_TAG, "will sleep");
                    }
                    // An interrupt is only logged, and the loop goes on to re-check mRecording and
                    // the queue.
                    mSemaphore.acquire();
                    mWaiting = false;
                    if (Config.DEBUG) {
                        Logger.i(LOG_TAG, "I will go work");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();

                }
            }
        }
        mStopped = true;
    }

    public void run() {
        writer();
    }

    /**
     * Each call sets RUN and starts a new writer thread on this object.
     */
    public void start() {
        mRecording = true;
        mState = State.RUN;
        mWriteThread = new Thread(this);
        mWriteThread.start();
    }

    /**
     * Clamps size to resolution, then allocates 1.5 bytes per pixel of a square frame: size 480
     * and resolution 720 give 480*480*3/2 = 345600 bytes.
     */
    byte[] getBuffer(int size, int resolution) {
        if (size >= resolution) {
            size = resolution;
        }
        return new byte[size * size * 3 / 2];
    }

    /**
     * Takes the first pooled buffer whose size equals the request and discards every non-matching
     * buffer met before it. With pool sizes [100, 200, 200] and a request for 200, the 100 is
     * removed and the first 200 is returned. When nothing matches, a new buffer is allocated;
     * useJava only appears in the log.
     */
    public FrameInfo getFreeFrameBufferForPreview(int size, boolean useJava) {
        FrameInfo res = null;
        if (Config.DEBUG) {
            Logger.i(LOG_TAG, "start free size:" + mFreeFrameBuffers.size() +
                     " full:" + mFrameBuffers.size() +
                     "hope:" + size);
        }
        int t;
        synchronized (mState) {
            t = mFreeFrameBuffers.size();
            if (t != 0) {
                Iterator frames = mFreeFrameBuffers.iterator();
                while (frames.hasNext()) {
                    FrameInfo next = (FrameInfo)frames.next();
                    if (Config.DEBUG) {
                        Logger.i(LOG_TAG, "frame size:" + next.size);
                    }
                    if (next.size == size) {
                        res = next;
                        frames.remove();
                        break;
                    } else {
                        // buffers of another size are dropped
                        if (Config.DEBUG) {
                            Logger.i(LOG_TAG, "");
                        }
                        frames.remove();
                    }
                }
            }
        }
        if (res == null) {
            byte[] p = new byte[size];
            res = new FrameInfo(p);
            if (Config.DEBUG) {
                Logger.i(LOG_TAG, "recycle frame buffer size is " + t + " hope:" + size + " and no match, pre alloc 5M = " + useJava);
            }
        } else {
            if (Config.DEBUG) {
                Logger.i(LOG_TAG, "recycle frame buffer size is " + t + " and has match");
            }
        }
        if (Config.DEBUG) {
            Logger.i(LOG_TAG, "end free size:" + mFreeFrameBuffers.size() +
                     " full:" + mFrameBuffers.size());
        }
        return res;
    }

    public void clearFreeFrameBuffer() {
        mFreeFrameBuffers.clear();
    }

    /**
     * Frames queued but not yet written, including any left after stop().
     */
    public int getLeftProcessingFrameNb() {
        return mFrameBuffers.size();
    }

    /**
     * Adds a permit so a parked writer can wake and re-check mRecording.
     */
    public void release() {
        mSemaphore.release();
        mWriteThread = null;
    }

    /**
     * Also true before prepare(), since mStopped starts true and mRecording starts false.
     */
    public boolean isStopped() {
        return !mRecording && mStopped;
    }

    public void resume() {
        if (State.PAUSE == mState) {
            mState = State.RUN;
        }
    }

    public void pause() {
        if (State.RUN == mState) {
            mState = State.PAUSE;
        }
    }

    /**
     * The permit wakes a parked writer so it sees mRecording false and leaves its loop.
     */
    public void stop() {
        mRecording = false;
        mState = State.STOP;
        mSemaphore.release();
    }
}
