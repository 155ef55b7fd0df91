/*
 * Shows the editor's video frames as a selectable, deletable strip of thumbnails in a
 * RecyclerView, built on the base frame adapter's decoding and queueing. The constructor compacts
 * the unlocked sticker sources into the frames array, and binding attaches each frame to its view
 * holder so later redraws can find the view. Clicks go to the shared onClick, which either selects
 * a frame (moving the highlight from the holder at currentIndex) or reports a deletion to the
 * FrameActionListener. Redraw methods re-run the muxer over frame bitmaps at frameScale, and
 * scheduleDecode closes the gap left by a removed frame.
 */
package com.ss.android.essay.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.essay.media.io.YuvReader;
import com.ss.android.essay.media.utils.VideoMuxer;

import java.util.LinkedList;

/**
 * A frame adapter class of Media Editor, it also provide several interface
 * supply unique features required by video edit.
 */
public class MediaFrameAdapter extends AbstractFrameAdapter implements View.OnClickListener {
    
    /**
     * Adds the index label, delete button and selection border that only this adapter's layout
     * has; createHolder fills these fields after construction.
     */
    public class FrameViewHolder extends AbstractFrameAdapter.FrameViewHolder {
        protected TextView indexText;
        protected ImageView deleteButton;
        protected View borderView;
        public FrameViewHolder(View container) {
            super(container);
        }
    }

    /**
     * Selection reports the frame's source id, while deletion hands over the FrameItem itself.
     */
    public interface FrameActionListener {
        void onFrameSelected(View sender, int index);
        void onFrameDeleted(View sender, FrameItem frame);
    }

    private static final int FRAME_NUM = 8;
    /**
     * Zero until the constructor sets it to frameRatio divided by the canvas width, and then
     * passed to every muxer call.
     */
    private float frameScale;
    
    private LayoutInflater inflater;
    private VideoMuxer muxer;
    private FrameActionListener listener;
     
    public MediaFrameAdapter(Context context, StickerFrame[] sources, YuvReader reader,
            TaskThread scheduler, SyncReceiver receiver, VideoMuxer muxer) {
        super(FRAME_NUM, context.getResources().getDimensionPixelSize(R.dimen.video_preview_frame_width),
                sources, reader, scheduler, receiver);
        inflater = LayoutInflater.from(context);
        this.reader = reader;
        this.muxer = muxer;
        // initFrames must run before anything reads frames or frameCount.
        initFrames();

        if (frameScale == 0f) {
            float cvsWidth = (float)Config.canvasWidth;
            frameScale = (float)frameRatio / cvsWidth;
        }
    }
    
    /**
     * Requires a listener and a non-null frames[currentIndex]; the old holder may be null when its
     * view is not bound.
     */
    private void selectViewHolder(FrameViewHolder holder, View view) {
        FrameItem frame = holder.frame;
        listener.onFrameSelected(view, frame.getSourceId());
        FrameViewHolder old = (FrameViewHolder)frames[currentIndex].getHolder();
        if (old != null) {
            old.deleteButton.setVisibility(View.GONE);
            old.borderView.setVisibility(View.GONE);
        }
        currentIndex = frame.getIndex();
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.borderView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public int decodeFrame(FrameItem frame, Bitmap bitmap) {
        // Stickers are overlaid only when the base decode returned a positive result, so a failed
        // decode leaves the bitmap unmuxed.
        int result = super.decodeFrame(frame, bitmap);
        if (result > 0 && muxer != null && frame.hasStickers()) {
            muxer.getMuxeFrame(frame.getSourceIndex(), bitmap, frameScale, 0f, 0f);
        }
        return result;
    }
    
    /**
     * The container's tag holds the holder so onClick can recover it, and both the container and
     * the delete button share this adapter as their click listener.
     */
    public FrameViewHolder createHolder(ViewGroup parent, int viewType) {
        View container = inflater.inflate(R.layout.media_senior_frame_item, parent, false);
        FrameViewHolder holder = new FrameViewHolder(container);
        holder.imageView = (ImageView) container.findViewById(R.id.video_preview_frame_image);
        holder.indexText = (TextView) container.findViewById(R.id.video_preview_frame_text);
        holder.deleteButton = (ImageView) container.findViewById(R.id.media_frame_delete_btn);
        holder.borderView = container.findViewById(R.id.media_frame_border);
        holder.container = container;
        container.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        container.setTag(holder);
        return holder;
    }
    
    /**
     * Locked sources are skipped and the rest are packed to the front, renumbered from zero. For
     * example, 5 sources with 2 locked give frameCount 3, and frames[3] and frames[4] stay null,
     * which is why the loops below check for null.
     */
    public void initFrames() {
        int index = 0;
        int srcId;
        frameQueue = new LinkedList<FrameItem>();
        frameCount = sources.length;
        frames = new FrameItem[frameCount];
        for (srcId = 0; srcId < frameCount; srcId++) {
            if (!sources[srcId].isLocked()) {
                frames[index] =  new FrameItem(index, sources[srcId]);
                frames[index].setInUse(true);
                index++;
            }
        }
        frameCount = index;
    }

    public void refreshFrame(int index) {
        FrameViewHolder holder = (FrameViewHolder)frames[index].getHolder();
        if (holder != null && holder.container != null) {
            selectViewHolder(holder, holder.container);
        }
    }
    
    /**
     * Setting the bitmap to null first keeps a recycled view from showing the previous frame's
     * image while it is rebound.
     */
    public void bindHolder(AbstractFrameAdapter.FrameViewHolder baseHolder, int index) {
        View container = baseHolder.container;
        FrameViewHolder holder = (FrameViewHolder) baseHolder;
        if (container != null) {
            holder.imageView.setImageBitmap(null);
            if (holder.frame != null) {
                // The holder's previous frame goes back to the base queue before the holder is
                // reused.
                enqueueFrame(holder.frame);
            }
            FrameItem frame = frames[index];
            holder.frame = frame;
            // The label is one-based, so the frame at index 0 shows "1".
            holder.indexText.setText(String.valueOf(frame.getIndex() + 1));
            if (frame.getBitmap() != null) {
                holder.imageView.setImageBitmap(frame.getBitmap());
            } else {
                holder.imageView.setImageResource(R.drawable.media_frame_default);
            }
            // Links the frame to this holder, which refreshFrame and redrawFrame later reach
            // through getHolder.
            attachFrame(frame, holder);
            // Visibility is set in both branches because recycled holders keep whatever state they
            // had before.
            if (currentIndex == index) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.borderView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnFrameClickListener(FrameActionListener listener) {
        this.listener = listener;
    }

    public void refreshCurrent(boolean needsUpdate) {
        FrameItem frame = frames[currentIndex];
        if (frame != null) {
            redrawFrame(needsUpdate, frame);
        }
    }
    
    /**
     * Works in place on the frame's own bitmap and does nothing if it has none. When updateBitmap
     * is set, the source pixels are re-read first so the muxer draws on a fresh frame rather than
     * on top of an earlier overlay.
     */
    public void redrawFrame(boolean updateBitmap, FrameItem frame) {
        Bitmap bmp = frame.getBitmap();
        if (frame.getBitmap() != null) {
            if (updateBitmap) {
                reader.readFrame(frame.getSourceIndex(), bmp);
            }
            muxer.getMuxeFrame(frame.getSourceIndex(), bmp, frameScale, 0f, 0f);
            AbstractFrameAdapter.FrameViewHolder holder = frame.getHolder();
            if (holder != null && holder.imageView != null) {
                holder.imageView.invalidate();
            }
        }
    }

    /**
     * For each requested source id, only the first matching frame that has a bitmap is posted, so
     * three matches are scheduled at 100, 200 and 300 ms.
     */
    public void queueFrames(boolean updateBitmap, LinkedList<Integer> srcIds) {
        int delay = 0;
        for (Integer srcId : srcIds) {
            for (FrameItem frame : frames) {
                if (frame == null) {
                    continue;
                }
                if (frame.getSourceId() == srcId && frame.getBitmap() != null) {
                    frame.setState(3);
                    // each further frame is posted 100 ms later than the previous one
                    delay += 100;
                    scheduler.postDelayed(this, frame, delay);
                    break;
                }
            }
        }
    }

    @Override
    public int getFrameCount() {
        // Returns whichever is smaller, the base count or the number of usable frames, so the list
        // never asks for a slot that initFrames left unfilled.
        int defaultCount = super.getFrameCount();
        return defaultCount > frameCount ? frameCount : defaultCount;
    }

    /**
     * Re-muxes every frame bitmap except the selected one, and all queued frames.
     */
    public void redrawAll(boolean updateBitmap) {
        for (FrameItem frame : frames) {
            if (frame == null) {
                continue;
            }
            Bitmap bmp = frame.getBitmap();
            if (bmp != null && frame.getIndex() != currentIndex) {
                muxer.getMuxeFrame(frame.getSourceIndex(), bmp, frameScale, 0f, 0f);
            }
        }
        for (FrameItem frame : frameQueue) {
            if (frame == null) {
                continue;
            }
            Bitmap bmp = frame.getBitmap();
            if (bmp != null) {
                muxer.getMuxeFrame(frame.getSourceIndex(), bmp, frameScale, 0f, 0f);
            }
        }
    }

    /**
     * Shifts the later frames down one slot and renumbers them. With 5 frames, removing index 2
     * moves frames 3 and 4 into slots 2 and 3 and leaves 4 frames. If the removed frame was
     * selected and last, the selection moves back one; the return value tells the caller whether
     * it was the selected frame.
     */
    public boolean scheduleDecode(FrameItem frame) {
        boolean isCurrent = false;
        int newIndex = frame.getIndex();
        int oldIndex = frame.getIndex();
        while (oldIndex < frameCount - 1) {
            frames[oldIndex] = frames[oldIndex + 1];
            frames[oldIndex].setIndex(newIndex);
            oldIndex++;
            newIndex++;
        }
        if (frame.getIndex() == currentIndex) {
            isCurrent = true;
            if (frame.getIndex() == frameCount - 1) {
                currentIndex--;
            }
        }
        frameCount--;
        // Rebinds every visible holder, because every later frame's position and label have
        // changed.
        notifyDataSetChanged();
        return isCurrent;
    }

    @Override
    public int getItemCount() {
        return getFrameCount();
    }

    @Override
    public void onBindViewHolder(AbstractFrameAdapter.FrameViewHolder viewHolder, int index) {
        bindHolder(viewHolder, index);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks neither select nor delete anything.
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.media_frame_delete_btn) {
            // The delete button has no tag of its own, so the holder is read from its parent
            // container.
            if (!(view.getParent() instanceof View)) {
                return;
            }
            View parent = (View) view.getParent();
            if (parent.getTag() instanceof AbstractFrameAdapter.FrameViewHolder) {
                AbstractFrameAdapter.FrameViewHolder holder = (AbstractFrameAdapter.FrameViewHolder)parent.getTag();
                listener.onFrameDeleted(parent, holder.frame);
            }
        } else if (view.getTag() instanceof FrameViewHolder) {
            FrameViewHolder holder = (FrameViewHolder)view.getTag();
            selectViewHolder(holder, view);
        }
    }

    @Override
    public AbstractFrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
