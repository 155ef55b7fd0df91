/*
 * Controls a native audio recorder through a handle created by open, using the sampling rate and
 * channel of the controller's audio file. start writes to that file's path, and the recording flag
 * follows start, pause, resume and stop. The methods do nothing while the handle is zero, so open
 * must come first and close resets it.
 */
package com.ss.android.essay.media.record;

import com.ss.android.essay.media.io.AudioFile;

public class AudioRecorder {
	private boolean recording = false;
	private long handle;
	private RecordController source;
	
	public AudioRecorder(RecordController source) {
		this.source = source;
	}
	
	private native long _open(int samplingRate, int channelLayout);
	private native int _getPosition(long handle);
	private native int _getStatue(long handle);
	private native int _start(long handle, String output, int format);
	private native void _stop(long handle);
	private native void _close(long handle);
	private native int _pause(long handle);
	private native int _resume(long handle);
	
	public void open() {
		AudioFile audiofile = source.getMediaFile().getAudioFile();
		this.handle = _open(audiofile.getSamplingHz(), audiofile.getChannel());	
	}
	
	public void start() {
		if (this.handle != 0) {
			AudioFile audiofile = source.getMediaFile().getAudioFile();
			// The format argument is 1 when the audio file already has a non-zero duration, else
			// 0.
			_start(this.handle, audiofile.getPath(), audiofile.getDuration() == 0 ? 0 : 1);
			recording = true;
		}
	}
	
	public void close() {
		if (this.handle != 0) {
			recording = false;
			_close(this.handle);
			this.handle = 0;
		}
	}
	
	public void stop() {
		if (this.handle != 0) {
			recording = false;
			_stop(this.handle);			
		}
	}
	
	public void pause() {
		if (this.handle != 0) {
			recording = false;
			_pause(this.handle);			
		}
	}
	
	public boolean isRecording() {
		// After close, this is false even if recording was never cleared by stop.
		return this.handle == 0 ? false : this.recording;
	}
	
	public void resume() {
		if (this.handle != 0) {
			_resume(this.handle);
			recording = true;
		}
	}
	
	public int getPosition() {
		return this.handle == 0 ? 0 : this._getPosition(this.handle);
	}
}
