/*
 * Lists only unlocked sources with no placeholders, and marks each frame in use so that binding
 * starts its decode right away. After a successful read, a frame with stickers is drawn over by
 * the VideoMuxer. A click on an item passes the frame's index to the listener.
 */
package com.ss.android.essay.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.essay.media.io.YuvReader;
import com.ss.android.essay.media.utils.VideoMuxer;

import java.util.LinkedList;

public class ClickableFrameAdapter extends BaseFrameAdapter implements View.OnClickListener{

	private float frameScale;
	private OnFrameClickListener listener;

	private VideoMuxer muxer;

	public static interface OnFrameClickListener {
		public void onFrameClick(View view, int position);
	}

	public ClickableFrameAdapter(Context context, StickerFrame[] sources, YuvReader reader, TaskThread scheduler, SyncReceiver receiver, VideoMuxer muxe) {
		super(context, sources, reader, scheduler, receiver);
		this.muxer = muxe;
	}
	
	@Override
	public int decodeFrame(FrameItem frame, Bitmap bitmap) {
		int res = reader.readFrame(frame.getSourceIndex(), bitmap, 1);
		// Muxing needs a positive read result, while the base adapter accepts zero as success.
		// Frames without stickers skip the muxer.
		if (res > 0 && muxer != null) {
			if (frame.hasStickers()) {
				muxer.getMuxeFrame(frame.getSourceIndex(), bitmap, frameScale, 0f, 0f); 
			}
		}
		return res;
	}

	@Override
	public void initFrames() {
		frameQueue = new LinkedList<FrameItem>();
		frameCount = sources.length;
		frames = new FrameItem[frameCount];
		int index = 0;
		for (int i = 0; i < frameCount; i++) {
			if (!sources[i].isLocked()) {
				frames[index] = new FrameItem(index, sources[i]);
				frames[index].setInUse(true);
				index++;
			}
		}
		frameCount = index;
		// initFrames runs from the base constructor, after frameRatio is set. Example: frameRatio
		// 3 with a frame rate of 30 gives a scale of 0.1.
		if (frameScale == 0) {
			frameScale = (float)frameRatio / Config.frameRate;
		}
	}

	public void setOnFrameClickListener(OnFrameClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindFrame(FrameViewHolder holder, int position) {
		if (holder.container == null)
			return;
		
		holder.imageView.setImageBitmap(null);
		if (holder.frame != null) {
			enqueueFrame(holder.frame);
		}
		
		FrameItem frame = frames[position];
		holder.frame = frame;
		if (frame.getBitmap() != null) {
			holder.imageView.setImageBitmap(frame.getBitmap());
		} else {
			holder.imageView.setImageResource(R.drawable.media_frame_default);
		}
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.height = Config.frameSize;
		params.width = Config.frameSize;
		holder.imageView.setLayoutParams(params);
		// The tag holds the holder so that onClick can find the bound frame.
		holder.container.setOnClickListener(this);
		holder.container.setTag(holder);
		attachFrame(frame, holder);
	}
	
	@Override
	public void onBindViewHolder(FrameViewHolder holder, int position) {
		bindFrame(holder, position);
	}
	
	@Override
	public void onClick(View view) {
		if (listener != null && view.getTag() instanceof FrameViewHolder) {
			FrameViewHolder viewHolder = (FrameViewHolder) view.getTag();
			// Indices are compacted over unlocked sources, so a frame's index equals its adapter
			// position.
			listener.onFrameClick(view, viewHolder.frame.getIndex());
		}
	}

}
