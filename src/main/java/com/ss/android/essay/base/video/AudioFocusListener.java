/*
 * Pauses the owning controller when the system reports a permanent loss of audio focus; every
 * other focus change is only logged and otherwise ignored.
 */
package com.ss.android.essay.base.video;

import android.media.AudioManager;

import com.ss.android.common.util.Logger;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final VideoPlayController owner;

    /**
     * Keeps the controller so focus callbacks can pause whichever player it currently holds.
     */
    AudioFocusListener(VideoPlayController video) {
        owner = video;
    }

    @Override
    public void onAudioFocusChange(int i) {
        Logger.d("VideoPlayController", "onAudioFocusChange focusChange is " + i);
        if (AudioManager.AUDIOFOCUS_LOSS == i) {
            owner.pause();
        }
    }
}
