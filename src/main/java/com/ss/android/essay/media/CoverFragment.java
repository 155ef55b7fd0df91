/*
 * Lets the user pick one frame of the recorded raw video as its cover, then writes the publish
 * output. onCreateView builds the whole screen in code and fills the strip from the edit info or
 * from a time division. Taps and marker drags both go through selectFrame to showCover, which
 * reads the frame with the YuvReader and draws the muxer's stickers over it. The reader is open
 * only between onResume and onPause; coverSourceIndex and coverBitmap carry the choice across
 * those calls and into finishWithCover, which computes the cover time, saves a JPEG, writes the
 * video and finishes the activity.
 */
package com.ss.android.essay.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.io.EditFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.io.YuvReader;
import com.ss.android.essay.media.utils.ImageUtil;
import com.ss.android.essay.media.utils.MediaUtil;
import com.ss.android.essay.media.widget.CoverSelectView;
import com.ss.android.essay.media.widget.GraceListView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cover step: a strip of the edit frames (deleted ones left out, stickers drawn in) with a
 * draggable frame marker. The marked frame is shown large; done stores its time as the cover
 * time, saves it to the cover path when there is one, writes the video to the publish path and
 * ends the maker with the result.
 */
public class CoverFragment extends Fragment implements ReadyCheck, View.OnClickListener,
        ClickableFrameAdapter.OnFrameClickListener, CoverSelectView.OnItemChangedListener {

    private MediaMakerActivity activity;
    private MediaFile mediaFile;
    /**
     * Opened in onResume and closed in onPause; it is also handed to the frame adapter.
     */
    private final YuvReader reader = new YuvReader();
    private ClickableFrameAdapter frameAdapter;
    private GraceListView framesList;
    private CoverSelectView selectView;
    private ImageView coverView;
    /**
     * A full-size RGB_565 bitmap reused for every selected frame. It is created on the first
     * showCover and recycled in onDestroyView.
     */
    private Bitmap coverBitmap;
    private View cancelButton;
    private View doneButton;
    /**
     * Source (raw) frame index of the shown cover, -1 until a read succeeds. The field survives
     * pause, so onResume shows the same frame again.
     */
    private int coverSourceIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MediaMakerActivity; with any other host the cast throws.
        activity = (MediaMakerActivity) getActivity();
        mediaFile = activity.getMediaFile();
        int topHeight = getResources().getDimensionPixelSize(R.dimen.video_record_top_mask_height);
        int side = Config.screenWidth;
        int frameSize = Config.frameSize;

        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = addButton(topBar, android.R.drawable.ic_menu_close_clear_cancel);
        // A weight-1 spacer pushes the done button to the far end of the bar.
        topBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        doneButton = addButton(topBar, android.R.drawable.ic_menu_save);
        root.addView(topBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

        VideoFile video = mediaFile.getVideoFile();
        coverView = new ImageView(activity);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The preview keeps the video's aspect ratio at screen width: a 480x640 video on a 1080 px
        // screen gets 1080*640/480 = 1440 px. A zero width falls back to a square.
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(side,
                video.getWidth() > 0 ? side * video.getHeight() / video.getWidth() : side);
        coverParams.topMargin = topHeight;
        root.addView(coverView, coverParams);

        // The marker draws a 20 px band above and below the strip.
        FrameLayout stripPanel = new FrameLayout(activity);
        framesList = new GraceListView(activity, null);
        FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, frameSize);
        stripParams.topMargin = 20;
        stripPanel.addView(framesList, stripParams);
        selectView = new CoverSelectView(activity);
        selectView.setSelectionBounds(frameSize, frameSize, 0);
        selectView.setOnItemChangedListener(this);
        stripPanel.addView(selectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        panelParams.bottomMargin = frameSize / 2;
        root.addView(stripPanel, panelParams);

        EditFile editFile = mediaFile.getEditFile();
        // Without an edit file or its info, the strip falls back to frames divided by time, so
        // there is always a list to show.
        StickerFrame[] frames = editFile != null ? editFile.getEditInfo() : null;
        if (frames == null) {
            frames = MediaUtil.divisionFrames(mediaFile, Config.divisionUnit, Config.DivisiType.DIVISI_TIME).mFrames;
        }
        frameAdapter = new ClickableFrameAdapter(activity, frames, reader, activity.getAsyncThread(),
                activity.getSyncReceiver(), mediaFile.getVideoMuxer());
        frameAdapter.setOnFrameClickListener(this);
        framesList.setAdapter(frameAdapter);
        return root;
    }

    private View addButton(LinearLayout bar, int icon) {
        ImageButton button = new ImageButton(activity);
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoFile video = mediaFile.getVideoFile();
        // Pairs with close in onPause. showCover below is called only once the reader is open.
        reader.open(video.getPath(), video.getWidth(), video.getHeight(), video.getFmt());
        // On the first resume coverSourceIndex is -1, so the first strip frame is shown; later
        // resumes show the chosen frame again. With an empty strip nothing is read and
        // coverSourceIndex stays -1.
        if (frameAdapter.getItemCount() > 0) {
            showCover(coverSourceIndex >= 0 ? coverSourceIndex
                    : ((AbstractFrameAdapter.FrameItem) frameAdapter.getFrameAt(0)).getSourceIndex());
        }
    }

    @Override
    public void onPause() {
        reader.close();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops queued results and pending jobs on the activity's shared receiver and async
        // thread, which were given to the adapter.
        activity.getSyncReceiver().clearMessage();
        activity.getAsyncThread().cancelAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        coverView.setImageBitmap(null);
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * Reads video frame sourceIndex at full size and draws its stickers in.
     */
    private void showCover(int sourceIndex) {
        VideoFile video = mediaFile.getVideoFile();
        if (coverBitmap == null) {
            // Sized to the full video rather than the preview. It is created once and overwritten
            // by each read.
            coverBitmap = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.RGB_565);
        }
        // On a negative result coverSourceIndex is left unchanged.
        if (reader.readFrame(sourceIndex, coverBitmap) < 0) {
            return;
        }
        if (mediaFile.getVideoMuxer() != null) {
            // The stickers are drawn onto the same bitmap after the read that fills it, so this
            // step must come second.
            mediaFile.getVideoMuxer().getMuxeFrame(sourceIndex, coverBitmap);
        }
        coverSourceIndex = sourceIndex;
        coverView.setImageBitmap(coverBitmap);
        coverView.invalidate();
    }

    @Override
    public void onFrameClick(View view, int position) {
        // The marker jumps to the left edge of the tapped cell before the cover changes.
        selectView.setPosition(view.getLeft());
        selectFrame(position);
    }

    @Override
    public void onPositionChanged(float left) {
        // The marker's left edge is turned into the cell under its centre by probing half a cell
        // right and half a cell down. Example: frameSize 100 and left 230 probe x 280, y 50.
        View child = framesList.findChildViewUnder(left + Config.frameSize / 2f, Config.frameSize / 2f);
        // Between cells or past the last one no child is found, and the cover stays as it is.
        if (child != null) {
            selectFrame(framesList.getChildAdapterPosition(child));
        }
    }

    private void selectFrame(int position) {
        // Out-of-range positions, including the -1 that getChildAdapterPosition returns for no
        // position, are ignored.
        if (position >= 0 && position < frameAdapter.getItemCount()) {
            // The strip position goes through its FrameItem to a source frame index, which is what
            // the reader and the muxer take.
            showCover(((AbstractFrameAdapter.FrameItem) frameAdapter.getFrameAt(position)).getSourceIndex());
        }
    }

    @Override
    public boolean isReady() {
        // Nothing has to be done on this step before it can be left.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            activity.onBackPressed();
        } else if (v == doneButton) {
            finishWithCover();
        }
    }

    /**
     * The cover time is the start of the marked frame in the published video, which leaves the
     * deleted frames out: at 12 fps, frame 30 with 6 deleted before it gives 2000 ms.
     */
    private void finishWithCover() {
        // With no frame shown (-1), no cover time or file is written, but the video is still
        // written and the maker finishes.
        if (coverSourceIndex >= 0) {
            VideoFile video = mediaFile.getVideoFile();
            // Falls back to Config.frameRate when the video reports no rate.
            float rate = video.getRate() > 0 ? video.getRate() : Config.frameRate;
            int[] states = mediaFile.getEditFile() == null ? null : mediaFile.getEditFile().getFramesState();
            int kept = 0;
            // Counts the kept frames before the cover; the cover frame itself is not counted, so
            // the result is its start time.
            for (int i = 0; i < coverSourceIndex; i++) {
                kept += isDeleted(states, i) ? 0 : 1;
            }
            // The int product is divided as a float and then truncated: kept 7 at 30 fps gives
            // 7000/30 = 233.3, stored as 233 ms.
            mediaFile.setCoverTime((int) (kept * 1000 / rate));
            String coverPath = mediaFile.getCoverPath();
            // The JPEG is written only when there are both a path and a bitmap. An IO failure is
            // only logged, and the result still goes out.
            if (coverPath != null && coverBitmap != null) {
                try {
                    FileOutputStream out = new FileOutputStream(coverPath);
                    try {
                        coverBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        // Closes the stream even when compress throws.
                        out.close();
                    }
                } catch (IOException e) {
                    Logger.d("CoverFragment", "save cover error " + e);
                }
            }
        }
        // Runs whether or not a cover was chosen.
        writePubFile();
        activity.finishWithResult();
    }

    /**
     * The published video: an MP4 through the platform's muxer, whose video track holds the raw
     * frames the edit keeps (deleted ones left out) at the video's rate, in the video file's format
     * and size: the engine encodes nothing, and reads them back as it reads any raw file.
     */
    private void writePubFile() {
        String pubPath = mediaFile.getPubPath();
        VideoFile video = mediaFile.getVideoFile();
        // Nothing is written without a publish path, a video or a raw file path.
        if (pubPath == null || video == null || video.getPath() == null) {
            return;
        }
        EditFile editFile = mediaFile.getEditFile();
        int[] states = editFile == null ? null : editFile.getFramesState();
        // The byte size of one frame for the video's format and size, reused as the read buffer
        // for every frame.
        byte[] frame = new byte[ImageUtil.getImageSize(video.getFmt(), video.getWidth(), video.getHeight(), 1)];
        // The frame count comes from the raw file, not from the edit info.
        int frames = VideoFile.getRawFileFrames(video);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(video.getPath())));
            try {
                MediaMuxer out = new MediaMuxer(pubPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                try {
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW,
                            video.getWidth(), video.getHeight());
                    // The format's frame rate is rounded, while the timestamps below use the exact
                    // rate.
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(video.getRate()));
                    int track = out.addTrack(format);
                    // MediaMuxer needs every track added before start.
                    out.start();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    for (int i = 0, kept = 0; i < frames; i++) {
                        // Every frame is read, deleted or not, so the stream stays aligned; only
                        // kept frames are written. A file shorter than the count makes readFully
                        // throw, which ends in the catch below.
                        in.readFully(frame);
                        if (!isDeleted(states, i)) {
                            // Timestamps are microseconds counted from the kept index, so deleted
                            // frames leave no gap: at 25 fps, kept index 2 is at 80000 µs. Every
                            // sample is flagged as a key frame.
                            info.set(0, frame.length, (long) (kept++ * 1000000.0 / video.getRate()),
                                    MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            out.writeSampleData(track, ByteBuffer.wrap(frame), info);
                        }
                    }
                    // stop finalizes the file before release, and release runs on every path.
                    out.stop();
                } finally {
                    out.release();
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // A muxer that refuses the raw track throws unchecked; no half-written file is left
            // to be published.
            Logger.d("CoverFragment", "write video error " + e);
            new File(pubPath).delete();
        }
    }

    /**
     * Whether raw frame index lies in an edit frame marked deleted (three ints each: state, first
     * and last raw frame).
     */
    private static boolean isDeleted(int[] states, int index) {
        // The i + 2 bound ignores a trailing partial triple, and a null array means nothing is
        // deleted. Example: {FRAME_IS_DELETED, 4, 9} marks raw frames 4 to 9, so 3 and 10 are
        // kept.
        for (int i = 0; states != null && i + 2 < states.length; i += 3) {
            if (states[i] == EditFile.FRAME_IS_DELETED && states[i + 1] <= index && index <= states[i + 2]) {
                return true;
            }
        }
        return false;
    }
}
