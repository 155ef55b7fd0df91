/*
 * Wraps a native media player that is reached through the handle mHandle, which is zero until open
 * succeeds and again after close. Each playback, volume and query method calls into native code
 * only while the handle is non-zero; otherwise it does nothing or returns a default. As the
 * GLSurfaceView renderer set up by setView, it passes screen and frame sizes to _initGl when the
 * surface changes and calls _drawGraphics on each frame. open, close, surface changes and drawing
 * share mHandle and mInited under a lock on this, and stop releases GL textures on the GL thread
 * before it returns.
 */
package com.ss.android.essay.media.play;

import android.opengl.GLSurfaceView;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;
import com.ss.android.essay.media.io.AudioFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.utils.VideoMuxer;
import com.ss.android.essay.media.widget.VideoGLView;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NXPlayer implements GLSurfaceView.Renderer{
	private MediaFile mFile;
	private VideoGLView mGlView;
	/**
	 * Zero means no player is open; open replaces it with the value returned by _open.
	 */
	long mHandle = 0;
	private VideoMuxer mVideoMatrix = null;
	/**
	 * Set by open only for a positive handle, and cleared by stop, close and during playerEvent;
	 * onDrawFrame draws only while it is true.
	 */
	private boolean mInited = false;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Taken from the video file in the constructor and handed to _initGl; they stay 0 when the
	 * file has no video.
	 */
	private int mFrameWidth;
	private int mFrameHeight;
	/**
	 * Java-side state only; while it is IsStop, onDrawFrame skips drawing.
	 */
	private Status mStatus = Status.IsStop;
	private boolean mLoop = true;
	/**
	 * A new zero-permit semaphore is made on each stop, so stop blocks until the GL-thread task
	 * releases it.
	 */
	Semaphore mSemaphore  = null;
	
	final static public int ORI_STREAM_IDX = 0;
	final static public int DUB_STREAM_IDX = 1;
	
	final static public int IsPlayEnd = 3;
	
	enum Status{
		IsStop,
		IsPause,
		IsPlaying,
		IsShowCover
	}

	private native void _play(long player);   //开始播放
	private native void _rePlay(long player);   //重新开始播放
	private native void _resume(long player);   //继续播放	
	private native void _pause(long player);   //暂停播放
	private native void _stop(long player);   //停止播放	

	private native void _show_cover(long player, int loop);
	private native void _setEndPosition(long player, int endPos);	 //设置播放最终点
	private native long _open(long player, MediaFile file);    //初始化player
	private native void _close(long player);  //关闭player
	private native int _initGl(long player, int screenWidth, int screenHeight, int fileWidth, int dileHeight); //解码后纹理设置
	private native void _drawGraphics(long player, Object videoMuxer);	 //纹理图像更新
	private native void _setFramesInfo(long player, int[] frameTime, int size);  //解码前纹理图像更新
	
	private native int _set_sub_source(long player, AudioFile file);   //加载录音文件
	private native float _getVolume(long player, int idx);	 //获取当前音量
	private native int _setVolume(long player, int idx, float volume);	 //设置当前音量
	private native int _getPosition(long player);	 //当前播放进度
	private native int _getStatues(long player);
	private native int _isPlaying(long player);	 ///是否在播放
	
	private native void _setVideoMuxer(long player, Object videoMuxer);   //合成后的新视频视频解码后的纹理图像更新
	
	public NXPlayer(MediaFile file){
		mFile = file;
		if(mFile.getVideoFile() != null){
			mFrameWidth = mFile.getVideoFile().getWidth();
			mFrameHeight = mFile.getVideoFile().getHeight();
		}
	}
	
	/**
	 * Stores the muxer without calling native code; onDrawFrame passes whatever is stored here to
	 * _drawGraphics.
	 */
	void setVideomatrix(VideoMuxer videomatrix){
		this.mVideoMatrix = videomatrix;

	}
	/**
	 * Does nothing while the player is closed, so the stored muxer is not replaced either.
	 */
	public void setVideoMuxer(VideoMuxer videoMuxer){
		if(mHandle != 0){
			this.mVideoMatrix = videoMuxer;
			this._setVideoMuxer(mHandle, videoMuxer);
		}
	}
	
	public int getPosition() {
		if(mHandle == 0){
			return 0;
		}
		return this._getPosition(mHandle);
	}

	
	/**
	 * With no handle, reports IsPlayEnd (3).
	 */
	public int getStatues(){
		if(mHandle == 0){
			return IsPlayEnd;
		}
		return this._getStatues(mHandle);
	}
	
	/**
	 * idx selects a stream, such as ORI_STREAM_IDX or DUB_STREAM_IDX; -1 is returned when no
	 * player is open.
	 */
	public float  getVolume(int idx){
		if(mHandle ==0){
			return -1;
		}
		return _getVolume(mHandle,idx);
	}
	
	public boolean isLoop(){
		return mLoop;
	}
	
	public boolean isOpen(){
		return mHandle != 0;
	}
	
	public int isPlaying(){
		if(mHandle == 0){
			return 0;
		}
		return this._isPlaying(mHandle);
	}
	
	public void setLoop(boolean isLoop){
		mLoop = isLoop;
	}
	
	public void pause() {
		if(mHandle != 0){
			mStatus = Status.IsPause;
			_pause(mHandle);
		}
	}
	
	public void resume() {
		if(mHandle != 0){
			_resume(mHandle);
			mStatus = Status.IsPlaying;
		}
	}

	
	public void play() {
		if(mHandle != 0){
			_play(mHandle);
			mStatus = Status.IsPlaying;
		}
	}
	
	/**
	 * mStatus and mInited are cleared before _stop so that later frames skip _drawGraphics; the
	 * textures are closed only when a view has been set.
	 */
	public void stop() {
		if(mHandle != 0){
			mStatus = Status.IsStop;
			mInited = false;
			_stop(mHandle);
			if(mGlView != null){
				mSemaphore = new Semaphore(0);
				// the textures must be released on the GL thread; wait until that is done
				mGlView.queueEvent(new Runnable(){

					@Override
					public void run() {
						_close_gl(mHandle);
						mSemaphore.release();
					}
				});
				// Blocks the caller until the queued task has run _close_gl; an interrupt is
				// caught and ignored.
				try{
					mSemaphore.acquire();
				}catch(Exception e){
					
				}
			}
		}
	}
	
	public void showCover(){
		if(mHandle != 0){
			mStatus = Status.IsShowCover;
			_show_cover(mHandle,1);
		}
	}
	
	/**
	 * The handle is reset inside the same lock onDrawFrame takes, so a frame cannot draw with a
	 * handle that close has just closed.
	 */
	public void close(){
		if(mHandle != 0){
			mStatus = Status.IsStop;
			synchronized(this){
				mInited = false;
				_close(mHandle);
				mHandle = 0;
			}
		}
	}
	
	/**
	 * Passes the current handle, which is 0 on a first open, to _open; it returns 0 whatever the
	 * outcome, so callers must use isOpen or getStatues to learn whether it worked.
	 */
	public int open(MediaFile file) {
		synchronized(this){
			this.mFile = file;
			this.mHandle = _open(mHandle, mFile);
			if(Config.DEBUG){
				Logger.i(getClass().getName(),"open ret:"+mHandle);
			}
			if(mHandle > 0){
				mInited = true;
			}
			return 0;
		}
	}
	
	public void rePlay(){
		if(mHandle != 0){
			_rePlay(mHandle);
			mStatus = Status.IsPlaying;
		}
	}

	public int setDubSource(AudioFile subsource) {
		if (mHandle != 0) {
			return _set_sub_source(mHandle, subsource);
		}
		return -1;
	}
	
	/**
	 * 设置当前片地段音频播放结束时间
	 * @param endPosition
	 */
	public void setEndPosition(int endPosition){
		if(mHandle != 0){
			this._setEndPosition(mHandle, endPosition);
		}
	}


	public void setFramesInfo(int[] framesInfo){
		if(mHandle != 0){
			// Three ints describe each frame, so the count is length / 3: 30 ints give 10 frames,
			// and a null array gives 0.
			_setFramesInfo(mHandle, framesInfo, framesInfo==null?0:framesInfo.length / 3);
		}

	}
	
	public void setVolume(int idx, float volume){
		if(mHandle != 0){
			_setVolume(mHandle, idx, volume);
		}
	}
	
	/**
	 * GLSurfaceView accepts setRenderer only once per view, so each view should be passed here
	 * only once.
	 */
	public void setView(VideoGLView view){
		mGlView = view;
		mGlView.setRenderer(this);
	}
	
	public void suffaceChange(int screenWidth, int screenHeight){
		if(Config.DEBUG){
			Logger.i(getClass().getSimpleName(),"------------gl suffaceChange------------");
		}
		
			// Screen size is stored even without a handle, but _initGl runs only while a player is
			// open.
			synchronized(this){
				mScreenHeight = screenHeight;
				mScreenWidth = screenWidth;
				if(mHandle != 0){
					_initGl(mHandle, screenWidth,screenHeight, mFrameWidth, mFrameHeight);
				}
			}
	}
	
	@Override
	public void onDrawFrame(GL10 arg0) {
		synchronized(this){
			// Runs on the GL thread; it draws only when the player is open, initialised and not
			// stopped.
			if(mHandle != 0 && mInited && mStatus != Status.IsStop){
				_drawGraphics(mHandle, mVideoMatrix);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int screenWidth, int screenHeight) {
		suffaceChange(screenWidth, screenHeight);
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		if(Config.DEBUG){
			Logger.i(getClass().getSimpleName(),"------------>gl onSurfaceCreated");
		}
	}
	
	/**
	 * event and args are not read; drawing is suspended while rePlay runs, and mInited ends up
	 * true whether or not looping restarted playback.
	 */
	void playerEvent(int event,int args){
		synchronized(mStatus){
			mInited = false;
			if(Config.DEBUG){
				Logger.i(NXPlayer.class.getSimpleName(),"player is end");
			}
			if(mLoop){
				rePlay();
			}
			mInited = true;
		}
	}
	
	/**
	 * Must run on the GL thread that owns the textures, which is why stop queues it on the view.
	 */
	native final void _close_gl(long player);  //关闭&释放纹理对应的内存释放
	
}
