/*
 * Manages one reusable video view that is laid over a root FrameLayout, lined up with an anchor
 * view and swapped between inline, float and full-screen layouts. startPlayback binds a target,
 * adds the inflated container to the root, places it over the anchor, sizes the views and loads a
 * cover image. It then builds a player that starts at once if the surface exists, or otherwise
 * from SurfaceCallback when the surface is created. Several package-private fields, namely player,
 * surfaceReady, floatMode, controllerView and downloadListener, are shared with the small listener
 * classes. release tears all of this down unless full screen was exited moments earlier.
 */
package com.ss.android.essay.base.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.ui.view.StatusBarTintView;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.popup.FlagHolder;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * Also acts as the PlaybackController that VideoControllerView drives, through setPlayerController
 * in initViews.
 */
public class VideoPlayController implements PlaybackController {

    private static final String TAG = "VideoPlayController";

    /**
     * Static scratch buffers shared by every instance; syncPosition refills both on each call
     * before reading them.
     */
    private static final int[] rootLocation = new int[2];
    private static final int[] anchorLocation = new int[2];

    private Context context;
    private View anchorView;
    private FrameLayout rootLayout;

    private SurfaceView surfaceView;
    VideoControllerView controllerView;
    private SimpleDraweeView coverImage;
    private View containerView;
    private ProgressBar bufferProgress;

    private ImageView downloadView;

    /**
     * Compared by reference in isBoundTo, so callers can tell whether this controller is currently
     * showing their item.
     */
    private Object bindTarget;

    /**
     * The screen size is read once in the constructor; enterFullScreen swaps the two values itself
     * when it rotates to a landscape video.
     */
    private final int screenWidth;
    private final int screenHeight;

    MediaPlayerWrapper player;

    /**
     * Holds the player that came before the current one, so that at most two wrappers are alive;
     * the next createPlayer or release frees it.
     */
    private MediaPlayerWrapper previousPlayer;

    /**
     * Set by exitFullScreen and checked by isRecentlyExited; starts at 0, so the first release is
     * never skipped.
     */
    private long lastExitTime;
    boolean surfaceReady;
    private boolean autoPlay;
    private boolean fullScreen;
    boolean floatMode;
    private boolean attached;
    /**
     * When true, play and startPlayback request focus and pause and release abandon it.
     */
    private boolean needsAudioFocus;
    private int videoWidth;
    private int videoHeight;
    /**
     * Root margins taken from the layout at startPlayback or from updateMargins; exitFullScreen
     * writes them back after full screen zeroed them.
     */
    private Rect savedMargins = new Rect();
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    public interface DownloadListener2 {
        void onDownloadClick();
    }
    DownloadListener2 downloadListener;
    /**
     * Throws at once on a null root, because every layout step later adds views to it or reads its
     * margins.
     */
    public VideoPlayController(Context context, FrameLayout rootLayout) {
        if (rootLayout == null) {
            throw new IllegalArgumentException("root view can not be null!");
        }
        this.context = context;
        this.rootLayout = rootLayout;
        this.screenWidth = ViewUtils.getScreenWidth(this.context);
        this.screenHeight = ViewUtils.getScreenHeight(this.context);
        this.initViews();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    private View.OnClickListener playClickListener = new PlayClickListener2(this);
    private View.OnClickListener downloadClickListener = new DownloadClickListener(this);

    /**
     * Passes the same listener instance that requestAudioFocus2 registered, which is what lets the
     * AudioManager match the request.
     */
    private void releaseAudioFocus() {
        AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this.audioFocusListener);
    }

    private void setContainerPosition(int gravity, int left, int top) {
        // The cast holds because initViews inflates the container against the FrameLayout root,
        // which gives it FrameLayout parameters.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.gravity = gravity;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Scales the video to fill maxWidth and falls back to fitting maxHeight when it would be too
     * tall. For example, a 720x1280 video into 1080x600 gives height 1280*1080/720=1920, which is
     * over 600, so it uses 600 high and 720*600/1280=337 wide with integer truncation. If fitVideo
     * is true the container and controller shrink to that size; otherwise they take the full max
     * box. Nothing changes while either video dimension is 0.
     */
    private void layoutVideoSize(int maxWidth, int maxHeight, boolean fitVideo) {

        if ((videoWidth != 0) && (videoHeight != 0)) {
            // 先使得视频宽度沾满屏幕
            int newWidth = maxWidth;
            int newHeight = videoHeight * newWidth / videoWidth;

            // 如果调整后高度大于屏幕高度，则让高度沾满屏幕
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = videoWidth * newHeight / videoHeight;
            }

            int frameWidth = maxWidth;
            int frameHeight = maxHeight;

            if (fitVideo) {
                frameWidth = newWidth;
                frameHeight = newHeight;
            }

            setContainerSize(frameWidth, frameHeight);
            setControllerSize(frameWidth, frameHeight);
            setSurfaceSize(newWidth, newHeight);
            setCoverSize(newWidth, newHeight);
        }
    }

    /**
     * Releases the player from two calls ago, shifts the current one to previousPlayer and then
     * builds a fresh, configured wrapper; the wrapper is not started here.
     */
    private void createPlayer(String path,
                              String secondPath,
                              int secondPathDelay,
                              PlayerListener callback,
                              boolean syncRender,
                              boolean looping,int initPosition) {
        if (this.previousPlayer != null) {
            this.previousPlayer.release();
        }
        this.previousPlayer = this.player;
        this.player = new MediaPlayerWrapper(context);
        this.player.setPlayUrl(path);
        this.player.setFallbackUrl(secondPath, secondPathDelay);
        this.player.setCallback(callback);
        this.player.setNotifyRenderStart(syncRender);
        this.player.setLooping(looping);
        // The start position is stored as a pending seek rather than seeked at once, since the new
        // player has not started yet.
        this.player.setPendingSeekMs(initPosition);
    }

    /**
     * Repeats the fit from layoutVideoSize. Given an already fitted size it yields the same
     * result: 1280x720 at width 1080 gives 720*1080/1280=607, which is kept.
     */
    private void setSurfaceSize(int maxWidth, int maxHeight) {
        if ((videoWidth != 0) && (videoHeight != 0)) {
            int newWidth = maxWidth;
            int newHeight = videoHeight * newWidth / videoWidth;

            // 此情况为如果以maxWidth调整，高度大于maxHeight，则采用maxHeight调整
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = videoWidth * newHeight / videoHeight;
            }

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            surfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Requires the root's layout parameters to be MarginLayoutParams; otherwise the cast throws.
     */
    private void setRootMargins(Rect margins) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        layoutParams.leftMargin = margins.left;
        layoutParams.topMargin = margins.top;
        layoutParams.rightMargin = margins.right;
        layoutParams.bottomMargin = margins.bottom;
        rootLayout.setLayoutParams(layoutParams);
    }
    /**
     * Fits the cover image with the same width-then-height rule, so the cover covers exactly the
     * area the video will occupy.
     */
    private void setCoverSize(int maxWidth, int maxHeight) {
        if ((videoWidth != 0) && (videoHeight != 0)) {
            // 先使得视频宽度沾满屏幕
            int newWidth = maxWidth;
            int newHeight = videoHeight * newWidth / videoWidth;

            // 如果调整后高度大于屏幕高度，则让高度沾满屏幕
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
                newWidth = videoWidth * newHeight / videoHeight;
            }

            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
            coverImage.setLayoutParams(layoutParams);
        }
    }

    private void setContainerSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        containerView.setLayoutParams(layoutParams);
    }

    private void setControllerSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = controllerView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        controllerView.setLayoutParams(layoutParams);
    }

    /**
     * Inflates without attaching; startPlayback adds the container to the root and release removes
     * it. The surface callback is registered here, once per controller.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        containerView = inflater.inflate(R.layout.video_play_controller_layout, this.rootLayout, false);
        surfaceView = (SurfaceView) containerView.findViewById(R.id.video);
        controllerView = (VideoControllerView) containerView.findViewById(R.id.video_controller_view);
        coverImage = (SimpleDraweeView) containerView.findViewById(R.id.cover_image);
        bufferProgress = (ProgressBar) containerView.findViewById(R.id.buffer_progress);
        downloadView = (ImageView)containerView.findViewById(R.id.video_download);
        downloadView.setOnClickListener(downloadClickListener);
        controllerView.setPlayerController(this);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
    }

    /**
     * Returns true while less than 800 ms (landscape video, wider than tall) or 400 ms (otherwise)
     * have passed since lastExitTime, as measured with currentTimeMillis.
     */
    private boolean isRecentlyExited() {
        boolean res = true;
        if (videoWidth > videoHeight) {
            res = (System.currentTimeMillis() - lastExitTime) < 800L;
        } else {
            res = (System.currentTimeMillis() - lastExitTime) < 400L;
        }
        return res;
    }

    /**
     * Does nothing when no player exists; focus is requested before resuming so that the callback
     * listener is active while playing.
     */
    @Override
    public void play() {
        if (this.player != null) {
            if (needsAudioFocus) {
                this.requestAudioFocus2();
            }
            this.player.resume();
        }
    }

    /**
     * The result is only logged; playback goes on whether or not focus is granted.
     */
    private void requestAudioFocus2() {
        AudioManager audioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.d(TAG, "requestAudioFocus result is " + result);
    }

    @Override
    public void pause() {
        if (this.player != null) {
            if (needsAudioFocus) {
                this.releaseAudioFocus();
            }
            this.player.pause();
        }
    }

    /**
     * Only writes the visibility when it differs from the current one.
     */
    public void setContainerVisibility(int visibility) {
        if (visibility != containerView.getVisibility()) {
            containerView.setVisibility(visibility);
        }
    }

    /**
     * This and the other getters return 0 or false when there is no player, so the controls can
     * poll before startPlayback or after release.
     */
    @Override
    public int getDuration() {
        return this.player == null ? 0 : this.player.getDuration();
    }

    @Override
    public void seekTo(int i) {
        if (this.player != null) {
            this.player.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return this.player == null ? 0 : this.player.getBufferPercent();
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public boolean isFloatMode() {
        return floatMode;
    }

    @Override
    public int getCurrentPosition() {
        return this.player == null ? 0 : this.player.getCurrentPosition();
    }

    public void setNeedsAudioFocus(boolean needsAudioFocus) {
        this.needsAudioFocus = needsAudioFocus;
    }

    /**
     * Must be called before startPlayback or the mode changes to have any effect on layout,
     * because every sizing helper skips its work while either dimension is 0.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Sizes the frame to the fitted video inside frameWidth by frameHeight and places it with the
     * given gravity and margins. Because floatMode is set, syncPosition stops moving it over the
     * anchor.
     */
    public void enterFloatMode(int gravity, int containerLeft, int containerTop, int frameWidth, int frameHeight) {
        if (Logger.debug()) {
            Logger.d(TAG, "enterFloatMode");
        }
        floatMode = true;
        containerView.setOnClickListener(playClickListener);
        layoutVideoSize(frameWidth, frameHeight, true);
        setContainerPosition(gravity, containerLeft, containerTop);
    }

    /**
     * Each call posts a new task on the root view's queue; a delay of 0 still runs after the
     * current layout pass is handled.
     */
    public void postSyncPosition(long delay) {
        rootLayout.postDelayed(new SyncPositionTask(this), delay);
    }

    /**
     * Stores a copy of the values so that a later exitFullScreen restores these margins.
     */
    public void updateMargins(Rect margins) {
        savedMargins.set(margins);
        setRootMargins(margins);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Returns silently when bindTarget is null or path is empty, leaving any current playback
     * untouched. Otherwise it rebinds the view to the new target and anchor and builds a new
     * player, keeping the old one as previousPlayer.
     */
    public void startPlayback(View parent,
                         Object bindTarget,
                         String path,
                         String secondPath,
                         PlayerListener callback,
                         ImageInfo imageInfo,
                         int initPosition,
                         boolean syncRender) {
        if (bindTarget == null) {
            return;
        }
        if (StringUtils.isEmpty(path)) {
            return;
        }
        this.bindTarget = bindTarget;
        // A view may have only one parent, so it is detached from wherever it sits before being
        // added to the root again.
        if (containerView.getParent() != null) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }

        this.anchorView = parent;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        savedMargins.set(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        Logger.d(TAG, "play addView called " + System.currentTimeMillis());
        rootLayout.addView(containerView);
        // Runs after bindTarget is set and the container is added; syncPosition returns early when
        // no target is bound.
        syncPosition();
        controllerView.reset();

        ViewGroup.LayoutParams anchorParams = this.anchorView.getLayoutParams();
        // Uses the anchor's declared width and height as the box, with fitVideo false, so the
        // container matches the anchor while the video is fitted inside it.
        layoutVideoSize(anchorParams.width, anchorParams.height, false);

        // Runs after the layout step so the loader gets the cover's fitted width and height.
        new ListImageLoader(this.context, coverImage)
                .bind(null,
                        true,
                        imageInfo,
                        coverImage.getLayoutParams().width,
                        coverImage.getLayoutParams().height,
                        null);

        // The second path has a delay of 0, and the current autoPlay flag is passed as the looping
        // argument.
        createPlayer(path, secondPath, 0, callback, syncRender, autoPlay,initPosition);

        // With a live surface the player starts here; otherwise the surface view is made visible
        // so its surface gets created and SurfaceCallback starts the player.
        if (this.surfaceReady) {
            this.player.start(surfaceView.getHolder());
        } else {
            surfaceView.setVisibility(View.VISIBLE);
        }

        if (needsAudioFocus) {
            this.requestAudioFocus2();
        }

        attached = true;
    }

    /**
     * A null listener hides the download button and clears the callback.
     */
    public void setDownloadListener(DownloadListener2 listener) {

        downloadView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        downloadListener = listener;
    }

    /**
     * Sets the visibility of the activity's status bar tint view to flags, but only when the
     * window has translucent or self-drawn system bars and the activity exposes a tint view; it
     * returns false in every case.
     */
    public boolean applyWindowFlags(Activity activity, Window window, int flags) {
        WindowManager.LayoutParams params = window.getAttributes();

        // Only windows with translucent or self-drawn system bars carry a tint view
        boolean tintedBars = ((params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                != 0) || ((params.flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                != 0);

        if (tintedBars) {
            if (activity instanceof ActivityInterface) {
                StatusBarTintView tintView = ((ActivityInterface) activity).getStatusBarTintView();
                if (tintView != null) {
                    tintView.setVisibility(flags);
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Compares references with ==, so an equal but different object does not count as bound.
     */
    public boolean isBoundTo(Object bindTarget) {
        Logger.d(TAG, "hasBind called " + System.currentTimeMillis());
        return bindTarget == this.bindTarget;
    }

    public VideoControllerView getControllerView() {
        return controllerView;
    }

    public boolean isPlayerLoaded() {
        return this.player == null ? false : this.player.isCompleted();
    }

    public String getVideoUrl() {
        return this.player == null ? "" : this.player.getCurrentUrl();
    }

    /**
     * Skipped entirely within the isRecentlyExited window after exitFullScreen. Otherwise it
     * leaves full-screen and float layouts first, frees both players, hides the surface and
     * detaches the container. Resetting lastExitTime to 0 means the next release is never skipped.
     */
    public void release() {
        Logger.d(TAG, "releaseMediaPlayer called " + System.currentTimeMillis());
        if (isRecentlyExited()) {
            return;
        }
        if (fullScreen) {
            exitFullScreen();
        }
        if (floatMode) {
            exitFloatMode();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (previousPlayer != null) {
            previousPlayer.release();
            previousPlayer = null;
        }
        surfaceView.setVisibility(View.GONE);
        rootLayout.removeView(containerView);
        this.anchorView = null;
        bindTarget = null;
        surfaceReady = false;
        autoPlay = false;
        fullScreen = false;
        lastExitTime = 0L;
        if (needsAudioFocus) {
            this.releaseAudioFocus();
        }
        attached = false;
    }

    public boolean isPlayerPaused() {
        return player == null ? false : player.isPrepared();
    }

    /**
     * True when attached and isPlayerPaused is false, or when isPlayerPaused and isPlaying are
     * both true.
     */
    public boolean isActive() {
        return (attached) && (!isPlayerPaused()) ? true : (isPlayerPaused()) && (isPlaying()) ? true : false;
    }

    /**
     * Needs an Activity context and an attached view; otherwise it returns without changing
     * anything.
     */
    public void enterFullScreen() {
        if ((!(this.context instanceof Activity)) || (!attached)) {
            return;
        }
        if (Logger.debug()) {
            Logger.d(TAG, "enterFullScreen");
        }
        int newSurfaceWidth = screenWidth;
        int newSurfaceHeight = screenHeight;
        fullScreen = true;
        de.greenrobot.event.EventBus.getDefault().post(new FlagHolder(true));

        // The ratio uses float division, so a zero videoHeight cannot throw; for a wide video such
        // as 1280x720 the ratio is about 1.78, so the box swaps to screenHeight by screenWidth for
        // the rotated screen.
        boolean needRotate = videoWidth * 1.0F / (videoHeight * 1.0F) > 1.0F;

        if (needRotate) {
            newSurfaceWidth = screenHeight;
            newSurfaceHeight = screenWidth;
        }
        Activity activity = (Activity) context;
        // View.GONE hides the status bar tint view while in full screen; exitFullScreen passes 0
        // to show it again.
        applyWindowFlags(activity, activity.getWindow(), View.GONE);
        layoutVideoSize(newSurfaceWidth, newSurfaceHeight, false);
        // Zeroes the root margins so the container can reach the screen edges; the saved margins
        // are kept untouched for the restore.
        setRootMargins(new Rect(0, 0, 0, 0));
        setContainerPosition(Gravity.LEFT | Gravity.TOP, 0, 0);
        controllerView.enterFullScreen();
        containerView.setOnClickListener(playClickListener);


        if (needRotate) {
            activity.setRequestedOrientation(0);
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    /**
     * Lays the frame out at the video's own dimensions, restores portrait orientation and the
     * saved margins, and posts a syncPosition so the container goes back over the anchor once
     * layout settles.
     */
    public void exitFullScreen() {
        if ((!(this.context instanceof Activity)) || (!attached)) {
            return;
        }
        if (Logger.debug()) {
            Logger.d(TAG, "exitFullScreen");
        }
        fullScreen = false;
        de.greenrobot.event.EventBus.getDefault().post(new FlagHolder(false));
        layoutVideoSize(videoWidth, videoHeight, false);

        Activity activity = (Activity) context;
        activity.setRequestedOrientation(1);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRootMargins(savedMargins);
        controllerView.exitFullScreen();
        // Stops the container from taking taps; the click listener set on entry stays attached.
        containerView.setClickable(false);
        postSyncPosition(0);

        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Starts the short window during which release is ignored.
        lastExitTime = System.currentTimeMillis();

        applyWindowFlags(activity, window, 0);
    }

    public ProgressBar getBufferProgress() {
        return bufferProgress;
    }

    public SimpleDraweeView getCoverImage() {
        return coverImage;
    }

    /**
     * Unlike the full-screen methods, it has no attached or Activity check and does not
     * reposition; the next syncPosition does that, now that floatMode is false.
     */
    public void exitFloatMode() {
        if (Logger.debug()) {
            Logger.d(TAG, "exitFloatMode");
        }

        containerView.setClickable(false);
        layoutVideoSize(videoWidth, videoHeight, false);
        floatMode = false;
    }

    public Object getBindTarget() {
        return bindTarget;
    }

    /**
     * Does nothing in full-screen or float mode or when unbound, so those layouts are not pulled
     * back over the anchor. The top margin is the anchor's screen y minus the root's screen y,
     * while the left margin is the anchor's screen x used as it is.
     */
    public void syncPosition() {
        if ((fullScreen) || (floatMode)) {
            return;
        }
        if (bindTarget == null) {
            return;
        }
        Logger.d(TAG, "syncPosition called");
        rootLayout.getLocationOnScreen(rootLocation);

        anchorView.getLocationOnScreen(anchorLocation);

        int top = anchorLocation[1] - rootLocation[1];

        setContainerPosition(Gravity.LEFT | Gravity.TOP, anchorLocation[0], top);
    }
    public boolean exitFullScreenIfActive() {
        if (this.isFullScreen()) {
            this.exitFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Returns the live Rect, so changes a caller makes to it alter what exitFullScreen restores.
     */
    public Rect getSavedMargins() {
        return savedMargins;
    }
}
