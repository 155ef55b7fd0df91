/*
 * Feeds a RecyclerView strip of frame thumbnails that are decoded lazily from a YuvReader. Binding
 * a holder calls attachFrame, which moves a FrameItem off the cache queue and schedules a decode.
 * Decodes run one at a time through the TaskThread; onResult stores the bitmap and passes the
 * frame to the SyncReceiver, whose onReceveTask puts it into the ImageView. Frames that leave the
 * screen go to frameQueue, and the oldest beyond maxCached has its bitmap recycled. busy and
 * pendingFrames are shared under lock.
 */
package com.ss.android.essay.media;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.essay.media.io.YuvReader;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AbstractFrameAdapter extends RecyclerView.Adapter<AbstractFrameAdapter.FrameViewHolder> implements TaskThread.TaskCallback, SyncReceiver.TaskCallback {
	
	/**
	 * frame is the item shown now; attachFrame clears it when that item moves to another holder.
	 * Subclasses fill imageView and container when they inflate.
	 */
	public static class FrameViewHolder extends RecyclerView.ViewHolder{
		protected FrameItem frame;
		protected ImageView imageView;
		protected View container;
		public FrameViewHolder(View itemView) {
			super(itemView);
		}
	}
	
	/**
	 * One slot of the strip. source is null for placeholder slots, so the source index and id are
	 * -1 there.
	 */
	public class FrameItem {
		static final int FRAME_STATE_NONE = 0;
		// queued for decoding by the adapter itself
		static final int FRAME_STATE_SCHEDULED = 0x1;
		/**
		 * If releaseFrame resets the state during a read, onResult finds it is no longer DECODING
		 * and does not store the bitmap.
		 */
		static final int FRAME_STATE_DECODING = 0x2;
		// requested from outside through requestFrame
		static final int FRAME_STATE_REQUESTED = 0x3;

		private FrameViewHolder holder;
		private Bitmap bitmap;
		/**
		 * attachFrame starts a decode only for frames with this flag set.
		 */
		private boolean inUse = false;
		private StickerFrame source;
		private int state;
		private int index;
		
		public FrameItem(int index, StickerFrame source) {
			this.index = index;
			this.source = source;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean hasStickers() {
			return source.hasStickers();
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public int getSourceIndex() {
			return source == null ? -1 : source.getSourceIndex();
		}
		
		public int getSourceId() {
			return source == null ? -1 : source.getFrameId();
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public FrameViewHolder getHolder() {
			return holder;
		}

		public boolean isInUse() {
			return inUse;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public void setHolder(FrameViewHolder holder) {
			this.holder = holder;
		}
		public void setInUse(boolean inUse) {
			this.inUse = inUse;
		}
	}

	/**
	 * Detached frames that keep their bitmaps, oldest first; subclasses create it in initFrames.
	 */
	protected Queue<FrameItem> frameQueue;
	protected FrameItem[] frames;

	protected YuvReader reader;
	/**
	 * True while a decode is posted or running. Further requests then wait in pendingFrames.
	 */
	protected boolean busy = false;
	protected int frameRatio;
	protected int frameCount;
	protected int currentIndex = 0;
	protected int maxCached = 8;

	protected TaskThread scheduler;
	protected SyncReceiver receiver;

	protected StickerFrame[] sources;
	protected LinkedList<FrameItem> pendingFrames = new LinkedList<FrameItem>();	
	protected Object lock = new Object();
	
	public AbstractFrameAdapter(int maxCached, int frameRatio, StickerFrame[]  sources, YuvReader reader, TaskThread scheduler, SyncReceiver receiver) {
		this.maxCached = maxCached;
		this.scheduler = scheduler;
		this.receiver = receiver;
		this.sources = sources;
		this.frameRatio = frameRatio;
		this.reader = reader;
	}

	/**
	 * Keeps at most one decode in flight: the first request is posted at once, and later ones
	 * queue until onResult drains them.
	 */
	private void scheduleDecode(FrameItem frame) {
		frame.setState(FrameItem.FRAME_STATE_SCHEDULED);
		synchronized (lock) {
			if (!busy) {
				scheduler.postDelayed(this, frame, 0);
				busy = true;
			} else {
				pendingFrames.offer(frame);
			}
		}
	}

	public int decodeFrame(FrameItem frame, Bitmap bitmap) {
		return reader.readFrame(frame.getSourceIndex(), bitmap);
	}

	/**
	 * With maxCached 8, the ninth frame queued evicts the head and recycles its bitmap.
	 */
	protected void enqueueFrame(FrameItem frame) {
		frameQueue.offer(frame);
		frame.setHolder(null);
		if (frameQueue.size() > maxCached) {
			FrameItem tmp = frameQueue.poll();
			if (tmp != null) {
				releaseFrame(tmp);
			}
		}
	}

	/**
	 * A frame can be attached while it is still in the cache, so it is removed from the queue
	 * first; otherwise a later eviction would recycle a bitmap that is on screen.
	 */
	protected void attachFrame(FrameItem frame, FrameViewHolder holder) {
		frameQueue.remove(frame);
		if (frame.getHolder() != null) {
			frame.getHolder().frame = null;
		}
		frame.setHolder(holder);
		synchronized (lock) {
			if (!frame.isInUse()) {
				return;
			}
		}
		// Frames that already have a bitmap, or are scheduled or decoding, are not queued again.
		if (frame.getBitmap() == null && frame.getState() == FrameItem.FRAME_STATE_NONE) {
			scheduleDecode(frame);
		}
	}

	@Override
	public void onResult(Object targetObj) {
		busy = true;
		FrameItem targetFrame = (FrameItem) targetObj;
		Bitmap bmp;
		int state = targetFrame.getState();
		if (state == FrameItem.FRAME_STATE_SCHEDULED || state == FrameItem.FRAME_STATE_REQUESTED) {
			targetFrame.setState(FrameItem.FRAME_STATE_DECODING);
			if (targetFrame.bitmap != null) {
				bmp = targetFrame.bitmap;
			} else {
				bmp = Bitmap.createBitmap(Config.frameSize, Config.frameSize, Bitmap.Config.RGB_565);
			}
			int res = decodeFrame(targetFrame, bmp);
			if (res >= 0) {
				synchronized (targetFrame) {
					// The result is kept only if nothing reset the state and a holder still shows
					// the frame. A cached frame just returns to NONE, and a released frame's
					// bitmap is recycled.
					if (targetFrame.getState() == FrameItem.FRAME_STATE_DECODING && targetFrame.getHolder() != null) {
						targetFrame.setBitmap(bmp);
						targetFrame.setState(FrameItem.FRAME_STATE_NONE);
						receiver.send(this, targetFrame, 0);
					} else if (frameQueue.contains(targetFrame)) {
						targetFrame.setState(FrameItem.FRAME_STATE_NONE);
					} else {
						// frame is no longer shown or cached
						bmp.recycle();
					}
				}
			} else {
				targetFrame.setState(FrameItem.FRAME_STATE_NONE);
				// The frame's own bitmap is kept after a failed read; only a newly allocated one
				// is recycled.
				if (bmp != targetFrame.getBitmap()) {
					bmp.recycle();
				}
			}
		}

		// Posts the first pending frame that still has a holder, after 100 ms, and leaves busy
		// set. Pending frames without a holder go back to NONE, and busy clears only when the list
		// is empty.
		synchronized (lock) {
			while (pendingFrames.size() > 0) {
				FrameItem tmp = pendingFrames.poll();
				if (tmp != null && tmp.getHolder() != null) {
					tmp.setState(FrameItem.FRAME_STATE_SCHEDULED);
					scheduler.postDelayed(this, tmp, 100);
					return;
				}
				if (tmp != null) {
					tmp.setState(FrameItem.FRAME_STATE_NONE);
				}
			}
			busy = false;
		}
	}

	public int getFrameCount() {
		// Stays 0 until a subclass builds frames.
		return frames == null ? 0 : frameCount;
	}

	public Object getFrameAt(int position) {
		return frames == null ? null : frames[position];
	}

	/**
	 * Removing the frame from pendingFrames stops a queued decode from starting for it; its bitmap
	 * is then recycled and dropped.
	 */
	protected void releaseFrame(FrameItem frame) {
		synchronized (lock) {
			pendingFrames.remove(frame);
		}
		synchronized (frame) {
			frame.setState(FrameItem.FRAME_STATE_NONE);
			Bitmap bitmap = frame.getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
				frame.setBitmap(null);
			}
		}
	}

	public FrameItem getCurrentFrame() {
		return frames[currentIndex];
	}

	/**
	 * Linear scan; returns the first slot whose source has this index, or null.
	 */
	public FrameItem findFrame(int sourceIndex) {
		for (FrameItem f : frames) {
			if (f != null && f.getSourceIndex() == sourceIndex) {
				return f;
			}
		}
		return null;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public int getItemCount() {
		return getFrameCount();
	}

	@Override
	public long getItemId(int position) {
		// Placeholder slots without a source give -1.
		return frames == null ? -1 : frames[position].getSourceId();
	}

	@Override
	public void onReceveTask(Object argment) {
		FrameItem frame = (FrameItem) argment;
		if (frame.holder != null && frame.getBitmap() != null) {
			frame.holder.imageView.setImageBitmap(frame.getBitmap());
		}
	}

}
