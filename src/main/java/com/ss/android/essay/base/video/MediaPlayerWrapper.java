/*
 * Wraps one Android MediaPlayer per call to start, listens to its events and forwards playback
 * state to a PlayerListener. start builds the player and prepares playUrl asynchronously; if a
 * fallback URL is set, either a delayed timeout message or a player error switches preparation to
 * it. Once prepared, playback starts and a WeakHandler loop reports the position every 500 ms
 * until pause, seek or release removes it. The flags prepared, released and completed are shared
 * by all callbacks and decide which calls reach the player, and release hands the player to a
 * background thread.
 */
package com.ss.android.essay.base.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;

import java.io.IOException;

public class MediaPlayerWrapper implements MediaPlayer.OnBufferingUpdateListener, 
                                           MediaPlayer.OnCompletionListener,
                                           MediaPlayer.OnErrorListener,
                                           MediaPlayer.OnInfoListener,
                                           MediaPlayer.OnPreparedListener,
                                           MediaPlayer.OnSeekCompleteListener,
                                           WeakHandler.HandlerCallback {
    private static final String TAG = "MediaPlayerWrapper";
    
    private Context context;
    MediaPlayer mediaPlayer;
    
    private String playUrl;
    private String fallbackUrl;
    private String currentUrl;
    /**
     * Defaults to 20000 ms, and setFallbackUrl raises any smaller value to 20000, so the timeout
     * is never below 20 seconds.
     */
    private long prepareTimeoutMs = 20000;
    
    //when true, render start is reported on MEDIA_INFO_VIDEO_RENDERING_START instead of on prepare
    private boolean notifyRenderStart;
    
    /**
     * Set by the first onCompletion and never cleared.
     */
    private boolean completed = false;
    /**
     * True from onPrepared until a reset or release; while false, the query methods return 0 or
     * false and seekTo only stores its target.
     */
    private boolean prepared;
    private boolean looping;
    /**
     * Set by release and cleared by start; a prepare or render-start callback that arrives while
     * it is true calls release again instead of playing.
     */
    private boolean released;
    
    private PlayerListener callback;
    /**
     * Target stored while the player is unprepared and applied in onPrepared; 0 means no pending
     * seek, so a pending seek to 0 is never applied.
     */
    private int pendingSeekMs = 0;
    private int bufferPercent = 0;
    
    /**
     * Messages posted here come back through handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);
    private static final int MSG_REPORT_CUR_POS = 1;
    private static final int MSG_PREPARE_TIMEOUT = 2;
    
    public MediaPlayerWrapper(Context context) {
        // The application context is kept, so the wrapper holds no reference to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }
    
    private void prepareSource(String url) throws IOException {
        Logger.d(TAG, "prepare called url is " + url);
        // onError compares currentUrl with fallbackUrl to tell whether the fallback has already
        // been tried.
        currentUrl = url;
        
        //switch to the fallback url if the primary one does not prepare in time
        if (currentUrl.equals(playUrl) && !StringUtils.isEmpty(fallbackUrl)) {
            handler.sendEmptyMessageDelayed(MSG_PREPARE_TIMEOUT, prepareTimeoutMs);
        }
        
        mediaPlayer.setDataSource(url);
        // Returns at once; the outcome arrives later through onPrepared or onError.
        mediaPlayer.prepareAsync();
    }
    
    private void retryPlay(String url) {
        Logger.d(TAG, "retryPlay called url is " + url);
        // An empty URL is ignored, and an exception from setDataSource is only printed, which
        // leaves the player unprepared with no callback.
        if (!StringUtils.isEmpty(url)) {
            try {
                prepareSource(url);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private int reportProgress() {
        int curPos = getCurrentPosition();
        int duration = getDuration();
        // getDuration is 0 before preparation, so no progress update is sent until the player is
        // prepared.
        if (duration > 0 && callback != null) {
            callback.onPlayingUpdate(curPos, duration);
        }
        return curPos;
    }
    
    public String getCurrentUrl() {
        return currentUrl;
    }
    
    public void setPendingSeekMs(int ms) {
        pendingSeekMs = ms;
    }
    
    public void setCallback(PlayerListener callback) {
        this.callback = callback;
    }
    
    public void setPlayUrl(String url) {
        // An empty URL keeps the previous one.
        if (!StringUtils.isEmpty(url)) {
            playUrl = url;
        }
    }
    
    public void setFallbackUrl(String url, long timeoutMs) {
        if (!StringUtils.isEmpty(url)) {
            fallbackUrl = url;
            // For example, 5000 becomes 20000 and 30000 stays 30000.
            prepareTimeoutMs = timeoutMs > 20000 ? timeoutMs : 20000;
        }
    }
    
    public void setNotifyRenderStart(boolean enable) {
        notifyRenderStart = enable;
    }
    
    public boolean start(SurfaceHolder surfaceHolder) {
        boolean startUpRet = true;
        
        Logger.d(TAG, "start called play url is " + playUrl);
        // The return value reflects only these argument checks; an exception while setting up the
        // player is caught and leads to release.
        if (StringUtils.isEmpty(playUrl) || surfaceHolder == null) {
            startUpRet = false;
        } else {
            try {
                // Cleared before the new player exists, so its callbacks are not treated as
                // arriving after a release.
                released = false;
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setScreenOnWhilePlaying(true);
                
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                
                prepareSource(playUrl);
                
                // onPlayStart fires once preparation has been requested, not once it has finished.
                if(callback != null) {
                    callback.onPlayStart();
                }
            } catch (Exception e) {
                e.printStackTrace();
                release();
            }
        }
        
        return startUpRet;
    }
    
    public void seekTo(int ms) {
        Logger.d(TAG, "seekTo called msec is " + ms);
        // Before preparation the target is only stored, and onPrepared calls back here once
        // prepared is true.
        if (!prepared) {
            pendingSeekMs = ms;
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(ms);
                pendingSeekMs = 0;
            }
            // The progress loop stops during the seek, and onSeekComplete restarts it.
            handler.removeMessages(MSG_REPORT_CUR_POS);
            if (callback != null) {
                callback.onSeekStart();
            }
        }
    }
    
    public void setLooping(boolean loop) {
        looping = loop;
    }
    
    public boolean isPrepared() {
        return prepared && mediaPlayer != null;
    }
    
    public boolean isPlaying() {
        // An unprepared player is not asked, so this returns false until onPrepared.
        return mediaPlayer != null && prepared ? mediaPlayer.isPlaying() : false;
    }
    
    public void resume() {
        Logger.d(TAG, "resume called");
        if (isPrepared()) {
            // Only a prepared, paused player is started, and the progress loop is restarted with
            // it.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                handler.sendEmptyMessage(MSG_REPORT_CUR_POS);
                if (null != callback) {
                    callback.onResume();
                }
            }
        }
    }
    
    public void pause() {
        Logger.d(TAG, "pause called");
        if (isPrepared()) {
            // The loop is removed before pausing, so no position update follows the pause.
            if (mediaPlayer.isPlaying()) {
                handler.removeMessages(MSG_REPORT_CUR_POS);
                mediaPlayer.pause();
                if (null != callback) {
                    callback.onPause();
                }
            }
        }
    }

    public int getDuration() {
        int duration = !isPrepared() ? 0 : mediaPlayer.getDuration();
        return duration;
    }
    
    public int getCurrentPosition() {
        int curPos = !isPrepared() ? 0 : mediaPlayer.getCurrentPosition();
        return curPos;
    }
    
    public int getBufferPercent() {
        return bufferPercent;
    }
    
    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;
        if (MSG_REPORT_CUR_POS == what) {
            // The report reposts itself every 500 ms, which forms the loop that pause, seekTo and
            // release break by removing the message.
            reportProgress();
            Message message = handler.obtainMessage(MSG_REPORT_CUR_POS);
            handler.sendMessageDelayed(message, 500);
        } else if (MSG_PREPARE_TIMEOUT == what) {
            // On timeout, the network error is reported first, then the same player is reset and
            // prepared again with the fallback; prepared is cleared so queries return 0 in the
            // meantime.
            if (callback != null) {
                callback.onNetworkError();
            }
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.reset();
                    prepared = false;
                    retryPlay(fallbackUrl);
                    if (callback != null) {
                        callback.onPlayUrlSet(fallbackUrl);
                    }
                } catch (Exception e) {
                    release();
                }
            }
        }
    }

    public boolean isCompleted() {
        return completed;
    }
    
    /**
     * the player is handed to ReleaseMediaPlayerTask and onRelease fires only once per player;
     * later calls just clear the flags.
     */
    public void release() {
        handler.removeMessages(MSG_REPORT_CUR_POS);
        if (!released && mediaPlayer != null) {
            new ApiThread(new ReleaseMediaPlayerTask(this), 
                    "releaseMediaplayer", false).start();
            if (callback != null) {
                callback.onRelease();
            }
        }
        
        Logger.d(TAG, "release called");
        // The flags are set even when no player was created, so later callbacks see a released,
        // unprepared wrapper.
        released = true;
        prepared = false;
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d(TAG, "onCompletion called");
        // completed is never reset, so onPhaseChanged fires once per wrapper, even across later
        // starts.
        if (!completed) {
            completed = true;
            if (null != callback) {
                callback.onPhaseChanged();
            }
        }
        
        // looping is done by restarting the player here, which lets onGifPlay be reported on
        // every round.
        if (looping) {
            try {
                mp.start();
            }  catch (Exception e) {
                release();
            }
            if (callback != null) {
                callback.onGifPlay();
            }
        } else {
            if (callback != null) {
                callback.onComplete();
                handler.removeMessages(MSG_REPORT_CUR_POS);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The fallback is tried at most once: after the switch, currentUrl equals fallbackUrl, so
        // a second error reaches the callback.
        if (fallbackUrl != null && !fallbackUrl.equals(currentUrl)) {
            Logger.d(TAG, "onError called then retry fallback path");
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                prepared = false;
            }
            // Clears the progress loop and any pending timeout, so the timeout cannot start the
            // fallback a second time.
            handler.removeCallbacksAndMessages(null);
            retryPlay(fallbackUrl);
        } else {
            Logger.d(TAG, "onError called");
            if (callback != null) {
                callback.onError(what, extra);
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "onInfo called what is " + what);
        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            if (notifyRenderStart && null != callback) {
                callback.onFirstFrame();
            }
            
            // release is already done, so this call only removes the progress message and clears
            // prepared.
            if (released) {
                release();
            }
        }
        
        if (callback != null) {
            callback.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d(TAG, "onPrepared called");
        
        // Set before the released check, so the release call below clears it again.
        prepared = true;
        // Cancels the timeout so the fallback is not started after a successful prepare.
        handler.removeMessages(MSG_PREPARE_TIMEOUT);
        
        //if released before onPrepared, skip playback
        if (released) {
            release();
        } else {
            if (callback != null) {
                callback.onPrepared();
            }
            Logger.d(TAG, "start play video");
            mp.start();
            handler.sendEmptyMessage(MSG_REPORT_CUR_POS);
            // Now that prepared is true, seekTo performs the stored seek instead of storing it
            // again.
            if (pendingSeekMs != 0) {
                seekTo(pendingSeekMs);
            }
            // When render-start reporting is off, the first frame is reported here, as soon as
            // playback starts.
            if (!notifyRenderStart && callback != null) {
                callback.onFirstFrame();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.d(TAG, "onSeekComplete called");
        // Restarts the progress loop that seekTo stopped.
        handler.sendEmptyMessage(MSG_REPORT_CUR_POS);
        if (callback != null) {
            callback.onSeekEnd();
        }
    }

}
