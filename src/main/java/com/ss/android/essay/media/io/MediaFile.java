/*
 * Groups a recording's video file, audio file, edit file, optional dub audio and muxer with trim
 * times, cover settings and publish path. Duration queries fall back through the audio, the trim
 * range and the video in a fixed order. Disk checks compare free external storage against byte
 * rates taken from the video and audio formats. delete removes each owned file and closes the
 * muxer, and clear calls delete before resetting cached counts, so clear also destroys files.
 */
package com.ss.android.essay.media.io;

import android.os.Environment;
import android.os.StatFs;
import android.view.SurfaceView;

import com.ss.android.essay.media.StickerFrame;
import com.ss.android.essay.media.utils.ImageUtil;
import com.ss.android.essay.media.utils.VideoMuxer;

import java.io.File;

public class MediaFile 
{
    public static final int DECODE_NORMAL_MODEL = 0;
    public static final int DECODE_PREV_MODEL = 1;
    public static final int DECODE_RANGE_MODEL = 2;
    private String mPath;
    private String mPubPath;
    private String mCoverPath;
    private int mMaxDuration;
    private int mStartTime;
    private int mEndTime;
    private int mModel;
    private boolean mHasOriginal;
    private int mCoverTime;
    private SurfaceView mSurfaceView;
    private VideoMuxer mVideoMuxer;
    private VideoFile mVf;
    private AudioFile mAf;
    private EditFile mMf;
    private AudioFile mDf;
    private StickerFrame[] mPrevFrames;
    /**
     * Defaults: no dub file, original status true, cover time 1000.
     */
    public MediaFile()
    {
	this.mDf = null;
	this.mHasOriginal = true;
	this.mPrevFrames = null;
	this.mCoverTime = 1000;
    }

    /**
     * Casting to long before multiplying keeps a large volume's byte count from overflowing int.
     */
    private static long getFreeDisk()
    {
	StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
	return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /**
     * Free bytes × 1000 divided by (width × height × 3 / 2 plus the audio byte rate) gives a time,
     * which is then clamped: below 4000 becomes 0 and above 10000 becomes 10000. For example,
     * 4000000 free bytes with 640×480 video and 16-bit mono 44100 Hz audio gives 4000000000 /
     * 549000 = 7285. Both mVf and mAf must be set.
     */
    public void calculateMaxDuration()
    {
	long maxTime = getFreeDisk() * 1000L / (this.mVf.getWidth() * this.mVf.getHeight() * 3 / 2 + this.mAf.getBitsPerSampling() / 8 * this.mAf.getChannel() * this.mAf.getSamplingHz());
	if (maxTime < 4000L)
	    this.mMaxDuration = 0;
	else if (maxTime > 10000L)
	    this.mMaxDuration = 10000;
	else
	    this.mMaxDuration = (int) maxTime;
    }

    /**
     * The dub file is reset only when there is no edit file.
     */
    public void clear()
    {
	delete();
	if (this.mVf != null) {
	    this.mVf.clear();
	}
	if (this.mAf != null) {
	    this.mAf.clear();
	}
	if (this.mMf != null)
	    this.mMf.clear();
	else if (this.mDf != null)
	    this.mDf.clear();
    }

    /**
     * Video and audio are cloned, but the edit file and muxer are shared by reference. The dub
     * file, surface view and previous frames keep the new object's defaults.
     */
    @Override
    public MediaFile clone()
    {
	MediaFile f = new MediaFile();
	f.setPath(this.mPath);
	f.setPubPath(this.mPubPath);
	f.setCoverPath(this.mCoverPath);
	f.mMaxDuration = this.mMaxDuration;
	f.setEndTime(this.mEndTime);
	f.setStartTime(this.mStartTime);
	f.setModel(this.mModel);
	f.setOriginalStatus(this.mHasOriginal);
	f.setCoverTime(this.mCoverTime);
	f.setVideoMuxer(this.mVideoMuxer);
	if (this.mVf != null)
	    f.setVideoFile(this.mVf.clone());
	if (this.mAf != null)
	    f.setAudioFile(this.mAf.clone());
	if (this.mMf != null) {
	    f.setEditFile(this.mMf);
	}
	return f;
    }

    /**
     * The muxer is closed and dropped, so afterwards getFinalFrames no longer subtracts deleted
     * frames.
     */
    public void delete() {
	if (this.mPath != null) {
	    File file = new File(this.mPath);
	    if (file.exists())
		file.delete();
	}
	if (this.mVf != null) {
	    this.mVf.delete();
	}
	if (this.mAf != null) {
	    this.mAf.delete();
	}
	if (this.mVideoMuxer != null) {
	    this.mVideoMuxer.close();
	    this.mVideoMuxer = null;
	}
	if (this.mDf != null)
	    this.mDf.delete();
    }

    public AudioFile getAudioFile() {
	return this.mAf;
    }

    public String getCoverPath() {
	return this.mCoverPath;
    }

    public int getCoverTime() {
	return this.mCoverTime;
    }

    public AudioFile getDubFile() {
	return this.mDf;
    }

    /**
     * Order: a positive audio duration, then a positive end minus start, then a positive video
     * duration, else 0.
     */
    public int getDuration() {
	int duration = 0;
	if ((this.mAf != null) && (this.mAf.getDuration() > 0)) {
	    duration = this.mAf.getDuration();
	}
	else if (this.mEndTime - this.mStartTime > 0) {
	    duration = this.mEndTime - this.mStartTime;
	}
	else {
	    if ((this.mVf != null) && (this.mVf.getDuration() > 0))
		duration = this.mVf.getDuration();
	}
	return duration;
    }

    public EditFile getEditFile() {
	return this.mMf;
    }

    public int getEndTime() {
	return this.mEndTime;
    }

    /**
     * With a muxer set, subtracts the edit file's deleted count, so 300 frames with 30 deleted
     * gives 270. In that case mVf and mMf must both be non-null.
     */
    public long getFinalFrames() {
	return this.mVideoMuxer != null ? this.mVf.getFrames() - this.mMf.getVideoDeletedFrames() : this.mVf.getFrames();
    }

    public int getMaxDuration()
    {
	return this.mMaxDuration;
    }

    public int getModel() {
	return this.mModel;
    }

    /**
     * The edit file's end time is used only once getAudioEndPosition has set it to a non-zero
     * value. Without audio, mVf must be set.
     */
    public int getModifyDuration() {
	int duration = 0;
	if ((this.mMf != null) && (this.mMf.getEndTime() != 0)) {
	    duration = this.mMf.getEndTime();
	}
	else if (this.mAf != null)
	    duration = this.mAf.getDuration();
	else {
	    duration = this.mVf.getDuration();
	}
	return duration;
    }

    public String getPath() {
	return this.mPath;
    }

    public StickerFrame[] getPrevFrames() {
	return this.mPrevFrames;
    }

    public String getPubPath() {
	return this.mPubPath;
    }

    public int getStartTime() {
	return this.mStartTime;
    }

    public SurfaceView getSurfaceView() {
	return this.mSurfaceView;
    }

    public VideoFile getVideoFile() {
	return this.mVf;
    }

    public VideoMuxer getVideoMuxer() {
	return this.mVideoMuxer;
    }

    /**
     * Returns -1 when mVf is null or when the estimate plus a 5242880-byte reserve is below free
     * space. Otherwise it returns free minus that total, a value no greater than zero, truncated
     * to a multiple of 1024, with 0 turned into 1.
     */
    public long isEnoughFree() {
	long free = getFreeDisk();
	int time = getEndTime() - getStartTime();
	long rem = -1L;

	if (this.mVf == null)
	    return rem;
	float rate = this.mVf.getRate();
	if (rate == 0.0F) {
	    rate = 12.0F;
	}
	// Whole frames for the range at the rate (12 when unset) are multiplied by
	// ImageUtil.getImageSize. Audio then adds range × byte rate / 1000, so 10000 ms of 16-bit mono
	// 44100 Hz adds 882000.
	int len = (int)(time * rate / 1000.0F) * ImageUtil.getImageSize(this.mVf.getFmt(), this.mVf.getWidth(), this.mVf.getHeight(), 1);
	if (this.mAf != null) {
	    len += time * (this.mAf.getBitsPerSampling() / 8 * this.mAf.getChannel() * this.mAf.getSamplingHz()) / 1000;
	}

	// Keep a 5 MB reserve on top of the estimated size
	if (len + 5242880 < free) {
	    return -1L;
	}

	rem = (free - (len + 5242880)) / 1024L * 1024L;
	if (rem == 0L) {
	    rem += 1L;
	}
	return rem;
    }

    public boolean isOriginal()
    {
	return this.mHasOriginal;
    }

    /**
     * Needs both audio and video set; the audio recomputes its duration and the video its frame
     * count from their files.
     */
    public void loadCache() {
	this.mAf.loadCache();
	this.mVf.loadCache();
    }

    public boolean recordeAudio() {
	return this.mAf != null;
    }

    public boolean recordeVideo() {
	return this.mVf != null;
    }

    public void setAudioFile(AudioFile af) {
	this.mAf = af;
    }

    public void setCoverPath(String path) {
	this.mCoverPath = path;
    }

    public void setCoverTime(int time) {
	this.mCoverTime = time;
    }

    public void setDubFile(AudioFile df) {
	this.mDf = df;
    }

    /**
     * Stores the duration on the audio file, so it has no effect while no audio file is set.
     */
    public void setDuration(int duration) {
	if (this.mAf != null) {
	    this.mAf.setDuration(duration);
	}
    }

    public void setEditFile(EditFile mf) {
	this.mMf = mf;
    }

    public void setEndTime(int endTime) {
	this.mEndTime = endTime;
    }

    public void setModel(int model) {
	this.mModel = model;
    }

    public void setOriginalStatus(boolean status) {
	this.mHasOriginal = status;
    }

    public void setPath(String path) {
	this.mPath = path;
    }

    public void setPrevFrames(StickerFrame[] frames) {
	this.mPrevFrames = frames;
    }

    public void setPubPath(String path) {
	this.mPubPath = path;
    }

    public void setStartTime(int startTime) {
	this.mStartTime = startTime;
    }

    public void setSurfaceView(SurfaceView mSv) {
	this.mSurfaceView = mSv;
    }

    public void setVideoFile(VideoFile vf) {
	this.mVf = vf;
    }

    public void setVideoMuxer(VideoMuxer muxer) {
	this.mVideoMuxer = muxer;
    }
}
