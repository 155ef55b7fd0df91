/*
 * Reacts to player callbacks for one feed video. It switches the cover, placeholder, buffer
 * spinner and controller view, counts plays, logs analytics events, holds a wake lock while
 * playing and keeps a VideoStatistics session for HTTP URLs. A session opens in onPlayStart, where
 * stats and the network receiver start. In onFirstFrame it marks started, bumps playCount and may
 * seek to a saved resume position. In onRelease it closes the stats, stores the last position,
 * logs the played time and restores the idle UI. The started flag is shared with
 * ControllerTimeoutTask, and mobileDataDialog is shared with the dialog listeners. In silent mode
 * the wake lock, network receiver, placeholder and most logging are skipped.
 */
package com.ss.android.essay.base.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.DiggBuryHandler;
import com.ss.android.essay.base.feed.adapter.multipart.VideoContentViewHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.videostats.VideoStatistics;
import com.ss.android.sdk.app.DiggBuryController;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPlayListener implements PlayerListener, WeakHandler.HandlerCallback {

    private final Context context;
    private final ImageView coverImage;
    private final View posterView;
    private final View placeholderView;
    private final VideoControllerView controllerView;
    private final ProgressBar progressBar;
    final VideoPlayController playController;
    /**
     * May be null. It is only acquired when not silent.
     */
    private final PowerManager.WakeLock wakeLock;
    private final boolean silent;
    /**
     * True only while this listener holds an acquire of its own, so releaseWakeLock never undoes
     * an acquire it did not make.
     */
    private boolean wakeLockHeld = false;
    /**
     * Set by the first onError of a session so the controller is released and the failure is
     * logged once; onRelease clears it.
     */
    private boolean errorReported = false;
    private final String category;
    private final Essay essay;
    private final DiggBuryController eventSender;
    /**
     * Shared with the creator; cleared on the first frame and again on release.
     */
    private AtomicBoolean completedFlag;
    private final TextView durationText;
    /**
     * Created in onPlayStart only for HTTP URLs and set back to null when a session ends, so every
     * use checks for null.
     */
    private VideoStatistics mediaStats;
    /**
     * Sum, in milliseconds, of the small position steps seen by onPlayingUpdate; logged as the
     * event value and reset in onRelease.
     */
    private int playedDuration;
    /**
     * Last position reported by onPlayingUpdate; onRelease stores it as the resume point for this
     * item.
     */
    private int lastPosition;

    /**
     * Built lazily by showMobileDataDialog and reset to null by DialogDismissListener when
     * dismissed.
     */
    Dialog mobileDataDialog;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Used only to post hideControlsTask; onRelease removes the pending task.
     */
    private WeakHandler handler = new WeakHandler(this);
    private Runnable hideControlsTask = new ControllerTimeoutTask(this);
    /**
     * True from onFirstFrame until onRelease or the next onPrepared; ControllerTimeoutTask reads
     * it to detect a missing first frame.
     */
    boolean started = false;

    /**
     * A null controller throws IllegalArgumentException because the buffer progress bar is read
     * from it here. The view arguments may be null and are checked before each use.
     */
    public VideoPlayListener(Essay essay, Context context, VideoPlayController videoPlayController, ImageView coverImage, TextView durationText,
            VideoControllerView controller, View posterView, View placeholderView, String category, boolean silent,
            PowerManager.WakeLock wakeLock, AtomicBoolean completedFlag) {
        if (videoPlayController == null) {
            throw new IllegalArgumentException("videoPlayController can not be null!");
        }
        this.essay = essay;
        this.context = context;
        this.playController = videoPlayController;
        this.coverImage = coverImage;
        this.durationText = durationText;
        this.controllerView = controller;
        this.posterView = posterView;
        this.placeholderView = placeholderView;
        this.progressBar = videoPlayController.getBufferProgress();
        this.category = category;
        this.silent = silent;
        this.wakeLock = wakeLock;
        this.completedFlag = completedFlag;
        eventSender = new DiggBuryHandler(context, AppData.initAdSdkIfNeeded(), null, null, null, null,
                false, this.category);
    }

    /**
     * Does nothing for a null lock or in silent mode. It is called from both onFirstFrame and
     * onResume.
     */
    private void acquireWakeLock() {
        if (wakeLock != null && !silent) {
            wakeLock.acquire();
            wakeLockHeld = true;
        }
    }

    /**
     * Calls release only when this listener acquired the lock and it is still held, since
     * releasing an unheld lock throws. The flag is cleared either way.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLockHeld && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLockHeld = false;
    }

    /**
     * A GIF logs one gif_mp4 play event. Any other item logs two events, one under the category
     * and one under videoplay. A null essay counts as a non-GIF with id 0.
     */
    private void sendPlayEvent() {
        long itemId = essay != null ? essay.remoteId : 0L;
        boolean isGif = essay != null ? essay.isGif : false;
        if (isGif) {
            EventLogger.onEvent(context, "gif_mp4", "play", itemId, 0L);
        } else {
            EventLogger.onEvent(context, this.category, "play_video", itemId, 0L);
            EventLogger.onEvent(context, "videoplay", this.category, itemId, 0L);
        }
    }

    /**
     * Watches connectivity so NetworkChangeReceiver can pause or release playback when the network
     * changes. An existing receiver object is reused.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * The null check makes a repeated call do nothing. Clearing the reference makes the next
     * register create a new receiver.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Shown only for an Activity context, because a dialog needs an activity window. The dialog is
     * built once and reused until dismissed, and show is skipped while it is already visible.
     */
    private void showMobileDataDialog() {
        if (context instanceof Activity) {
            if (mobileDataDialog == null) {
                mobileDataDialog = VideoContentViewHolder.createMobileDataDialog(context, new RetryPlayClickListener(this), new CancelPlayClickListener(this));
                mobileDataDialog.setOnDismissListener(new DialogDismissListener(this));
            }
            if (mobileDataDialog != null && !mobileDataDialog.isShowing()) {
                mobileDataDialog.show();
            }
        }
    }

    /**
     * Opens a session. Stats start only for HTTP URLs, the placeholder is hidden and the spinner
     * shown. When not silent, it starts watching connectivity, performs action 6 on the essay
     * through the DiggBuryHandler and logs ac_videoplay.
     */
    @Override
    public void onPlayStart() {
        String url = playController.getVideoUrl();
        if (UrlUtils.isHttpUrl(url)) {
            mediaStats = new VideoStatistics(context.getApplicationContext(), essay.makeKey());
            mediaStats.markPlayTime();
            mediaStats.setVideoUrl(url);
        }

        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!silent) {
            registerNetworkReceiver();

            eventSender.performAction(6, essay);
            long id = essay != null ? essay.remoteId : 0;
            EventLogger.onEvent(context, "ac_videoplay", "play", id, 0);
        }
    }

    /**
     * Any buffering update marks the stats session ready; the percent is only logged.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        if (Logger.debug()) {
            Logger.d("VideoPlayListener", "onBufferingUpdate percent " + percent);
        }
        if (mediaStats != null) {
            mediaStats.markReady();
        }
    }

    /**
     * Restarts the stats session under the new URL, keyed by the essay or by an empty key when
     * essay is null.
     */
    @Override
    public void onPlayUrlSet(String url) {
        if (mediaStats != null) {
            String groupId = essay != null ? essay.makeKey() : "";
            mediaStats.restart(groupId, url);
        }
    }

    /**
     * Always closes any stats session and always returns true. On the first error of a session it
     * also releases the controller and logs a failure event, with the what code as the value,
     * under gif_mp4 or play_video_fail.
     */
    @Override
    public boolean onError(int what, int extra) {
        Logger.d("play", "onError called");
        if (mediaStats != null) {
            mediaStats.endSession(playController.isPlayerLoaded());
            mediaStats = null;
        }
        if (!errorReported) {
            errorReported = true;
            playController.release();
            long id = essay != null ? essay.remoteId : 0L;
            boolean isGif = essay != null ? essay.isGif : false;
            if (isGif) {
                EventLogger.onEvent(context, "gif_mp4", "play_fail", id, what);
            } else {
                EventLogger.onEvent(context, "play_video_fail", "error", id, what);
            }
        }
        return true;
    }

    /**
     * Only when first-frame reporting is enabled does it reset started and schedule
     * ControllerTimeoutTask 3000 ms later. If no onFirstFrame arrives by then, the task records
     * the miss.
     */
    @Override
    public void onPrepared() {
        if (AppData.initAdSdkIfNeeded().canSendRenderFirstFrameMsg()) {
            started = false;
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Example: positions 2000 then 2400 add 400. A jump from 2400 to 60000 adds nothing but still
     * moves lastPosition, so counting carries on from 60000.
     */
    @Override
    public void onPlayingUpdate(int currentPosition, int bufferPercent) {
        Logger.d("play", "onPlayingUpdate called position " + currentPosition);
        // jumps of a second or more (e.g. seeks) are not counted as played time
        int duration =  Math.abs(currentPosition - lastPosition);
        if (duration < 1000)
            playedDuration += duration;
        lastPosition = currentPosition;
    }

    /**
     * Setting started makes any pending timeout task record nothing. For a known essay it hides
     * the cover and spinner, puts the controller in state 1 with loading shown, increments
     * playCount and shows it in durationText, then logs the play and takes the wake lock.
     */
    @Override
    public void onFirstFrame() {
        started = true;
        completedFlag.set(false);

        if (essay != null) {
            if (coverImage != null) {
                coverImage.setVisibility(View.INVISIBLE);
            }
            if (controllerView != null) {
                controllerView.setState(1);
                controllerView.showLoading();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            essay.playCount ++;
            if (durationText != null) {
                durationText.setText(String.valueOf(essay.playCount));
            }
            sendPlayEvent();
            acquireWakeLock();

            // A saved resume state applies only to this same item with a positive position, and it
            // is cleared before seeking so it is used once. Example: a saved group 42 at 15000
            // while playing item 42 seeks to 15000.
            long groupId = AppData.initAdSdkIfNeeded().getLastVideoGroupId();
            int position = AppData.initAdSdkIfNeeded().getLastVideoPositionIfValid();
            if (groupId == essay.remoteId && position > 0) {
                AppData.initAdSdkIfNeeded().setLastVideoPlayState(0, 0);
                AppData.initAdSdkIfNeeded().setHasLastVideoState(false);
                playController.seekTo(position);
            }
        }
    }

    /**
     * Every info code goes to stats. Buffering start shows the spinner and controller state 2, and
     * GIFs also log play_load then. Buffering end hides the spinner and returns the controller to
     * state 1.
     */
    @Override
    public void onInfo(int what, int extra) {
        if (mediaStats != null) {
            mediaStats.onStateChanged(what, extra);
        }
        if (essay != null && essay.isGif && MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            EventLogger.onEvent(context,"gif_mp4", "play_load");
        }
        if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (controllerView != null) {
                controllerView.setState(2);
                controllerView.showControls();
            }
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (controllerView != null) {
                controllerView.setState(1);
                controllerView.showControls();
            }
        }
    }

    /**
     * Resume and pause both put the controller in state 1 with controls shown. Resume takes the
     * wake lock and pause releases it.
     */
    @Override
    public void onResume() {
        acquireWakeLock();
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.showControls();
        }
    }

    @Override
    public void onPause() {
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.showControls();
        }
        releaseWakeLock();
    }

    /**
     * Always releases the wake lock; only a non-silent player shows its controls in state 3.
     */
    @Override
    public void onComplete() {
        Logger.d("play", "onComplete called");
        releaseWakeLock();
        if (!silent) {
            if (controllerView != null) {
                controllerView.setState(3);
                controllerView.showControls();
            }
        }
    }

    @Override
    public void onPhaseChanged() {
        if (mediaStats != null) {
            mediaStats.markPhase(true);
        }
    }

    /**
     * Ends a session and undoes onPlayStart and onFirstFrame. It closes stats, releases the wake
     * lock, cancels the timeout task, resets the error flag and started, and shows the cover, the
     * poster and, when not silent, the placeholder.
     */
    @Override
    public void onRelease() {
        Logger.d("play", "onRelease called");
        if (mediaStats != null) {
            mediaStats.endSession(playController.isPlayerLoaded());
            mediaStats = null;
        }
        releaseWakeLock();
        completedFlag.set(false);
        handler.removeCallbacks(hideControlsTask);
        errorReported = false;

        // restore initial video play state
        started = false;
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
        if (controllerView != null) {
            controllerView.hideControls();
            controllerView.reset();
        }
        if (posterView != null) {
            posterView.setVisibility(View.VISIBLE);
        }
        if (!silent) {
            if (placeholderView != null) {
                placeholderView.setVisibility(View.VISIBLE);
            }
        }

        // For a non-silent known item it stores lastPosition as the resume point that onFirstFrame
        // reads, logs playedDuration and stops watching connectivity. The counters are reset only
        // when essay is non-null.
        if (essay != null) {
            if (!silent) {
                long itemid = essay.remoteId;

                AppData.initAdSdkIfNeeded().setLastVideoPlayState(itemid, lastPosition);

                Logger.d("play", "onRelease called play duration " + playedDuration);
                EventLogger.onEvent(context, "play_video_over", "duration", itemid, playedDuration);
                unregisterNetworkReceiver();
            }
            lastPosition = 0;
            playedDuration = 0;
        }
    }

    /**
     * No messages are handled; the handler only runs posted tasks.
     */
    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * Seeking shows the spinner and controller state 2, as buffering start does, and logs the
     * progress-bar drag. onSeekEnd mirrors buffering end.
     */
    @Override
    public void onSeekStart() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (controllerView != null) {
            controllerView.setState(2);
            controllerView.showControls();
        }
        EventLogger.onEvent(context,"video_progress_bar", "move");
    }

    @Override
    public void onSeekEnd() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (controllerView != null) {
            controllerView.setState(1);
            controllerView.showControls();
        }
    }

    /**
     * Logs a gif_mp4 play event only for GIF essays.
     */
    @Override
    public void onGifPlay() {
        if (essay != null && essay.isGif) {
            long itemId = essay != null ? essay.remoteId : 0L;
            EventLogger.onEvent(context, "gif_mp4", "play", itemId, 0L);
        }
    }

    @Override
    public void onNetworkError() {
        if (mediaStats != null) {
            mediaStats.markNetworkError();
        }
    }

    /**
     * If mobile data is in use and the red-dot flag is not set, it pauses playback and shows the
     * mobile-data dialog, whose retry button sets the flag. Otherwise, when no network is
     * available, it shows a toast and releases the controller. When neither case holds, nothing
     * happens.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("VideoPlayListener", "network change called");
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean redDotShown = AppData.initAdSdkIfNeeded().isTabRedDotShown();
                boolean mobileNetwork = NetworkUtils.isMobileNetwork(context);
                if (!redDotShown && mobileNetwork) {
                    playController.pause();
                    showMobileDataDialog();
                } else if (!NetworkUtils.isNetworkAvailable(context)) {
                    // The toast uses the listener's context rather than the one passed to the
                    // receiver.
                    Toast.makeText(VideoPlayListener.this.context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    playController.release();
                }
            }
        }

    }
}
