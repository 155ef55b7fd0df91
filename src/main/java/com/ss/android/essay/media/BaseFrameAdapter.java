/*
 * Builds a strip with a half-size empty placeholder at each end and one slot for each unlocked
 * source. Frames decode only after requestFrame marks them in use; binding returns the holder's
 * old frame to the cache and then attaches the new one.
 */
package com.ss.android.essay.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.essay.media.io.YuvReader;

import java.util.LinkedList;

public class BaseFrameAdapter extends AbstractFrameAdapter {

	private LayoutInflater inflater;
	
	public BaseFrameAdapter(Context context, StickerFrame[]  sources, YuvReader reader, TaskThread scheduler, SyncReceiver receiver) {
		// Integer division, so any remainder of Config.frameRate / Config.previewFrameRate is
		// dropped.
		super(8, Config.frameRate / Config.previewFrameRate, sources, reader, scheduler, receiver);
		inflater = LayoutInflater.from(context);
		initFrames();
	}

	@Override
	public int decodeFrame(FrameItem frame, Bitmap bitmap) {
		// Strip positions skip locked sources, so the frame's own source index is read.
		return reader.readFrame(frame.getSourceIndex(), bitmap, 1);
	}

	public FrameViewHolder inflateViewHolder(ViewGroup parentView, int viewType) {
		View itemView = inflater.inflate(R.layout.media_cut_frame_item, parentView, false);
		FrameViewHolder h = new FrameViewHolder(itemView);
		h.imageView = (ImageView) itemView.findViewById(R.id.video_preview_frame_image);
		h.container = itemView;
		return h;
	}

	// The first and last slots are empty placeholders at both ends of the strip
	public void initFrames() {
		frameQueue = new LinkedList<FrameItem>();
		frameCount = sources.length;
		// Example: 5 sources with 2 locked fill slots 1 to 3 and put the end placeholder at 4. The
		// array is trimmed to 5 slots and frameCount becomes 5.
		frames = new FrameItem[frameCount + 2];
		frames[0] = new FrameItem(0, null);
		int index = 1;
		for (int i = 0; i < frameCount; i++) {
			if (!sources[i].isLocked()) {
				frames[index] =new FrameItem(index, sources[i]);
				index ++;
			}
		}
		frames[index] = new FrameItem(index, null);
		frames = java.util.Arrays.copyOf(frames, index + 1);
		frameCount = index + 1;
	}
	
	/**
	 * Marks the frame for this source index as in use. If it is shown and idle, it is posted at
	 * once as REQUESTED, without the busy check or pendingFrames.
	 */
	public void requestFrame(int index) {
		synchronized (lock) {
			for (FrameItem f : frames) {
				if (f != null && f.getSourceIndex() == index) {
					f.setInUse(true);
					if (f.getHolder() != null && f.getState() == FrameItem.FRAME_STATE_NONE) {
						f.setState(FrameItem.FRAME_STATE_REQUESTED);
						scheduler.post(this, f);
					}
					break;
				}
			}
		}
	}
	
	public void bindFrame(FrameViewHolder holder, int position) {
		if (holder.container == null)
			return;
		
		holder.imageView.setImageBitmap(null);
		if (holder.frame != null) {
			enqueueFrame(holder.frame);
		}
		
		FrameItem frame = frames[position];
		holder.frame = frame;
		int size = Config.frameSize;
		// End slots are drawn at half size and get no image.
		if (position == 0 || position == frames.length - 1) {
			size >>= 1;
		}
		if (size == Config.frameSize) {
			if (frame.getBitmap() != null) {
				holder.imageView.setImageBitmap(frame.getBitmap());
			} else {
				holder.imageView.setImageResource(R.drawable.media_frame_default);
			}
		}
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.height = size;
		params.width = size;
		holder.imageView.setLayoutParams(params);
		attachFrame(frame, holder);
	}
	
	@Override
	public int getFrameCount() {
		// Caps the result at frameCount, which counts the placeholders.
		int count = super.getFrameCount();
		return count > frameCount ? frameCount : count;
	}
	
	@Override
	public int getItemCount() {
		return getFrameCount();
	}
	
	@Override
	public void onBindViewHolder(FrameViewHolder holder, int position) {
		bindFrame(holder, position);
	}

	@Override
	public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

}
