/*
 * Describes a raw PCM audio file by its path, sample rate, channel count, bits per sample and
 * volume, plus a cached duration and frame count. The static helpers derive duration and frame
 * count from the file's byte length and the format fields. The format setters must therefore run
 * before loadCache for the cached duration to match the file. MediaFile holds, clones and deletes
 * instances of it.
 */
package com.ss.android.essay.media.io;

import java.io.File;

public class AudioFile {
	public static int ORI_STREAM_IDX = 0;
	public static int DUE_STREAM_IDX = 1;
	
	private static final int DEFAULT_BIT_PER_SAMPLE = 16;
	private static final int DEFAULT_CHANNEL = 1;
	private static final int DEFAULT_SAMPLING = 44100;
	
	private String mPath;
	private int mSamplingHz = DEFAULT_SAMPLING;
	private int mChannel = DEFAULT_CHANNEL;
	private int mBitsPerSampling = DEFAULT_BIT_PER_SAMPLE;
	private int mDuration;
	private long mFrames;
	private float mVolume = 1.0f;
	
	public static int getDefaultBitsPerSample()
	{
		return DEFAULT_BIT_PER_SAMPLE;
	}
	
	public static int getDefaultChannel()
	{
		return DEFAULT_CHANNEL;
	}
	
	public static int getDefaultSampling()
	{
		return DEFAULT_SAMPLING;
	}
	
	/**
	 * Duration in milliseconds is bytes × 8000 divided by Hz × bits × channels. For example, 88200
	 * bytes at 44100 Hz, 16 bits, mono gives 705600000 / 705600 = 1000 ms. A missing file gives 0.
	 */
	public static int getRawFileDuration(AudioFile af)
	{
		File f = new File(af.getPath());
		
		return f.exists() ? 
				(int) ((f.length() * 1000 * 8) / (af.getSamplingHz() * af.getBitsPerSampling() * af.getChannel())) : 0;
	}
	
	/**
	 * Frame count is bytes divided by (bits / 8 × channels), truncated to int. For example, 88200
	 * bytes of 16-bit mono gives 44100. A missing file gives 0.
	 */
	public static long getRawFileFrames(AudioFile af)
	{
        int size = 0;
        File f = new File(af.getPath());

        if (f.exists()) {
            size = (int) (f.length() / ((af.getBitsPerSampling() / 8) * af.getChannel()));
        }

        return size;
	}
	
	/**
	 * Resets only the cached duration and frame count; path, format and volume are kept.
	 */
	public void clear()
	{
		mDuration = 0;
		mFrames = 0;
	}
	
	@Override
	public AudioFile clone() {
		AudioFile o = new AudioFile();
		o.setPath(mPath);
		o.setBitsPerSampling(mBitsPerSampling);
		o.setChannel(mChannel);
		o.setDuration(mDuration);
		o.setSampling(mSamplingHz);
		o.setFrames(mFrames);
		o.setVolume(mVolume);
		
		return o;
	}
	
	public void delete() {
		if (mPath != null) {
			File file = new File(mPath);
			
			if (file.exists())
				file.delete();
		}
	}
	
	public int getBitsPerSampling() {
		return mBitsPerSampling;
	}

	public int getChannel() {
		return mChannel;
	}
	
	public int getDuration() {
		return mDuration;
	}

	public long getFrames() {
		return mFrames;
	}

	public String getPath() {
		return mPath;
	}
	
	public int getSamplingHz() {
		return mSamplingHz;
	}

	public float getVolume() {
		return mVolume;
	}
	
	/**
	 * Refreshes only mDuration from the file on disk; mFrames keeps whatever setFrames last
	 * stored.
	 */
	public void loadCache() {
		mDuration = getRawFileDuration(this);
	}

	public void setBitsPerSampling(int bitsPerSampling) {
		this.mBitsPerSampling = bitsPerSampling;
	}

	public void setChannel(int mChannel) {
		this.mChannel = mChannel;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public void setFrames(long frames) {
		this.mFrames = frames;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public void setSampling(int sampling) {
		this.mSamplingHz = sampling;
	}

	public void setVolume(float volume) {
		this.mVolume = volume;
	}
}
