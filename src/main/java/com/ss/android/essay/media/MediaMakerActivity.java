/*
 * Runs the whole video-making flow in one activity by swapping fragments (record, edit, senior
 * edit, preview, cut, cover) in a single container, with a Status value that decides which
 * fragment onResume shows. When the class loads, a static block loads a native media library,
 * preferring a hardware library for the device's Android version over a software one when a
 * library directory is found by reflection. onCreate sets up the window, a TaskThread and a
 * SyncReceiver, then parseIntent reads the open type and paths into a MediaFile and prepares it
 * for the chosen mode. Fragments reach that MediaFile, the thread, the receiver and an extras map
 * through public getters. Back presses pass through the current fragment's ReadyCheck and then
 * handleBack, which either moves between fragments or finishes the activity.
 */
package com.ss.android.essay.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.io.AudioFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.stickers.StickerManager;
import com.ss.android.essay.media.utils.MediaInfo;
import com.ss.android.essay.media.utils.MediaUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MediaMakerActivity extends FragmentActivity{	
	
	/**
	 * Shared with the fragments through getMediaFile. parseIntent's edit path, setMediaFile and
	 * handleBack all replace the object, so a fragment that cached it keeps the old instance.
	 */
	private MediaFile mediaFile = new MediaFile();
	/**
	 * Decides which fragment onResume shows. Each show*Fragment method sets it before switching,
	 * and handleBack reads it. It starts as RECORRD, which parseIntent keeps for open type 2 and
	 * for any value it does not list.
	 */
	private Status status = Status.RECORRD;
	private TaskThread asynThread;
	private SyncReceiver syncReceiver;
	/**
	 * Created lazily by putExtra, so getExtra returns null for every key until the first non-null
	 * put.
	 */
	private HashMap<String, Object> extras;
	/**
	 * Set only when showFragment actually adds a fragment. onBackPressed casts it to ReadyCheck,
	 * so every fragment shown here must implement that interface.
	 */
	private Fragment currentFragment = null;
	/**
	 * Read from the "open_type" extra with default 2. handleBack returns to recording from edit
	 * only when this is 2.
	 */
	private int openType;
	
	static {
		// Stays null when the reflective lookup throws, which sends control to the loadLibrary
		// branch with the default name "nhmm_sf".
		String libName = null;
		try {
			Class<?> ffClass = Class.forName("com.ss.android.essay.lib.ffmpeg.FFmpegManager");
			Method method = ffClass.getMethod("getMMLibDir");
			libName = (String)method.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("nhmm", e.toString());
		}
		
		// A returned value that contains "nhmm" is not treated as a directory. It goes to
		// loadLibrary below as a library name instead.
		if(libName != null && !libName.contains("nhmm")){
			// libName 是库目录，按系统版本优先加载硬件编码库
			int sdk = Build.VERSION.SDK_INT;
			// Slot 0 is filled only on API 17, 18, 19 or 21. For example, API 19 tries libName +
			// "libnhmm_hw19.so" first. On any other level the slot stays null and is skipped, so
			// only the software library is tried.
			String[] libNames = new String[2];
			if (sdk == Build.VERSION_CODES.LOLLIPOP) {
				libNames[0] = "libnhmm_hw" + sdk + ".so";
			}else if(sdk == Build.VERSION_CODES.KITKAT){
				libNames[0] = "libnhmm_hw" + sdk + ".so";
			}else if(sdk == Build.VERSION_CODES.JELLY_BEAN_MR2){
				libNames[0] = "libnhmm_hw" + sdk + ".so";
			}else if(sdk == Build.VERSION_CODES.JELLY_BEAN_MR1){
				libNames[0] = "libnhmm_hw" + sdk + ".so";
			}
			
			libNames[1] = "libnhmm_sf.so";
			
			// Entries are tried in order, and the loop stops at the first file that exists and
			// loads. If neither file exists, nothing is loaded here and no error is raised.
			for (String name : libNames) {
				if (name == null || libName == null) {
					continue;
				}
				String libPath = libName + name;
				File file = new File(libPath);
				if(file.exists()){
					try {
						if (Config.DEBUG) {
							Logger.i(MediaMakerActivity.class.getName(), "load media lib");
						}
						System.load(libPath);
						break;
					} catch (UnsatisfiedLinkError e) {
						Logger.e(MediaMakerActivity.class.getName(), "WARNING: Could not load library!");
						e.printStackTrace();
						// Rethrowing from a static initializer makes class initialization fail, so
						// the activity cannot be created when the library is unusable.
						throw e;
					}	
				}
			}
		}else{
			if (libName == null) {
				libName = "nhmm_sf";
			}
			try {
				if (Config.DEBUG) {
					Logger.i("nhmm", "load media lib");
				}
				// loadLibrary takes a bare name, so this resolves from the app's native library
				// path rather than from a directory.
				System.loadLibrary(libName);
			} catch (UnsatisfiedLinkError e) {
				Logger.e("nhmm", "WARNING: Could not load library!");
				e.printStackTrace();
				throw e;
			}
		} 
	}
	
	
	/**
	 * Holds the MediaFile that was in use before the first setMediaFile call. Later calls leave it
	 * unchanged. handleBack restores it when the user leaves edit in a non-record open.
	 */
	private MediaFile backupMediaFile;

	/**
	 * Shows the fragment of the given class, using its class name as the tag. An instance the
	 * manager already has is reused, and a detached one is queued for re-attach.
	 */
	private void showFragment(Class<?> cls,Intent intent){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment fragment = fragmentManager.findFragmentByTag(cls.getName());	
		if (fragment == null) {		
			try {
				fragment = (Fragment) cls.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{			
			if (fragment.isDetached()) {
				transaction.attach(fragment);
			}	
		}
		
		// A fragment that is already added gets no commit, and currentFragment keeps its earlier
		// value.
		if (!fragment.isAdded()) {
			// With no intent given, the activity's launch extras become the fragment's arguments,
			// so each fragment sees the same open type and paths.
			if (intent == null) {
				intent = getIntent();
			}
			if (intent != null) {
				fragment.setArguments(intent.getExtras());
			}
			currentFragment = fragment;
			transaction.replace(R.id.fragment_container, fragment,cls.getName());
			// The AllowingStateLoss variant lets onResume and back handling switch fragments after
			// state has been saved. A switch made then may not survive a later restore.
			transaction.commitAllowingStateLoss();
		}	
	}
	
	private void parseIntent(){
		Intent intent = getIntent();
		String path = null;
		String coverPath = null;
		if (intent != null) {
			// Open type 1 maps to preview, 3 to cut and 4 to edit. 2 and unlisted values keep
			// recording.
			openType = intent.getIntExtra("open_type", 2);
			
			if (openType == 1) {
				status = Status.PREVIEW;
			}else if(openType == 3){
				status = Status.CUTING;
			}else if(openType == 4){
				status = Status.EDIT;
			}
			
			path = intent.getStringExtra("video_file_path");
			coverPath = intent.getStringExtra("video_cover_path");
			
			// The media path comes from the "video_file_path" extra, or else from the path of the
			// intent's data URI.
			if (path == null) {
				Uri uri = intent.getData();
				if (uri != null) {
					path = uri.getPath();
					mediaFile.setPath(path);
				}
			}else{				
				mediaFile.setPath(path);
			}
			
			path = intent.getStringExtra("video_pub_path");			
			if (path != null) {
				mediaFile.setPubPath(path);
			}
			
			mediaFile.setCoverPath(coverPath);			
		}	
		
		// For recording, prepareRecordMedia runs before the default publish path is filled in, so
		// the pub path it receives is still null when the intent gave none. Edit builds a fresh
		// MediaFile, which drops the paths read above.
		if (status == Status.RECORRD) {
			prepareRecordMedia();
			if (mediaFile.getPubPath() == null) {			
				path = MediaUtil.getVideoPath(this);
				mediaFile.setPubPath(path);
			}			
		}else if(status == Status.EDIT){
			prepareEdit();
		}else if(status == Status.CUTING){
			prepareCut();
		}else if(status == Status.PREVIEW){
			preparePreview();
		}
	}
	
	private void prepareRecordMedia(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		VideoFile video = new VideoFile();
		
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		// Each side is capped at 480 independently. A 720x1280 screen gives 480x480, while a
		// 320x480 screen gives 320x480.
		w = w >= 480 ? 480 : w;
		h = h < 480 ? h : 480;
		
		video.setWidth(w);
		video.setHeight(h);
		String videoPath = MediaUtil.getVideoTempPath(this);
		video.setPath(videoPath);
		
		AudioFile audio = new AudioFile();
		String audioPath = MediaUtil.getAudioTempPath(this);
		audio.setPath(audioPath);
		
		String mediaPath = MediaUtil.getMediaPubTempPath(this, mediaFile.getPubPath());
		
		mediaFile.setVideoFile(video);
		mediaFile.setAudioFile(audio);
		mediaFile.setPath(mediaPath);
		mediaFile.clear();
		
	}
	
	private void showOpenFailAndFinish(){
		// The result still carries the publish path, even though the open failed.
		Toast.makeText(this, R.string.media_maker_open_file_fail_msg, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.putExtra("video_pub_path", mediaFile.getPubPath());
		setResult(RESULT_CANCELED,intent);
		finish();
	}
	
	/**
	 * Runs BackgroundTask on a new thread in non-debug builds only. Both exit paths start it right
	 * after finish().
	 */
	private static void startBackgroundJob() {		
		if (!Config.DEBUG) {
			Thread thread = new Thread(new BackgroundTask());
			thread.start();
		}
	}
	
	private void checkMediaInfo(){
		// A negative code or a missing video part ends the activity. finish() does not return
		// control early, so the calling prepare method continues after this.
		int code = MediaUtil.getMediaFileInfo(mediaFile);
        if (code < 0 || mediaFile.getVideoFile() == null) {
			showOpenFailAndFinish();
			return;
		}
        VideoFile video = mediaFile.getVideoFile();
        // When the duration or frame size is still zero, the file is probed again by path. Only
        // that probe's duration is copied to the audio and video parts; its width and height are
        // used just to reject the file.
        if (mediaFile.getDuration() == 0 || video == null ||
        		video.getWidth() == 0 || video.getHeight() == 0) {
        	MediaInfo mediaInfo = MediaUtil.getMediaFileInfo(this, null, mediaFile.getPath());
			if (mediaInfo == null || mediaInfo.getDuration() == 0 || mediaInfo.getHeight() == 0||mediaInfo.getWidth() == 0) {
				showOpenFailAndFinish();
				return;
			}
			
			if (mediaFile.getAudioFile() != null) {
				mediaFile.getAudioFile().setDuration(mediaInfo.getDuration());
			}
			
			mediaFile.getVideoFile().setDuration(mediaInfo.getDuration());

		}
        
        if (Config.DEBUG) {
			Logger.i(getClass().getName(), "videofile width:" + video.getWidth() + " height:" + video.getHeight() 
					+ " rate:" +video.getRate());
		}
	}
	
	private void preparePreview(){
		checkMediaInfo();

        VideoFile video = mediaFile.getVideoFile();
        // A nonzero rotation swaps the frame width and height, so PreviewFragment lays the video
        // out in its displayed orientation.
        if (video != null && video.getRotate() != 0) {
			video.swapFrameSize();
		}       
       
	}
	
	private void prepareCut(){
		checkMediaInfo();	
	}
	
	private void prepareEdit() {
		// Builds a new MediaFile for the raw temp parts: 2-channel, 16-bit, 22050 Hz audio and
		// 480x480 video at 12 fps. The frame count is read from the raw video part, and the audio
		// duration is also used as the video duration.
		VideoFile video = new VideoFile();
		AudioFile audio = new AudioFile();
		mediaFile = new MediaFile();
		mediaFile.setVideoFile(video);
		mediaFile.setAudioFile(audio);

		audio.setChannel(2);
		audio.setBitsPerSampling(16);
		audio.setSampling(22050);
		String path = MediaUtil.getAudioTempPath(this);
		audio.setPath(path);
		audio.setDuration(AudioFile.getRawFileDuration(mediaFile.getAudioFile()));

		video.setWidth(480);
		video.setHeight(480);
		path = MediaUtil.getVideoTempPath(this);
		video.setPath(path);
		video.setFrames(VideoFile.getRawFileFrames(mediaFile.getVideoFile()));
        video.setRate(12f);
		video.setDuration(audio.getDuration());
		
		path = MediaUtil.getMediaTempPath(this);
		mediaFile.setPath(path);
		mediaFile.setPubPath(MediaUtil.getTempDir(this) + File.separatorChar + "pub.mp4");
	}
	
	public MediaFile getMediaFile() {
		return mediaFile;
	}
	
	public Object getExtra(String key){
		if (extras == null) {
			return null;
		}
		return extras.get(key);
	}

	/**
	 * Gives both masks the same touch and click handlers and sizes the bottom mask. It relies on
	 * the Config screen size that onCreate stores.
	 */
	public void setupRecordOverlay(View topMaskView,View bottomMaskView,int offset){
		//底部遮罩占满方形画面和底部操作区域之外的高度
		int topMaskHeightPx = this.getResources().getDimensionPixelSize(R.dimen.video_record_top_mask_height);
		int paddingH = this.getResources().getDimensionPixelSize(R.dimen.video_record_padding_horizontal);
		MediaMakerTouchListener touchListener = new MediaMakerTouchListener(this);
		topMaskView.setOnTouchListener(touchListener);
		bottomMaskView.setOnTouchListener(touchListener);
		MediaMakerClickListener clickListener = new MediaMakerClickListener(this);
		topMaskView.setOnClickListener(clickListener);
		bottomMaskView.setOnClickListener(clickListener);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomMaskView.getLayoutParams();
		// For example, a 1080x1920 screen with 30 px padding, a 100 px top mask and a 400 px
		// offset gives 1920 − 1020 − 100 − 400 = 400 px.
		params.height = Config.screenHeight - (Config.screenWidth - paddingH * 2) - topMaskHeightPx - offset;
		bottomMaskView.setLayoutParams(params);
	}
	
	public void setMediaFile(MediaFile mediaFile) {
		// Only the first replacement is backed up, so handleBack always returns to the file in use
		// before any swap.
		if (backupMediaFile == null) {
			backupMediaFile = this.mediaFile;
		}
		this.mediaFile = mediaFile;
	}
	
	public void putExtra(String key, Object value){
		// A null value removes the key instead of storing null, so getExtra returns null in both
		// cases.
		if (value == null) {
			if (extras != null) {
				extras.remove(key);
			}
			return;
		}
		if (extras == null) {			
			extras = new HashMap<String, Object>();
		}
		extras.put(key, value);
	}
		
	public TaskThread getAsyncThread() {
		return asynThread;
	}
	
	public SyncReceiver getSyncReceiver(){
		return this.syncReceiver;
	}
	
	public int getOpenType(){
		return openType;
	}
	
	public void resetMedia(){
		mediaFile.clear();
		mediaFile.calculateMaxDuration();

	}
	
	public void showRecordFragment(){
		this.status = Status.RECORRD;
		showFragment(MediaRecorderFragment.class,null);
	}
	
	public void loadCacheAndRefresh(){
		mediaFile.loadCache();
		mediaFile.calculateMaxDuration();
	}
	
	public void showEditFragment(){
		// Copies the whole media duration onto the video part, but only when that duration is
		// positive and a video part exists.
		if (mediaFile.getDuration() > 0 && mediaFile.getVideoFile() != null) {
			mediaFile.getVideoFile().setDuration(mediaFile.getDuration());
		}
		
		this.status = Status.EDIT;
		showFragment(EditFragment.class,null);
	}
	
	public void showSeniorFragment(){
		this.status = Status.SENIOR;
		showFragment(VideoEditFragment.class,null);
	}
	
	public void showPreviewFragment(){
		this.status = Status.PREVIEW;
		showFragment(PreviewFragment.class,null);
	}
	
	public void showCutFragment(){
		this.status = Status.CUTING;
		showFragment(CutFragment.class,null);
	}
	
	public void showCoverFragment(){
		this.status = Status.COVER;
		showFragment(CoverFragment.class,null);
	}
	
	public void finishWithResult(){		
		// Returns the cover time and publish path with RESULT_OK. The background job starts after
		// finish().
		Intent resIntent = new Intent();
		resIntent.putExtra("video_cover_time", mediaFile.getCoverTime());
		resIntent.putExtra("video_pub_path", mediaFile.getPubPath());
		setResult(RESULT_OK,resIntent);
		finish();		
		startBackgroundJob();
	}
	
	/**
	 * Senior returns to edit. Edit returns to record if the activity was opened for recording;
	 * otherwise, if a backup file exists, it deletes the edit output, restores the backup file and
	 * returns to cut, and without a backup it leaves. Record discards the recorded parts and then
	 * leaves.
	 */
	public void handleBack(){
		if (status == Status.RECORRD) {
			mediaFile.clear();
		}else if(status == Status.SENIOR){
			showEditFragment();
			return;
			
		}else if(status == Status.EDIT && (openType == 2 || backupMediaFile != null)){
			if (openType == 2) {
				resetMedia();
				showRecordFragment();
			}else{
				mediaFile.setPath(null);
				mediaFile.delete();
				mediaFile = backupMediaFile;
				showCutFragment();
			}
			return;
		}		
		
		// Recording, preview, cut, cover, and edit without a record open or a backup all end here
		// with RESULT_CANCELED. super.onBackPressed is called so this class's override is not
		// entered again.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		
		startBackgroundJob();
	}
	
	@Override
	public void onBackPressed() {		

		// A fragment that reports it is not ready swallows the back press completely.
		if (currentFragment != null) {
			if (!((ReadyCheck)currentFragment).isReady()) {
				return;
			}
		}
		
		handleBack();
	}
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onCreate start-------");
		}
		
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				);
		
		super.onCreate(savedInstanceState);
		StickerManager.init(this);
		StickerManager.getInstance().copyStickerAssets();
		
		setContentView(R.layout.media_maker_activity);

		if (asynThread == null) {
			asynThread = new TaskThread("asyner-thread");		
			asynThread.start();
		}
		
		if (syncReceiver == null) {			
			syncReceiver = new SyncReceiver();
		}
		
		// The thread and receiver exist before the prepare steps run, but Config's screen size is
		// stored only afterwards. prepareRecordMedia therefore queries the display itself.
		parseIntent();	
		
		Log.i(getClass().getName(), "-------onCreate end-------");
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// The screen size goes into the static Config, which setupRecordOverlay and
		// PreviewFragment.layoutVideoViews read for their layout math.
		Config.scale =  metrics.widthPixels / Config.baseWidth;
		Config.screenWidth = metrics.widthPixels;
		Config.screenHeight = metrics.heightPixels;
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		
		// Stopping the thread and dropping pending receiver messages keeps queued callbacks from
		// reaching fragments after destruction.
		asynThread.quit();
		syncReceiver.clearMessage();
	}
	
	@Override	
	public void onPause(){
		long start = System.currentTimeMillis();
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onPause start-------");
		}
		super.onPause();
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onPause end-------" + (System.currentTimeMillis() - start));
		}
	}
	
	
	@Override	
	public void onResume(){
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onResume start-------");
		}
		super.onResume();			
			
		// The fragment matching status is re-shown on every resume; showFragment skips the commit
		// when that fragment is already added. For recording, cached parts are reloaded first.
		if (status == Status.EDIT) {
			showEditFragment();
		}else if(status == Status.PREVIEW){
			showPreviewFragment();
		}else if(status == Status.SENIOR){
			showSeniorFragment();
		}else if(status == Status.CUTING){
			showCutFragment();
		}else if(status == Status.COVER){
			showCoverFragment();
		}else if(status == Status.RECORRD){
			loadCacheAndRefresh();
			showRecordFragment();
		}	
		
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onResume end-------");
		}
		
	}
	
	@Override
	public void onStop(){
		long start = System.currentTimeMillis();
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onStop start-------");
		}
		super.onStop();
		if (Config.DEBUG) {
			Logger.i(getClass().getName(), "-------onStop end-------" + (System.currentTimeMillis() - start));
		}	
	}
	
	private enum Status{
		RECORRD,EDIT,PREVIEW,SENIOR,CUTING,COVER
	}
	
}
