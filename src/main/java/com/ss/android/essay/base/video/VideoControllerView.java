/*
 * Overlays playback controls on a video: a play/pause button, a seek bar with time labels and a
 * full-screen toggle. It also shows end-of-video replay and share views, and a thin progress strip
 * while the controls are hidden. An int state set by setState picks which of these
 * updateControlsVisibility shows. A WeakHandler runs two messages: a progress update that repeats
 * about every 100 ms while playing, and a hide that fires 2.5 seconds after showControls. Playback
 * queries and commands go to a PlaybackController, which setPlayerController must supply before
 * any method that shows the controls runs.
 */
package com.ss.android.essay.base.video;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.widget.GifClipView;

import java.util.Locale;

public class VideoControllerView extends RelativeLayout implements WeakHandler.HandlerCallback
{
	/**
	 * Message ids for the handler: a progress refresh and the auto-hide of the controls.
	 */
	private static final int UPDATE_PROGRESS_MSG = 1;
    private static final int HIDE_CONTROLS_MSG = 2;
    /**
     * The values setState expects. Any other value matches no branch in updateControlsVisibility,
     * so the views stay as they are.
     */
    private static final int STATE_START = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_COMPLETED = 3;
    /**
     * Delivers both message types to handleMsg on this view.
     */
    WeakHandler handler = new WeakHandler(this);
    
    /**
     * While true, updateTimeline leaves the seek bar and time labels alone, and the progress loop
     * stops rescheduling itself.
     */
    boolean seeking = false;
	/**
	 * True while the controller bar is shown. It decides whether progress ticks update the
	 * timeline or the thin progress strip.
	 */
	boolean controlsShowing = false;
	/**
	 * Only reset reads this, to fill the duration label; setDuration does not refresh the label
	 * itself.
	 */
	int duration;
	int state = STATE_START;
	
	private View controllerView;
	private View shadowView;
	private View exitFullScreenView;
	private ImageView playView;
	private View timelineLayout;
	TextView playPositionView;
	private TextView durationView;
	private SeekBar seekBar;
	private ImageView fullScreenView;
	private GifClipView progressView;
	View videoPlayEndView;
	private View listEndView;
	/**
	 * Starts as the placeholder view; showFullScreenEndView replaces it with the view found as
	 * full_screen_end_view.
	 */
	private View fullScreenEndViewStub;
	private View fullScreenReplayView;
	
	private View replayView;
	private View shareView;
	
	//分享到微信
	private View weixinShareView;
	//分享到微信朋友圈
	private View weixinMomentShareView;
	//分享到QQ
	private View qqShareView;
	//分享到QQ空间
	private View qzoneShareView;
	//分享到腾讯微博
	private View txWeiboShareView;
	//分享到新浪微博
	private View xlWeiboShareView;

	private View.OnClickListener replayClickListener = new ReplayClickListener(this);
	private View.OnClickListener shareClickListener = new ShareClickListener(this);
	
	/**
	 * One listener serves all six share-target views in the full-screen end view.
	 */
	private View.OnClickListener shareViewClickListener = new ShareTargetClickListener(this);
    
	private View.OnClickListener playClickListener = new PlayPauseClickListener(this);
	private View.OnClickListener fullScreenClickListener = new FullScreenClickListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

	/**
	 * Not null-checked by togglePlayPause, showControls, toggleControls, handleMsg or the playing
	 * and completed branches of updateControlsVisibility, so it must be set before any of these
	 * runs.
	 */
	PlaybackController playerController;
	ControllerCallback clickCallback;
	
	public VideoControllerView(Context context) {
        super(context);
        init(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	// Inflating with this as root attaches the layout's children directly to this
    	// RelativeLayout.
    	View root = inflater.inflate(R.layout.video_controller_layout, this);
    	controllerView = root.findViewById(R.id.controller_view);
    	shadowView = findViewById(R.id.shadow);
    	exitFullScreenView = findViewById(R.id.exit_full_screen);
    	playView = (ImageView)root.findViewById(R.id.play_view);
    	timelineLayout = root.findViewById(R.id.timeline_layout);
    	playPositionView = (TextView)root.findViewById(R.id.play_position_view);
    	durationView = (TextView)root.findViewById(R.id.duration_view);
    	seekBar = (SeekBar)root.findViewById(R.id.play_seekbar);
    	progressView = (GifClipView)root.findViewById(R.id.play_progress);
    	fullScreenView = (ImageView)root.findViewById(R.id.full_screen);
    	videoPlayEndView = root.findViewById(R.id.video_play_end_view);
    	listEndView = root.findViewById(R.id.list_end_view);
    	fullScreenEndViewStub = root.findViewById(R.id.full_screen_end_view_stub);
    	replayView = root.findViewById(R.id.replay);
    	shareView = root.findViewById(R.id.share);
    	
    	playView.setOnClickListener(playClickListener);
    	fullScreenView.setOnClickListener(fullScreenClickListener);
    	exitFullScreenView.setOnClickListener(fullScreenClickListener);
    	seekBar.setOnSeekBarChangeListener(seekListener);
    	replayView.setOnClickListener(replayClickListener);
    	shareView.setOnClickListener(shareClickListener);
    	
    	playPositionView.setText(formatTime(0));
    	
    	Resources res = getResources();
    	progressView.setColors(res.getColor(R.color.s4), res.getColor(R.color.gif_clip_bg));
    	
    	// reset puts the view in STATE_START, which hides the controller and end views without
    	// touching playerController, so construction works before a controller is set.
    	reset();
    }
    
    private void updatePlayIcon(boolean playing)
    {
    	int resId = playing ? R.drawable.ic_play_pause : R.drawable.ic_play_resume;
    	playView.setImageResource(resId);
    	playView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once a full hour is reached. For example, 65000
     * gives 01:05 and 3725000 gives 01:02:05. Hours do not wrap, so 90000000 prints 25:00:00.
     */
    static String formatTime(int time)
    {
    	int second = (time / 1000) % 60;
    	int minute = (time / 1000 / 60) % 60;
    	int hour = (time / 1000 / 60 / 60);
    	
    	if(hour == 0)
    		return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    	else
    		return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }
    
    private void showFullScreenEndView()
    {
    	// Makes the placeholder visible, then stores the view found as full_screen_end_view in the
    	// same field, so exitFullScreen and later calls hide or show that view. The listeners are
    	// rebound on every call.
    	fullScreenEndViewStub.setVisibility(View.VISIBLE);
    	fullScreenEndViewStub = findViewById(R.id.full_screen_end_view);
    	
    	weixinShareView = fullScreenEndViewStub.findViewById(R.id.weixin_share);
    	weixinMomentShareView = fullScreenEndViewStub.findViewById(R.id.weixin_moment_share);
    	qqShareView = fullScreenEndViewStub.findViewById(R.id.qq_share);
    	qzoneShareView = fullScreenEndViewStub.findViewById(R.id.qzone_share);
    	txWeiboShareView = fullScreenEndViewStub.findViewById(R.id.tx_weibo_share);
    	xlWeiboShareView = fullScreenEndViewStub.findViewById(R.id.xl_weibo_share);
    	
    	fullScreenReplayView = fullScreenEndViewStub.findViewById(R.id.replay);
    	
    	fullScreenReplayView.setOnClickListener(replayClickListener);
    	
    	weixinShareView.setOnClickListener(shareViewClickListener);
    	weixinMomentShareView.setOnClickListener(shareViewClickListener);
    	qqShareView.setOnClickListener(shareViewClickListener);
    	qzoneShareView.setOnClickListener(shareViewClickListener);
    	txWeiboShareView.setOnClickListener(shareViewClickListener);
    	xlWeiboShareView.setOnClickListener(shareViewClickListener);
    }
    
    final void notifyEnterFullScreen()
    {
    	if(clickCallback != null)
    		clickCallback.onEnterFullScreen();
    }
    
    final void notifyExitFullScreen()
    {
    	if(clickCallback != null)
    		clickCallback.onExitFullScreen();
    }
    
    final void togglePlayPause()
    {
    	if(playerController.isPlaying())
    	{
    		playerController.pause();
    	}
    	else
    	{
    		playerController.play();
    	}
	    
    	showControls();
    }
    
    private void updateControlsVisibility()
    {
    	// STATE_START hides the controller and end views but leaves the thin progress strip as it
    	// was.
    	if(STATE_START == state)
    	{
    		controllerView.setVisibility(View.GONE);
    		videoPlayEndView.setVisibility(View.GONE);
    	}
    	else if(STATE_PLAYING == state)
    	{
    		controllerView.setVisibility(View.VISIBLE);
    		// Float mode keeps the controller but hides the timeline layout.
    		if(playerController.isFloatMode())
			{
				timelineLayout.setVisibility(View.GONE);
			}
    		else
    		{
    			timelineLayout.setVisibility(View.VISIBLE);
    		}
	    	videoPlayEndView.setVisibility(View.GONE);
	    	updatePlayIcon(playerController.isPlaying());
    	}
    	else if(STATE_COMPLETED == state)
    	{
    		videoPlayEndView.setVisibility(View.VISIBLE);
    		boolean full = playerController.isFullScreen();
    		boolean hideBottomBar = playerController.isFloatMode();
			// A completed video in full screen shows the controller and the full-screen end view
			// with replay and share targets. Otherwise the list end view shows, with its share
			// button only outside float mode.
			if(full)
			{
				controllerView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.GONE);
				listEndView.setVisibility(View.GONE);
				showFullScreenEndView();
			}
			else
			{
				listEndView.setVisibility(View.VISIBLE);
				fullScreenEndViewStub.setVisibility(View.GONE);
				controllerView.setVisibility(View.GONE);
				
				if(hideBottomBar)
					shareView.setVisibility(View.GONE);
				else
					shareView.setVisibility(View.VISIBLE);
			}
	    	
	    	playView.setVisibility(View.GONE);
    	}
    	else if(STATE_BUFFERING == state)
    	{
    		// Buffering hides only the play button; all other views keep their visibility.
    		playView.setVisibility(View.GONE);
    	}
    }

    private int updateLoadingProgress()
    {
    	int currentPosition = 0;
    	if(playerController == null)
    		return currentPosition;
    	
    	currentPosition = playerController.getCurrentPosition();
    	int duration = playerController.getDuration();
    	
    	if(duration > 0)
    	{
    		// The strip uses a 0 to 10000 scale: 30000 ms of a 120000 ms video gives 25 percent,
    		// which is set as 2500. A duration of zero leaves the strip unchanged.
    		int percent = currentPosition * 100 / duration;
	    	progressView.setProgress(percent * 100);
    	}
    	
    	return currentPosition;
    }
    
    private int updateTimeline() {
        int position = 0;

        // Returns 0 without touching the views while seeking, so the player position does not
        // overwrite a drag in progress.
        if (playerController == null || seeking) {
            return position;
        }

        position = playerController.getCurrentPosition();
        int duration = playerController.getDuration();
        int buffered = playerController.getBufferPercentage();
        
        if (duration > 0) {
            // The seek bar gets a whole percent, so 45000 of 90000 ms gives 50. The labels update
            // only once the duration is known.
            int percent = position * 100 / duration;
            seekBar.setProgress(percent);
            playPositionView.setText(formatTime(position));
            durationView.setText(formatTime(duration));
        }
        
        // A buffer percentage of 0 leaves the previous secondary progress in place.
        if (buffered > 0) {
            seekBar.setSecondaryProgress(buffered);
        }
        
        return position;
    }
    
    public void enterFullScreen()
    {
    	// If the video has already finished, swaps the list end view for the full-screen one so
    	// the end screen matches the new mode.
    	if(STATE_COMPLETED == state)
    	{
    		controllerView.setVisibility(View.VISIBLE);
    		listEndView.setVisibility(View.GONE);
			showFullScreenEndView();
    	}
    	
    	exitFullScreenView.setVisibility(View.VISIBLE);
    	shadowView.setVisibility(View.VISIBLE);
    	fullScreenView.setImageResource(R.drawable.ic_video_exit_full_screen);

    	shareView.setVisibility(View.GONE);
    }
    
    public void exitFullScreen()
    {
    	// The reverse of enterFullScreen for a finished video: it goes back to the list end view
    	// and hides the full-screen one.
    	if(STATE_COMPLETED == state)
    	{
    		controllerView.setVisibility(View.GONE);
    		listEndView.setVisibility(View.VISIBLE);
			fullScreenEndViewStub.setVisibility(View.GONE);
    	}

    	exitFullScreenView.setVisibility(View.GONE);
    	shadowView.setVisibility(View.GONE);
    	fullScreenView.setImageResource(R.drawable.ic_video_enter_full_screen);

    	shareView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Acts on the share button after completion and on the timeline while playing; in any other
     * state it does nothing.
     */
    public void hideBottomBar()
    {
    	if(STATE_COMPLETED == state)
    	{
    		shareView.setVisibility(View.GONE);
    	}
    	else if(STATE_PLAYING == state)
    	{
    		timelineLayout.setVisibility(View.GONE);
    	}
    }
    
    public void showBottomBar()
    {
    	if(STATE_COMPLETED == state)
    	{
    		shareView.setVisibility(View.VISIBLE);
    	}
    	else if(STATE_PLAYING == state)
    	{
    		timelineLayout.setVisibility(View.VISIBLE);
    	}
    }

    public void toggleControls() {
        // A tap while the controls show hides them only during playback, so a paused video keeps
        // its controls up.
        if (controlsShowing) {
            if(playerController.isPlaying())
            {
            	hideControls();
            }
        } else {
            showControls();
        }
    }
    
    public void showLoading()
    {
    	progressView.setVisibility(View.VISIBLE);
    	
    	updateLoadingProgress();
    	// Starts the progress loop; handleMsg keeps it going only while the player is playing.
    	handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
    }
    
    public void showControls()
    {
    	// The timeline refresh and end-view hiding happen only on the change from hidden to shown.
    	// updateControlsVisibility then reapplies the state, which can show the end view again.
    	if(!controlsShowing)
    	{
    		updateTimeline();
    		controllerView.setVisibility(View.VISIBLE);

            videoPlayEndView.setVisibility(View.GONE);
            controlsShowing = true;
    	}

    	updateControlsVisibility();
    	
    	progressView.setVisibility(View.GONE);
    	
    	boolean showAll = playerController.isPlaying();
        handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
        // Cancels any pending hide and schedules a new one after 2500 ms, but only when playing or
        // buffering, so paused or finished controls stay until toggled.
        handler.removeMessages(HIDE_CONTROLS_MSG);
        
        if ((showAll || STATE_BUFFERING == state)) {
            handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MSG, 2500);
        }
    }
    public void hideControls()
    {
    	controlsShowing = false;
    	
        controllerView.setVisibility(View.GONE);
        // The thin progress strip replaces the hidden controls.
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {
        int pos;
        switch (msg.what) {
            case HIDE_CONTROLS_MSG:
                hideControls();
                break;
            case UPDATE_PROGRESS_MSG:
            	if(controlsShowing)
            	{
            		pos = updateTimeline();
                    if (!seeking && playerController.isPlaying()) {
                        Message next = handler.obtainMessage(UPDATE_PROGRESS_MSG);
                        // The delay lines ticks up with 100 ms steps of the position: at 1234 ms
                        // the next tick comes after 66 ms. Pausing or seeking ends the loop until
                        // showControls or showLoading starts it again.
                        handler.sendMessageDelayed(next, 100 - (pos % 100));
                    }
            	}
            	else
            	{
            		pos = updateLoadingProgress();
                    if (playerController.isPlaying()) {
                        Message next = handler.obtainMessage(UPDATE_PROGRESS_MSG);
                        handler.sendMessageDelayed(next, 100 - (pos % 100));
                    }
            	}
                break;
        }
    }
    
    public void reset()
    {
    	seeking = false;
    	controlsShowing = false;
    	seekBar.setProgress(0);
    	seekBar.setSecondaryProgress(0);
    	progressView.setProgress(0);
    	playPositionView.setText(formatTime(0));
    	// Uses the stored duration field, so call setDuration before reset to get a correct label.
    	durationView.setText(formatTime(duration));
    	
    	state = STATE_START;
    	updateControlsVisibility();
    }
    
    public void setClickCallback(ControllerCallback cb)
    {
    	clickCallback = cb;
    }

	public void setDuration(int newDuration) {
		duration = newDuration;
	}

	public void setPlayerController(PlaybackController model) {
		playerController = model;
	}

	/**
	 * Views are not refreshed here. The new state takes effect on the next showControls, and the
	 * full-screen and bottom-bar methods read it directly. reset overwrites it with STATE_START.
	 */
	public void setState(int newState) {
		state = newState;
	}

}
