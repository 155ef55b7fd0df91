/*
 * Binds a feed essay's video to a cover image sized to largeWidth and starts playback through the
 * VideoPlayController taken from the context. Taps reach bindVideo through
 * VideoToggleClickListener and VideoPlayClickListener. bindVideo checks the network and either
 * asks about mobile data or calls playVideo. playVideo plays the video's URL list or, in gif mode,
 * loads through imageLoader and continues in onImageRequested. The started flag is shared with
 * VideoPlayListener so that one bind starts playback once; bind and resetView clear it.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.VideoInfo;
import com.ss.android.essay.base.video.ControllerCallback;
import com.ss.android.essay.base.video.VideoControllerView;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayListener;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.widget.GifClipView;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoContentViewHolder extends BaseViewHolder implements NotifyingImageLoader.ImageLoadListener,
        EssayListAdapter.Refreshable {
    /**
     * Event label passed to EventLogger for full-screen events and to every VideoPlayListener.
     */
    public final String category;
    protected final SimpleDraweeView coverImage;
    /**
     * Set by bind. It picks middleImage over largeImage for the cover, hides the controller, turns
     * on auto-play, drops audio focus and routes loading through showLoadingCover.
     */
    protected boolean gifMode;
    protected FeedItem feedItem;
    public Essay essay;
    protected VideoControllerView controller;
    /**
     * Null until playVideo first runs; package-private because MobileNetworkConfirmListener enters
     * full screen through it.
     */
    VideoPlayController playController;
    /**
     * Built lazily by showMobileDataDialog and set back to null by DialogDismissListener, so one
     * dialog is reused until it is dismissed.
     */
    Dialog mobileDataDialog;

    private final View itemView;
    private final int largeWidth;
    private final int screenWidth;
    private final ColorFilter colorFilter;
    private final PowerManager.WakeLock wakeLock;
    private final View imageOverlay;
    final Context context;
    private final View videoInfoView;
    private final GifClipView progressView;
    private final TextView playTimesView;
    private final TextView durationView;
    private final ViewGroup videoContainer;
    private final ImageView playButton;
    private final ImageView fullScreenButton;
    private VideoInfo videoInfo;
    /**
     * Set once playback starts, so later playVideo calls return at once; passed to
     * VideoPlayListener and cleared by bind and resetView.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    private NotifyingImageLoader imageLoader;
    /**
     * Static, so getBottomOffset in every holder writes into this same two-element array.
     */
    private static final int[] location = new int[2];

    /**
     * super runs first, so a null root view fails before the context and largeWidth checks. In
     * night mode the color filter is applied to the cover once, here. fullScreenButton may be
     * absent from the layout and is then left without a listener.
     */
    public VideoContentViewHolder(Context context, View rootView, String category, int largeWidth,
            ColorFilter colorFilter,
            PowerManager.WakeLock wakeLock, NotifyingImageLoader imageLoader) {
        super(rootView);
        this.itemView = rootView;
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (largeWidth <= 0) {
            throw new IllegalArgumentException("largeWidth <= 0");
        }

        this.context = context;
        this.largeWidth = largeWidth;
        this.screenWidth = ViewUtils.getScreenWidth(context);
        this.category = category;
        this.colorFilter = colorFilter;
        this.wakeLock = wakeLock;
        this.imageOverlay = rootView.findViewById(R.id.image_overlay);

        this.coverImage = (SimpleDraweeView) rootView.findViewById(R.id.cover_image);
        this.progressView = (GifClipView) rootView.findViewById(R.id.progress_clip);
        Resources res = context.getResources();
        progressView.setColors(res.getColor(R.color.gif_clip), res.getColor(R.color.gif_clip_bg));

        this.videoInfoView = rootView.findViewById(R.id.video_info);
        this.playTimesView = (TextView) rootView.findViewById(R.id.play_times);
        this.durationView = (TextView) rootView.findViewById(R.id.video_duration);
        this.videoContainer = (ViewGroup) rootView.findViewById(R.id.video_container);
        this.playButton = (ImageView) rootView.findViewById(R.id.btn_play);

        AppData appData = AppData.initAdSdkIfNeeded();
        if (appData.isNightMode()) {
            this.coverImage.setColorFilter(this.colorFilter);
        }

        this.fullScreenButton = (ImageView) rootView.findViewById(R.id.full_screen);
        // The listener fields are instance initializers, which run before this body, so they are
        // already set here.
        imageOverlay.setOnClickListener(overlayClickListener);
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(fullScreenListener);
        }

        this.imageLoader = imageLoader;
    }

    /**
     * Returns null for a null context. The dialog cannot be cancelled, so it closes only through a
     * button; a null listener makes that button simply dismiss.
     */
    public static Dialog createMobileDataDialog(Context context,
                                                DialogInterface.OnClickListener positive,
                                                DialogInterface.OnClickListener negative) {
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setMessage(R.string.play_video_mobile_network_notice);
        builder.setPositiveButton(R.string.network_dialog_continue_play, positive).setNegativeButton(
                R.string.network_dialog_stop_play, negative);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Example: 3725 gives 5 seconds and 62 minutes, which splits into 1 hour and 2 minutes, so
     * "01:02:05". An input of 75 gives "01:15".
     */
    private String formatTime(int timeSecond) {
        int sec = timeSecond % 60;
        int minutes = timeSecond / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return String.format(Locale.CHINA, "%02d:%02d", minutes, sec);
        } else {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, sec);
        }
    }

    /**
     * Registers this holder for image callbacks until resetView removes it. It shows the progress
     * clip seeded at a random value from 500 to 900, on the same scale as onImageLoaded's progress
     * times 100.
     */
    private void showLoadingCover(VideoInfo info) {
        imageLoader.addListener(VideoContentViewHolder.this);
        new AvatarCache(context).prepare();
        imageLoader.displayImage(coverImage, info, true);
        progressView.setVisibility(View.VISIBLE);
        Random random = new Random();
        progressView.setProgress((5 + random.nextInt(5)) * 100);
    }

    private View.OnClickListener fullScreenListener = new VideoPlayClickListener(this);

    /**
     * Needs playController, which playVideo sets before calling here. The first URL is the main
     * source; the second, or an empty string when only one exists, is passed as the second source.
     * A null or empty list starts nothing.
     */
    private void playFromUrls(List<String> urls, int seekTo) {
        if (CollectionUtils.isEmpty(urls)) {
            return;
        }

        String url1 = urls.get(0);
        String url2 = urls.size() > 1 ? urls.get(1) : "";
        VideoPlayListener listener = new VideoPlayListener(essay, context, playController, playController
                .getCoverImage(), playTimesView, controller, playButton, videoInfoView, category, gifMode, wakeLock,
                started);
        final Essay essay1 = essay;
        ImageInfo info = gifMode ? essay1.middleImage : essay1.largeImage;
        boolean enableWatermark = AppData.initAdSdkIfNeeded().canSendRenderFirstFrameMsg();

        playController.startPlayback(coverImage, essay1, url1, url2, listener, info, seekTo, enableWatermark);
        playButton.setVisibility(View.GONE);
    }

    /**
     * True only when an essay is bound and the context's player reports being bound to that same
     * essay.
     */
    boolean isBound() {
        boolean result = false;
        if (essay != null) {
            VideoPlayController videoPlayController = getPlayer();
            if (videoPlayController != null) {
                result = videoPlayController.isBoundTo(essay);
            }
        }
        return result;
    }

    private VideoPlayController getPlayer() {
        return VideoPlayerContext.getPlayerFrom(context);
    }

    /**
     * The dialog is built with the holder's own context, while the confirm listener gets the
     * caller's context and flags. An existing dialog is reused until it is dismissed.
     */
    private void showMobileDataDialog(final Context context, final boolean autoPlay, final boolean fullScreen) {
        if (mobileDataDialog == null) {
            mobileDataDialog = createMobileDataDialog(this.context, new MobileNetworkConfirmListener(this,
                    context, autoPlay, fullScreen), null);
            mobileDataDialog.setOnDismissListener(new DialogDismissListener(this));
        }
        if (mobileDataDialog != null && !mobileDataDialog.isShowing()) {
            mobileDataDialog.show();
        }
    }

    private View.OnClickListener overlayClickListener = new VideoToggleClickListener(this);

    /**
     * Gives the cover and, when present, the video container the same size: largeWidth wide and
     * computeHeight(image) tall.
     */
    private void updateSize(ImageInfo image) {
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        int originalWidth = largeWidth;
        int originalHeight = computeHeight(image);

        if (lp == null) {
            lp = new ViewGroup.LayoutParams(originalWidth, originalHeight);
        } else {
            lp.width = originalWidth;
            lp.height = originalHeight;
        }
        coverImage.setLayoutParams(lp);

        if (videoContainer != null) {
            lp = videoContainer.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(originalWidth, originalHeight);
            } else {
                lp.width = originalWidth;
                lp.height = originalHeight;
            }

            videoContainer.setLayoutParams(lp);
        }
    }

    /**
     * A {0, 0} result when no essay is bound makes playVideo log and stop.
     */
    private int[] getCoverSize() {
        if (essay == null) {
            return new int[]{0, 0};
        }
        ImageInfo image = gifMode ? essay.middleImage : essay.largeImage;
        return getSize(largeWidth, computeHeight(image), image);
    }

    final void trackFullScreen() {
        long essayId = essay != null ? essay.localId : 0;
        EventLogger.onEvent(context, "video_full_screen", category, essayId, 0);
    }

    /**
     * Scales the image's height to largeWidth while keeping its aspect ratio. With largeWidth
     * 1080, a 640 x 360 image gives 360 * 1080 / 640 = 607.5, truncated to 607. The image width
     * must be non-zero.
     */
    protected int computeHeight(ImageInfo image) {
        return (int) (1.0 * image.mHeight * largeWidth / image.mWidth);
    }

    @Override
    public void onUnbind() {
        refresh();
    }

    public void playVideo(Context context, boolean muted) {
        playVideo(context, muted, 0);
    }

    /**
     * The player is fetched, released if it belongs to another essay, sized and configured before
     * anything starts. A paused player only has its controls toggled, and started stays false.
     * Otherwise a bound essay and videoInfo are required; started is set, then gif mode goes
     * through showLoadingCover and other modes play the URL list.
     */
    public void playVideo(Context context, boolean muted, int seekTo) {
        if (started.get()) {
            return;
        }

        playController = getPlayer();
        if (playController == null) {
            return;
        }

        Object bindTarget = playController.getBindTarget();
        if (bindTarget != null && bindTarget != essay) {
            playController.release();
        }

        this.controller = playController.getControllerView();
        int[] videoSize = getCoverSize();
        int width = videoSize[0];
        int height = videoSize[1];
        if (width == 0 || height == 0) {
            Logger.d("VideoContentViewHolder", "video width or height can not be 0");
            return;
        }
        playController.setVideoSize(width, height);

        controller.setVisibility(gifMode ? View.GONE : View.VISIBLE);
        controller.setClickCallback(controllerCallback);
        playController.setAutoPlay(gifMode);
        playController.setNeedsAudioFocus(!gifMode);

        playController.setDownloadListener(getDownloadListener());

        if (playController.isPlayerPaused()) {
            controller.toggleControls();
        } else {
            if (essay == null || videoInfo == null) {
                return;
            }
            started.set(true);
            if (gifMode) {
                showLoadingCover(videoInfo);
            } else {
                playFromUrls(videoInfo.mUrlList, seekTo);
            }
        }
    }

    /**
     * Offline and outside gif mode, only a toast appears. Otherwise the dialog is shown on a
     * mobile network outside gif mode unless the AppData flag is already set. For example, mobile,
     * non-gif and the flag unset asks first, while the same case after a confirmation plays at
     * once. Full screen follows only when a player is set.
     */
    public void bindVideo(Context context, boolean muted, boolean fullscreen) {
        boolean gifPlay = gifMode;
        AppData appData = AppData.initAdSdkIfNeeded();
        boolean hasInternet = NetworkUtils.isNetworkAvailable(context);
        boolean show4GDialog = appData.isTabRedDotShown();
        boolean show3GDialog = false;
        if (!hasInternet && !gifPlay) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            boolean mobile = NetworkUtils.isMobileNetwork(context);
            // true if mobile, not gif and not '4g-dialog-show'
            show3GDialog = !(!mobile || gifPlay || show4GDialog);
            if (show3GDialog) {
                showMobileDataDialog(context, muted, fullscreen);
            } else {
                playVideo(context, muted);

                if (fullscreen && playController != null) {
                    trackFullScreen();
                    playController.enterFullScreen();
                }
            }
        }
    }

    /**
     * Acts only on an empty URL or the current video's key. Progress of 10 or less is skipped, and
     * higher values are scaled by 100, so 42 becomes 4200.
     */
    @Override
    public void onImageLoaded(ImageView view, String url, int progress) {
        if (StringUtils.isEmpty(url) || url.equals(videoInfo.mKey)) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
            if (progress > 10) {
                progressView.setProgress(progress * 100);
            }
        }
    }

    /**
     * started is cleared and the row hidden before any check, so a null item, missing essay or
     * essay without video leaves the row GONE. feedItem and essay are stored even when the essay
     * has no video.
     */
    public void bind(FeedItem feedItem, boolean gifMode) {
        started.set(false);
        itemView.setVisibility(View.GONE);
        if (feedItem == null || feedItem.essay == null) {
            return;
        }

        final Essay essay = feedItem.essay;
        this.feedItem = feedItem;
        this.essay = essay;

        if (!essay.hasVideo()) {
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        this.gifMode = gifMode;
        progressView.setVisibility(View.GONE);
        if (gifMode) {
            playButton.setImageResource(R.drawable.gifbutton_textpage);
            videoInfoView.setVisibility(View.GONE);
        } else {
            playButton.setImageResource(R.drawable.ic_play_resume);
            videoInfoView.setVisibility(View.VISIBLE);
            playTimesView.setText(String.valueOf(essay.playCount));
            // A duration of zero or less hides the label with INVISIBLE, which keeps its space in
            // the layout.
            if (essay.duration > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(formatTime(essay.duration));
            } else {
                durationView.setVisibility(View.INVISIBLE);
            }
        }

        // The 480p video is preferred over 360p. With neither, bind stops after making the row
        // visible and sets no cover size or image.
        videoInfo = essay.video480p != null ? essay.video480p : essay.video360p;
        if (videoInfo == null) {
            return;
        }
        int originalWidth = largeWidth;
        int originalHeight = videoInfo.mWidth != 0 && videoInfo.mHeight != 0 ? computeHeight(videoInfo) : largeWidth;

        // The video's size is copied into largeImage, so later computeHeight calls on it match the
        // video's aspect ratio. Without a video size, a square is stored instead.
        boolean hasVideoSize = videoInfo.mWidth != 0 && videoInfo.mHeight != 0;
        essay.largeImage.mWidth = hasVideoSize ? videoInfo.mWidth : largeWidth;
        essay.largeImage.mHeight = hasVideoSize ? videoInfo.mHeight : largeWidth;

        // In gif mode the cover follows middleImage, whose size the copy above leaves unchanged.
        ImageInfo image = gifMode ? essay.middleImage : essay.largeImage;

        playButton.setVisibility(View.VISIBLE);
        updateSize(image);
        new ListImageLoader(context, coverImage).bind(null, true, image, originalWidth, originalHeight, null);
    }

    /**
     * An empty error string hides the progress clip and shows the download-failed toast. Otherwise
     * the method goes on only when url is non-empty and either no videoInfo is held or url equals
     * its key. Playback then starts on the playController that playVideo set before
     * showLoadingCover.
     */
    @Override
    public void onImageRequested(String url, ImageView view, String error) {
        if (StringUtils.isEmpty(error)) {
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, R.string.downloading_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(url) || (videoInfo != null && !url.equals(videoInfo.mKey))) {
            return;
        }
        final Essay essay1 = essay;
        ImageInfo info = gifMode ? essay1.middleImage : essay1.largeImage;
        AppData appData = AppData.initAdSdkIfNeeded();
        boolean showWatermark = appData.canSendRenderFirstFrameMsg();
        VideoPlayController player = playController;
        VideoPlayListener listener = new VideoPlayListener(essay1, context, player, player.getCoverImage(),
                playTimesView, controller,
                playButton, videoInfoView, category, gifMode, wakeLock, started);

        player.startPlayback(coverImage, essay1, error, "", listener, info, 0, showWatermark);
        playButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * True only when the auto-play setting for the current mode is on and the network type is
     * Wi-Fi or 4G. For example, gif mode with gif auto-play on but any other network type gives
     * false.
     */
    public boolean shouldAutoPlay(AppData appData) {
        boolean default_auto_play_video = appData.isAutoPlayVideo();
        boolean default_auto_play_gif = appData.isAutoPlayGif();
        boolean is_auto_play = (gifMode && default_auto_play_gif) || (!gifMode && default_auto_play_video);
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        boolean is_wifi_or_4g = NetworkUtils.NetworkType.WIFI == type || NetworkUtils.NetworkType.MOBILE_4G == type;

        return is_auto_play && is_wifi_or_4g;
    }

    /**
     * Hook for subclasses; this class returns the given width and height unchanged and ignores the
     * image.
     */
    protected int[] getSize(int width, int videoHeight, ImageInfo image) {
        return new int[]{width, videoHeight};
    }

    /**
     * Hook for subclasses; here the player receives a null listener.
     */
    protected VideoPlayController.DownloadListener2 getDownloadListener() {
        return null;
    }

    @Override
    public void refresh() {
        resetView();
    }

    public View getCoverView() {
        return coverImage;
    }

    /**
     * Does nothing before the first playVideo, since playController is still null then.
     */
    public void pauseIfPlaying() {
        if (playController != null && playController.isPlaying()) {
            playController.pause();
        }
    }

    /**
     * Restores the idle look and drops the image listener. The player is released only when it is
     * bound to this essay and not in full screen, so a full-screen player is not released here.
     */
    public void resetView() {
        imageLoader.removeListener(this);
        started.set(false);
        coverImage.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        if (playController != null && playController.isBoundTo(essay)) {
            if (!playController.isFullScreen()) {
                playController.release();
            }
        }
    }

    /**
     * Callback given to the player's controller view in playVideo.
     */
    private ControllerCallback controllerCallback = new VideoActionListener(this);

    /**
     * Screen y of the cover's top plus its measured height, minus screenWidth. With top 1500,
     * height 600 and screenWidth 1080, the result is 1020.
     */
    public int getBottomOffset() {
        coverImage.getLocationOnScreen(location);
        return location[1] + coverImage.getMeasuredHeight() - screenWidth;
    }
}
