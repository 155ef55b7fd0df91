/*
 * Only declares the calls; each player class supplies them, so the controller view works with any
 * implementation.
 */
package com.ss.android.essay.base.video;

/**
 * The player a VideoControllerView drives and reads its state from.
 */
public interface PlaybackController {

    void play();

    void pause();

    int getDuration();

    void seekTo(int position);

    boolean isPlaying();

    int getBufferPercentage();

    boolean isFullScreen();

    /** The small floating player, which shows no timeline or share bar. */
    boolean isFloatMode();

    int getCurrentPosition();
}
