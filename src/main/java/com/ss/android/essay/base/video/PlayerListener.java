/*
 * Callbacks a MediaPlayerWrapper fires as playback moves from start through prepare, first frame,
 * pauses, seeks and completion to release. A listener implements every one of them, even those it
 * has no use for, as empty methods.
 */
package com.ss.android.essay.base.video;

/**
 * What a MediaPlayerWrapper tells about the playback it runs.
 */
public interface PlayerListener {

    /** Preparing the source has begun. */
    void onPlayStart();

    void onBufferingUpdate(int percent);

    /** The prepare timed out and the fallback url is tried. */
    void onPlayUrlSet(String url);

    boolean onError(int what, int extra);

    void onPrepared();

    /** Every 500 ms while playing. */
    void onPlayingUpdate(int currentPosition, int duration);

    /** The first frame is shown. */
    void onFirstFrame();

    void onInfo(int what, int extra);

    void onResume();

    void onPause();

    void onComplete();

    /** Playback reached its end for the first time. */
    void onPhaseChanged();

    void onRelease();

    void onSeekStart();

    void onSeekEnd();

    /** A looping playback starts over. */
    void onGifPlay();

    /** Preparing took too long. */
    void onNetworkError();
}
