/*
 * Records a clip by driving an optional video recorder and an optional audio recorder together,
 * chosen by the MediaFile passed to init. Callers must call setOrientation before init, because
 * init hands the orientation to the new video recorder, and init before start, because start reads
 * the media file. start, pause, stop and resume call both recorders in the same order (audio
 * first) and keep the state code and a running clock in step. Elapsed time is the total of
 * finished segments plus the live segment since startTime, and startTime of 0 marks that no
 * segment is running.
 */
package com.ss.android.essay.media.record;

import android.graphics.ImageFormat;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;

import java.io.File;

public class RecordController {

    private RecordHost host;

    private MediaFile mediaFile;

    private VideoRecorder videoRecorder;

    private AudioRecorder audioRecorder;

    public static interface RecordHost {

    }

    /**状态,0录像，1暂停，2未录像*/
    private  int state = 2;

    /**
     * Milliseconds from completed segments only; the live segment is added in getElapsedTime.
     */
    private long elapsedTime = 0;
    private long startTime = 0;
    /**
     * Kept here until init passes it to the video recorder; -1 until set.
     */
    private int orientation = -1;

    public RecordController(RecordHost host) {
        this.host = host;
    }

    public void close() {
        if (Config.DEBUG) {
            Logger.i(getClass().getSimpleName(), "close start");
        }

        if (audioRecorder != null) {
            audioRecorder.close();
            audioRecorder = null;
        }
        if (videoRecorder != null) {
            videoRecorder.release();
            videoRecorder = null;
        }

        if (Config.DEBUG) {
            Logger.i(getClass().getSimpleName(), "close end");
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void init(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
        // Either recorder may stay null, so every later call that reaches them checks for null
        // first.
        if (mediaFile.recordeVideo()) {
            /* 初始化视频录制相关的硬件和数据结构 */
            videoRecorder = new VideoRecorder(this);
            videoRecorder.setOrientation(orientation);
            videoRecorder.initialize();
        }
        if (this.mediaFile.recordeAudio()) {
            audioRecorder = new AudioRecorder(this);
            /* 初始化音频录制相关的硬件和数据结构 */
            audioRecorder.open();
        }
    }

    public void start() {
        long s = System.currentTimeMillis();
        /* 开始录制音频和视频 */
        if (audioRecorder != null) {
            audioRecorder.start();
        }
        if (videoRecorder != null) {
            videoRecorder.startRecording();
        }
        state = 0;
        elapsedTime = 0;
        // A prior audio duration seeds the clock, so 4000 ms of earlier audio makes the count
        // continue from 4000 instead of 0.
        if (mediaFile.getAudioFile().getDuration() > 0) {//如果音频已经录制，则elapsedTime取音频录制时间
            elapsedTime = mediaFile.getAudioFile().getDuration();
        }
        startTime = System.currentTimeMillis();
        if (Config.DEBUG) {
            Logger.i("mediautil", "time:" + (startTime - s));
        }
    }

    /** 不能再往该文件中继续写了 */
    public void pause() {
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        if (videoRecorder != null) {
            videoRecorder.stopRecording();
        }
        // pause stops the recorders and sets state 2, while stop only pauses them and sets state
        // 1, which is the reverse of what the method names suggest.
        state = 2;
        // The guard stops a call made while no segment is running from adding the whole epoch time
        // to elapsedTime.
        if (startTime != 0) {
            elapsedTime += System.currentTimeMillis() - startTime;
        }
        startTime = 0;
    }

    /** 清空录制的视频数据 */
    public void reset() {
        // Requires init to have created a video recorder; there is no null check here.
        videoRecorder.reset();
    }

    /** 停止录制视频和音频 */
    public void stop() {
        if (audioRecorder != null) {
            audioRecorder.pause();
        }
        if (videoRecorder != null) {
            videoRecorder.pauseRecording();
        }
        state = 1;
        if (startTime != 0) {
            elapsedTime += System.currentTimeMillis() - startTime;
        }
        startTime  = 0;
    }

    /** 开始继续录制音频和视频 */
    public void resume() {
        if (audioRecorder != null) {
            audioRecorder.resume();
        }
        if (videoRecorder != null) {
            videoRecorder.resumeRecording();
        }
        state = 0;
        startTime = System.currentTimeMillis();
    }

    public int getState() {
        return state;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public boolean isRecording() {
        // && binds tighter than ||, so this is true when either recorder that exists reports it is
        // recording.
        return videoRecorder != null && videoRecorder.isRecording()
                || audioRecorder != null && audioRecorder.isRecording();
    }

    public void switchCamera() {
        if (videoRecorder != null && videoRecorder.hasCamera()) {
            videoRecorder.switchCamera();
        }
    }

    public boolean isFrontCamera() {
        return videoRecorder != null && videoRecorder.isFrontCamera();
    }

    public boolean isFlashOn() {
        return videoRecorder != null ? videoRecorder.isFlashOn() : false;
    }

    public void toggleFlash() {
        if (videoRecorder != null)
            videoRecorder.toggleFlash();
    }

    public long getElapsedTime() {
        // Example: elapsedTime 3000 with a segment started 2500 ms ago gives 5500; once paused or
        // stopped, only the stored total is returned.
        return startTime != 0? elapsedTime + (System.currentTimeMillis() - startTime): elapsedTime;
    }

    public long getDuration2() {
        // With audio, the audio recorder's position is the time base, so the reported duration
        // follows the audio track rather than the wall clock.
        return audioRecorder != null ? audioRecorder.getPosition() : getElapsedTime();
    }

    /**
     * Returns 0 when there is no video recorder or the video file does not exist yet. The frame
     * size uses the camera's preview format but the video file's width and height.
     */
    public int getFrameCount() {
        int frameCount = 0;
        if (videoRecorder != null) {
            File file = new File(mediaFile.getVideoFile().getPath());
            if (file.exists()) {
                // Bytes per frame are bitsPerPixel * width * height / 8 of the recorded frame, so a
                // 12-bit 480x480 gives 345600 bytes. Integer division drops a trailing partial frame.
                VideoFile video = mediaFile.getVideoFile();
                frameCount = (int) (file.length() / (ImageFormat.getBitsPerPixel(videoRecorder.getCameraManager()
                        .getPreviewFormat2()) * video.getWidth() * video.getHeight() / 8));
            }
        }
        return frameCount;
    }

    public int getPreviewWidth() {
        return videoRecorder.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return videoRecorder.getPreviewHeight();
    }

    public int getCameraId() {
        return videoRecorder.getCameraId();
    }
}
