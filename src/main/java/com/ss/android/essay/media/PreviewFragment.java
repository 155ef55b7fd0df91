/*
 * Plays the finished video with a cover image, a play button and a progress bar. onCreateView
 * takes the activity's MediaFile and SyncReceiver, onViewCreated lays the views out from the
 * video's size, and each resume loads a cover frame. Taps reach onClick to start or pause
 * playback. The PlaybackListener callbacks move playStatus between PLAYING, PAUSING and STOPING
 * and start progress polling, which re-posts itself through the SyncReceiver while the video
 * plays.
 */
package com.ss.android.essay.media;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.utils.MediaUtil;
import com.ss.android.essay.media.widget.ProgressView;
import com.ss.android.essay.media.widget.VideoPlayView;

/**
 * <p>
      预览界面，用于播放整个视频。
 * </p>
 */
public class PreviewFragment extends Fragment implements View.OnClickListener,
		SyncReceiver.TaskCallback, ReadyCheck, TaskThread.TaskCallback {

	/**
	 * 播放进度条控件（不是seekbar）
	 */
	private ProgressView progressView = null;
	
	/**
	 * 视频播放控件
	 */
	private VideoPlayView videoView;
	private ImageButton playButton;
	private ImageView coverView;
	private ImageButton cancelButton;
	private Bitmap coverBitmap;
	private SyncReceiver syncReceiver;
	private MediaMakerActivity activity;
	/**
	 * The same object the activity holds at view creation. A later setMediaFile on the activity is
	 * not seen here.
	 */
	private MediaFile mediaFile;

	/**
	 * 播放流程状态
	 */
	enum PlayStatus {
		PLAYING, PAUSING, STOPING
	}

	/**
	 * Width of the progress bar's parent, measured on the first poll that finds it positive and
	 * then kept.
	 */
	private int measuredWidth = 0;

	private PlayStatus playStatus = PlayStatus.STOPING;

	/**
	 * 布局视频播放区域
	 */
	private void layoutVideoViews(int width, int height) {
		// The video is scaled to screen width. For a 480x640 video on a 1080x1920 screen with a
		// 100 px top mask, scaleH is 1440 and totalHeight is 1820, so the video is centered below
		// the mask with margin 100 + 190 = 290.
		if (activity == null) {
			return;
		}

		int topMaskHeight = getResources().getDimensionPixelSize(
				R.dimen.video_record_top_mask_height);
		int top = topMaskHeight;
		int scaleW = Config.screenWidth;
		int scaleH = height * scaleW / width;
		int totalHeight = Config.screenHeight - topMaskHeight;
		int margin = 0;
		// A video taller than the area below the mask but no taller than the screen is
		// bottom-aligned, with margin screenHeight − scaleH. One taller than the screen gets
		// margin 0.
		if (scaleH > totalHeight) {
			if (scaleH > totalHeight + topMaskHeight) {
				margin = 0;
			} else {
				if (scaleH > totalHeight + topMaskHeight) {
					margin = 0;
				} else {
					margin = totalHeight + topMaskHeight - scaleH;
				}
			}
		} else {
			margin = topMaskHeight + (totalHeight - scaleH >> 1);
		}
		// The play button is centered on the full screen height and horizontally by its margins.
		// The video and the cover share the scaled size and top margin.
		View[] views = { playButton, videoView, coverView };
		for (int i = 0; i < views.length; i++) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) views[i]
					.getLayoutParams();
			if (i == 0) {
				int topMid = totalHeight + topMaskHeight >> 1;
				top = topMid - (layoutParams.height >> 1);
				layoutParams.setMargins(Config.screenWidth - layoutParams.width >> 1, top, 0, 0);
			} else {
				layoutParams.width = scaleW;
				layoutParams.height = scaleH;
				layoutParams.setMargins(0, margin, 0, 0);
			}
			// Clearing CENTER_IN_PARENT lets the explicit top margins take effect.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			views[i].setLayoutParams(layoutParams);
		}
	}

	/**
	 * 显示封面页图片
	 */
	private void loadCoverFrame() {
		// The bitmap is built at most once per resume cycle; onStop frees it. For example, a
		// 640x480 video gives a 480x360 bitmap. A positive code from getCover means a frame was
		// written into it.
		if (coverBitmap == null) {
			VideoFile videoFile = mediaFile.getVideoFile();
			int destWidth = 480;
			int destHeight = videoFile.getHeight() * destWidth / videoFile.getWidth();
			coverBitmap = Bitmap.createBitmap(destWidth, destHeight,
					Bitmap.Config.RGB_565);
			int code = MediaUtil.getCover(mediaFile.getPath(), coverBitmap);
			if (code > 0) {
				coverView.setImageBitmap(coverBitmap);
			} else {
				// 如果取不到封面图片，释放位图
				coverBitmap.recycle();
				coverBitmap = null;
			}
		}

	}
	
	/**
	 * 开启播放
	 */
	private void startPlayback() {
		// Either signal blocks a second start, so repeated taps do not restart playback.
		if (videoView.isPlaying() || playStatus == PlayStatus.PLAYING) {
			return;
		}

		playButton.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		
		// Below API 17 the cover is hidden at once. On newer levels it stays until
		// PlaybackListener.onStarted hides it.
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1){
			coverView.setVisibility(View.GONE);
		}
		videoView.play();
		playStatus = PlayStatus.PLAYING;
	}

	/**
	 * 结束播放
	 */
	private void stopPlayback() {
		// The guard makes repeated stop, completion and error callbacks harmless. The bar is reset
		// to zero width before the player stops.
		if (playStatus == PlayStatus.STOPING) {
			return;
		}

		playStatus = PlayStatus.STOPING;
		playButton.setVisibility(View.VISIBLE);
		coverView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		progressView.progressWidth = 0;
		progressView.invalidate();
		videoView.stop();
	}

	/**
	 * 开始进度条的轮询，和播放状态的改变
	 */
	private void startProgressPolling() {
		playStatus = PlayStatus.PLAYING;
		// The first poll is posted after 350 ms, tagged as type 0.
		syncReceiver.send(this, SyncReceiver.getParameter(0), 350);
	}

	/**
	 * 暂停播放
	 */
	private void pausePlayback() {
		// Only a playing state moves to PAUSING, and the cover and video stay visible.
		if (playStatus == PlayStatus.PLAYING) {
			playStatus = PlayStatus.PAUSING;
			playButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置监听
	 */
	public void bindClickListeners() {
		playButton.setOnClickListener(this);
		videoView.setOnClickListener(this);
		coverView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onResult(Object result) {
		if (!(result instanceof Integer)) {

		}

	}

	@Override
	public boolean isReady() {
		// Back is never blocked by this fragment.
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.video_own_play_button) {
			startPlayback();
		} else if (id == R.id.video_own_cancel_btn) {
			activity.onBackPressed();
		} else if (id == R.id.video_own_cover_view) {
			startPlayback();
		} else if (id == R.id.video_own_video_view
				|| id == R.id.media_prev_root) {
			// A tap on the video or the root toggles between pause and play.
			if (videoView.isPlaying()) {
				videoView.pause();
				pausePlayback();
			} else {
				startPlayback();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		//将media_preview_fragment布局加载到fragment上面
		View view = inflater.inflate(R.layout.media_preview_fragment,container, false);
		//获取到MediaMakerActivity作为上下文对象
		activity = (MediaMakerActivity) this.getActivity();
		//获取视频播放控件
		videoView = (VideoPlayView) view.findViewById(R.id.video_own_video_view);
		//获取播放按钮
		playButton = (ImageButton) view.findViewById(R.id.video_own_play_button);
		//获取播放进度条视图
		progressView = (ProgressView) view.findViewById(R.id.video_won_progress_view);
		//获取视频封面
		coverView = (ImageView) view.findViewById(R.id.video_own_cover_view);
		//获取退出按钮
		cancelButton = (ImageButton) view.findViewById(R.id.video_own_cancel_btn);
		// 处理mediaFile和SyncReceiver
		mediaFile = activity.getMediaFile();
		syncReceiver = activity.getSyncReceiver();

		// Playback listener and path are set before the view is returned, so any tap after layout
		// can start playback.
		videoView.setMediaPath(mediaFile.getPath());
		videoView.setPlayListener(new PlaybackListener());

		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onPause() {
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "---------onPause-------------");
		}

		super.onPause();
		// Pausing on leave keeps the state PAUSING, so onStop still stops the player.
		if (videoView.isPlaying()) {
			videoView.pause();
			pausePlayback();
		}
	}

	@Override
	public void onReceveTask(Object result) {
		// Only type-0 parameters are handled here. For example, a 600 px track at position 5000 of
		// 20000 gives 150 px.
		if (result instanceof Integer
				&& SyncReceiver.getParamenterType(result) == 0) {
			if (videoView.isPlaying()) {
				int duration = videoView.getDuration();
				int position = videoView.getCurrentPosition();
				int w = measuredWidth;

				if (w <= 0 && progressView.getParent() != null) {
					ViewGroup parent = (ViewGroup) progressView.getParent();
					w = parent.getMeasuredWidth();
					measuredWidth = w;
				}

				if (w != 0) {
					int preProgress = progressView.progressWidth;
					int process = w * position / duration;
					// The bar is redrawn only when it is empty, the position has reset to 0, or it
					// has moved more than 3 px, which limits invalidations.
					if (preProgress <= 0 || process - preProgress > 3
							|| process == 0) {
						progressView.progressWidth = process;
						progressView.invalidate();
					}
				}
			}

			if (videoView.isPlaying()) {
				// Re-posted with no delay while playing, so polling continues until playback
				// pauses or stops.
				syncReceiver.send(this, SyncReceiver.getParameter(0), 0);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "---------onResume-------------");
		}

		loadCoverFrame();
	}

	@Override
	public void onStop() {
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "---------onStop-------------");
		}
		super.onStop();
		if (coverBitmap != null) {
			// The bitmap is detached from the view before it is recycled, so the view never draws
			// a recycled bitmap.
			coverView.setImageBitmap(null);
			coverBitmap.recycle();
			coverBitmap = null;
		}
		// A paused player is not playing but is not STOPING either, so it is still stopped here.
		if (videoView.isPlaying() || playStatus != PlayStatus.STOPING) {
			videoView.stop();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Uses the video size after preparePreview's rotation swap.
		layoutVideoViews(mediaFile.getVideoFile().getWidth(), mediaFile
				.getVideoFile().getHeight());
		//获取顶部遮罩
		View topMaskView = view.findViewById(R.id.video_preview_top_mask);
		//获取底部遮罩
		View bottomMaskView = view.findViewById(R.id.video_preview_bottom_mask);
		//获取底部操作区域的高度
		int offset = getResources().getDimensionPixelSize(R.dimen.video_record_bottom_panel_height);
		//设置遮罩的监听和高度
		activity.setupRecordOverlay(topMaskView, bottomMaskView, offset);
	}

	/**
	 * 实现播放的接口
	 */
	public class PlaybackListener implements VideoPlayView.PlayListener {

		@Override
		public void onStarted() {
			// Polling starts from the player's own start callback, not from startPlayback.
			coverView.setVisibility(View.GONE);
			startProgressPolling();
		}

		@Override
		public boolean onError(int what, int extra) {
			stopPlayback();
			return false;
		}

		@Override
		public void onCompleted() {
			stopPlayback();
		}

		@Override
		public void onStopped() {
			stopPlayback();
		}

		@Override
		public void onPrepared() {
			return;
		}

		@Override
		public void onResumed() {
			// After a resume the state returns to PLAYING and polling restarts from 350 ms.
			startProgressPolling();
		}

		@Override
		public void onPaused() {
			pausePlayback();
		}

	}

}
