/*
 * Describes a raw video file by path, frame size, pixel format, rate, rotation, frame count and
 * duration. loadCache computes the frame count by dividing the file length by
 * ImageUtil.getImageSize for the current format, width and height, so size and format must be set
 * first. chooseVideoRate picks a rate from pixel count and duration, and clone copies every field.
 */
package com.ss.android.essay.media.io;

import com.ss.android.essay.media.utils.ImageUtil;

import java.io.File;

public class VideoFile 
{
	private int mWidth;
	private int mHeight;
	private String mPath;
	private int mFmt = ImageUtil.getFmt(0);
	private float mRate;
	private int mRotate = 0;
	private long mFrames = 0;
	private int mDuration = 0;

    /**
     * Returns 0 when the file is missing; the quotient is truncated to a whole number.
     */
    public static int getRawFileFrames(VideoFile vf)
    {
	File f = new File(vf.getPath());

	return (f.exists()) ? (int)(f.length() / ImageUtil.getImageSize(vf.getFmt(), vf.getWidth(), vf.getHeight(), 1)) : 0;
    }

    /**
     * A 640×360 frame has 230400 pixels, so under 20000 ms it gets 20. At 25000 ms it fails both
     * duration tests and gets 16. Larger frames can reach 18 only under 10000 ms and up to 518400
     * pixels.
     */
    public int chooseVideoRate()
    {
	if ((this.mWidth * this.mHeight <= 230400) && (this.mDuration < 20000))
	    return 20;
	if ((this.mWidth * this.mHeight <= 518400) && (this.mDuration < 10000)) {
	    return 18;
	}
	return 16;
    }

    /**
     * Only the frame count is reset; duration, size and format stay.
     */
    public void clear()
    {
	this.mFrames = 0L;
    }

    @Override
    public VideoFile clone() {
	VideoFile f = new VideoFile();
	f.setWidth(this.mWidth);
	f.setHeight(this.mHeight);
	f.setPath(this.mPath);
	f.setRate(this.mRate);
	f.setFmt(this.mFmt);
	f.setRotate(this.mRotate);
	f.setFrames(this.mFrames);
	f.setDuration(this.mDuration);
	return f;
    }

    public void delete() {
	if (this.mPath != null) {
	    File file = new File(this.mPath);
	    if (file.exists())
		file.delete();
	}
    }

    public int getDuration() {
	return this.mDuration;
    }

    public int getFmt() {
	return this.mFmt;
    }

    public long getFrames() {
	return this.mFrames;
    }

    public int getHeight() {
	return this.mHeight;
    }

    public String getPath() {
	return this.mPath;
    }

    public float getRate() {
	return this.mRate;
    }

    public int getRotate() {
	return this.mRotate;
    }

    public int getWidth() {
	return this.mWidth;
    }

    public void loadCache() {
	this.mFrames = getRawFileFrames(this);
    }

    public void setDuration(int duration) {
	this.mDuration = duration;
    }

    public void setFmt(int fmt) {
	this.mFmt = fmt;
    }

    public void setFrames(long frames) {
	this.mFrames = frames;
    }

    public void setHeight(int height) {
	this.mHeight = height;
    }

    public void setPath(String path) {
	this.mPath = path;
    }

    public void setRate(float rate) {
	this.mRate = rate;
    }

    public void setRotate(int rotate) {
	this.mRotate = rotate;
    }

    public void setWidth(int width) {
	this.mWidth = width;
    }

    /**
     * Exchanges width and height in place; calling it twice restores them.
     */
    public void swapFrameSize() {
	int tmp = this.mWidth;
	this.mWidth = this.mHeight;
	this.mHeight = tmp;
    }
}
