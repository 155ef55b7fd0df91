/*
 * Tracks per-frame edit state for a video and its matching audio file. setFrames stores
 * StickerFrame entries and builds a parallel int array with three slots per entry.
 * refreshVideoEditInfo fills those slots with a state constant and totals the frames of locked
 * entries. getAudioEndPosition maps that deleted share onto the audio file and stores the
 * shortened end time that getEndTime returns, so it must run before getEndTime is read.
 * frameEdited, hasEditFrame, hasEditedInfo, getFirstFrameId and getAudioEndPosition return false
 * or 0 while no frames are set.
 */
package com.ss.android.essay.media.io;

import com.ss.android.essay.media.StickerFrame;
import com.ss.android.essay.media.stickers.StickerEditInfo;

import java.io.File;
import java.util.List;

public class EditFile {
	public static final int FRAME_IS_BAD = 0;
	public static final int FRAME_IS_DELETED = 1;
	public static final int FRAME_IS_EDITED = 2;
	public static final int FRAME_IS_NORMAL = 3;
	
	public static final int COMPLETE = 0;
	public static final int RUNNING = 1;
	public static final int CUT_FILTER = 2;
	
	private int mFrameUnitTime;
	private StickerFrame[] mVideoFrames = null;
	// Three ints per frame: state, first frame id, last frame id
	private int[] mVideoFramesState = null;
	private int mVideoDeletedCount = 0;

	private int mEndTime = 0;
	
	private VideoFile mVideoFile;
	private AudioFile mAudioFile;
	
	public EditFile(VideoFile vf, AudioFile af) {
		mVideoFile = vf;
		mAudioFile = af;
	}
	
	/**
	 * Rewrites only slot 0 of each triple and relies on slots +1 and +2 already holding the id
	 * range, written by setFrames or supplied through setVideoEditInfos. For example, a locked
	 * entry with ids 5..9 is marked deleted and adds 5 to the count.
	 */
	private void refreshVideoEditInfo() {
		int index = 0, indexState = 0;
		mVideoDeletedCount = 0;
		
		for (int frameCount = mVideoFrames.length; index < frameCount; index++, indexState += 3) {
			if (!mVideoFrames[index].isLocked()) {
				List<StickerEditInfo> stickers = mVideoFrames[index].getStickers();
				
				if (stickers != null && !stickers.isEmpty()) {
					mVideoFramesState[indexState] = FRAME_IS_EDITED;
				} else {
					mVideoFramesState[indexState] = FRAME_IS_NORMAL;
				}
			} else {
				mVideoFramesState[indexState] = FRAME_IS_DELETED;
				mVideoDeletedCount += mVideoFramesState[indexState + 2] - mVideoFramesState[indexState + 1] + 1;
			}
		}
	}
	
	public void clear() {
		mVideoFrames = null;
		mVideoFramesState = null;
		mVideoDeletedCount = 0;
		mEndTime = 0;
	}
	
	/**
	 * Returns true at the first entry whose source-id-to-position range contains frameId and has
	 * stickers. It reads the frames directly, but still returns false while the state array is
	 * null.
	 */
	public boolean frameEdited(int frameId) {
		boolean fEdite = false;
		
		if (mVideoFrames == null || mVideoFramesState == null)
			return fEdite;
		
		for (StickerFrame frame : mVideoFrames) {
			if (frameId >= frame.getSourceId() && frameId <= frame.getPosition()) {
				if (frame.getStickers() != null && frame.getStickers().size() > 0) {
					fEdite = true;
					
					break;
				}
			}
		}
		
		return fEdite;
	}
	
	/**
	 * With a 10000 ms audio duration, 100 video frames and 10 locked, deletedDuration is 1000 ms,
	 * or 88200 bytes at 44100 Hz 16-bit mono. An 882000-byte file then yields 793800 and mEndTime
	 * 9000. Returns 0 without touching mEndTime when the audio, its path, the frames or the file
	 * on disk is missing.
	 */
	public int getAudioEndPosition() {
		int filePos = 0;
		
		if (mAudioFile == null || mAudioFile.getPath() == null || mVideoFrames == null)
			return 0;
		
		int i = 0, len = mVideoFrames.length, deletedFrames = 0;
		
		for (; i < len; i++)
		{
			if (mVideoFrames[i].isLocked()) {
				deletedFrames += mVideoFrames[i].getPosition() - mVideoFrames[i].getSourceId() + 1;
			}
		}
		
		float duration = mAudioFile.getDuration();
		float deletedDuration = deletedFrames  * duration / mVideoFile.getFrames();
		float deletedPos = (mAudioFile.getSamplingHz() * deletedDuration * (mAudioFile.getBitsPerSampling() / 8) * mAudioFile.getChannel()) / 1000;
		File file = new File(mAudioFile.getPath());
		
		if (!file.exists()) {
			filePos = 0;
		} else {
			long fileLength = file.length();
			
			mEndTime = (int) (duration - deletedDuration);
			filePos = (int) (fileLength - deletedPos);
		}
		
		return filePos;
	}
	
	public StickerFrame[] getEditInfo() {
		return mVideoFrames;
	}
	
	public int getEndTime() {
		return mEndTime;
	}
	
	/**
	 * Returns the source id of the first unlocked entry, or 0 when every entry is locked or no
	 * frames are set.
	 */
	public int getFirstFrameId() {
		int frameId = 0;
		
		if (mVideoFrames == null)
			return frameId;
		
		for (int i = 0, len = mVideoFrames.length; i < len; i++) {
			if (!mVideoFrames[i].isLocked()) {
				frameId = mVideoFrames[i].getSourceId();
				
				break;
			}
		}
		
		return frameId;
	}
	
	public int getFrameUnitTime() {
		return mFrameUnitTime;
	}
	
	/**
	 * Returns the live array, so writes through it change what later refreshes read.
	 */
	public int[] getFramesState() {
		return mVideoFramesState;
	}
	
	public int getVideoDeletedFrames() {
		return mVideoDeletedCount;
	}
	
	/**
	 * Reads the states from the last refresh, so sticker changes made since then show up only
	 * after refreshEditInfo.
	 */
	public boolean hasEditFrame() {
		boolean fEdit = false;
		
		if (mVideoFrames == null || mVideoFramesState == null)
			return fEdit;
		
		for (int i = 0, len = mVideoFramesState.length; i < len; i += 3) {
			if (mVideoFramesState[i] == FRAME_IS_EDITED) {
				fEdit = true;
				
				break;
			}
		}
		
		return fEdit;
	}
	
	public boolean hasEditedInfo() {
		boolean fEdited = false;
		
		if (mVideoFrames != null) {
			for (StickerFrame frame : mVideoFrames) {
				if (frame.hasStickers()) {
					fEdited = true;
					
					break;
				}
			}
		}
		
		return fEdited;
	}
	
	public void refreshEditInfo() {
		if (mVideoFrames != null) {
			refreshVideoEditInfo();
		}
	}

	public void setFrameUnitTime(int frameUnitTime) {
		mFrameUnitTime = frameUnitTime;
	}
	
	/**
	 * The state array is reallocated only when its length differs from three times the frame
	 * count, so an array given to setVideoEditInfos is reused when it fits. Every entry gets its
	 * id range in slots +1 and +2, then its state and the deleted count as refreshEditInfo sets them.
	 */
	public void setFrames(StickerFrame[] frames) {
		mVideoFrames = frames;
		
		if (mVideoFrames == null) {
			return;
		}

		int frameCount = mVideoFrames.length;
		int i = 0, indexState = 0;
		
		if (mVideoFramesState == null || mVideoFramesState.length != frameCount * 3) {
			mVideoFramesState = new int[frameCount * 3];
		}
		
		for (; i < frameCount; i++, indexState += 3) {
			mVideoFramesState[indexState] = FRAME_IS_NORMAL;
			mVideoFramesState[indexState + 1] = mVideoFrames[i].getSourceId();
			mVideoFramesState[indexState + 2] = mVideoFrames[i].getPosition();
		}
		
		refreshVideoEditInfo();
	}
	
	/**
	 * Replaces the state array without refreshing; the next setFrames reuses it only if its length
	 * is three times the frame count.
	 */
	public void setVideoEditInfos(int[] editStateInfoList) {
		mVideoFramesState = editStateInfoList;
	}
}
