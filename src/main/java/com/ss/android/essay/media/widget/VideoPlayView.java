/*
 * Wraps VideoView so that one media path is opened lazily and playback steps reach a single
 * listener. setMediaPath only records the path and clears the flags. The first play calls
 * setVideoPath and then start. pause and a later play resume without reopening the file. stop, an
 * error or a new path clear the opened flag, so the next play opens the file again. The opened and
 * paused flags are the only state that play reads to choose between opening, restarting and
 * resuming.
 */
package com.ss.android.essay.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays one local video file and reports the playback steps to a PlayListener. The file is opened
 * on the first play after setMediaPath.
 */
public class VideoPlayView extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * onStarted comes from onInfo on API 17 and up, and directly from play below that level.
     */
    public interface PlayListener {
        /**
         * The first frame is on screen.
         */
        void onStarted();

        /**
         * The result becomes this view's OnErrorListener result; with no listener set it is false.
         */
        boolean onError(int what, int extra);

        void onCompleted();

        void onStopped();

        void onPrepared();

        void onResumed();

        void onPaused();
    }

    private String mediaPath;
    /**
     * True once setVideoPath has been issued for the current path.
     */
    private boolean opened;
    /**
     * Set by pause so the next play resumes instead of starting over.
     */
    private boolean paused;
    private PlayListener playListener;

    public VideoPlayView(Context context) {
        super(context);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        // VideoView.setOnInfoListener exists only from API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setOnInfoListener(this);
        }
    }

    /**
     * Does not stop a current playback; the new path is used on the next play that opens a file.
     */
    public void setMediaPath(String path) {
        mediaPath = path;
        opened = false;
        paused = false;
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    /**
     * Starts from the beginning, or goes on after pause.
     */
    public void play() {
        // The resume path fires onResumed, not onStarted, and never reopens the file.
        if (paused) {
            paused = false;
            start();
            if (playListener != null) {
                playListener.onResumed();
            }
            return;
        }
        // The file is opened once per path; a play after completion only calls start again.
        if (!opened) {
            opened = true;
            setVideoPath(mediaPath);
        }
        start();
        // Below API 17 there is no rendering-start info, so playback counts as started here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && playListener != null) {
            playListener.onStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // The flag is set even when nothing was playing, so the next play takes the resume branch.
        paused = true;
        if (playListener != null) {
            playListener.onPaused();
        }
    }

    /**
     * Releases the player; the next play opens the file again.
     */
    public void stop() {
        // Clearing opened here makes the next play call setVideoPath again.
        stopPlayback();
        opened = false;
        paused = false;
        if (playListener != null) {
            playListener.onStopped();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playListener != null) {
            playListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playListener != null) {
            playListener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clears both flags so that the next play reopens the file instead of resuming.
        opened = false;
        paused = false;
        return playListener != null && playListener.onError(what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && playListener != null) {
            playListener.onStarted();
        }
        // No info code is ever reported as handled.
        return false;
    }
}
