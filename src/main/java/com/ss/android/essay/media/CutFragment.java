/*
 * onCreateView builds a player for the imported file and a strip of thumbnails whose count follows
 * the duration. The reader, opened in onResume in preview mode, decodes a thumbnail only when
 * requestVisibleFrames asks for it. Scrolling calls onFirstItemChanged, which recomputes startTime
 * and requests the thumbnails now in view; when status 0 arrives, the player seeks to that start.
 * startTime is the one state that the label, the seek and the cut all read. cutAndEdit pauses
 * playback, clones the media file with the range and temp paths, installs the clone on the
 * activity and switches to the edit step.
 */
package com.ss.android.essay.media;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.essay.media.io.AudioFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.io.YuvReader;
import com.ss.android.essay.media.utils.MediaUtil;
import com.ss.android.essay.media.widget.GraceListView;
import com.ss.android.essay.media.widget.VideoPlayView;

import java.util.Locale;

/**
 * Cut step for an imported video: a strip of thumbnails, Config.previewFrameRate per second,
 * chooses where a clip of at most 10 s starts; the first thumbnail in view is the start. Next
 * hands a copy of the media file limited to that range, with raw working files of its own, to the
 * edit step; the imported file itself is never changed.
 */
public class CutFragment extends Fragment implements ReadyCheck, View.OnClickListener,
        GraceListView.OnItemScrollListener {
    /**
     * Longest clip in ms; shorter videos are used whole.
     */
    private static final int MAX_DURATION = 10000;

    private MediaMakerActivity activity;
    private MediaFile mediaFile;
    private final YuvReader reader = new YuvReader();
    private BaseFrameAdapter frameAdapter;
    private VideoPlayView videoView;
    private TextView rangeText;
    private View cancelButton;
    private View nextButton;
    /**
     * Clip start in ms, set only by updateRange. At the default rate it is a multiple of 500
     * unless it was pulled back to fit.
     */
    private int startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MediaMakerActivity) getActivity();
        mediaFile = activity.getMediaFile();
        int topHeight = getResources().getDimensionPixelSize(R.dimen.video_record_top_mask_height);
        int side = Config.screenWidth;

        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = addButton(topBar, android.R.drawable.ic_menu_close_clear_cancel);
        rangeText = new TextView(activity);
        rangeText.setTextColor(Color.WHITE);
        rangeText.setGravity(Gravity.CENTER);
        topBar.addView(rangeText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        nextButton = addButton(topBar, android.R.drawable.ic_media_next);
        root.addView(topBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

        VideoFile video = mediaFile.getVideoFile();
        int videoHeight = video.getWidth() > 0 ? side * video.getHeight() / video.getWidth() : side;
        videoView = new VideoPlayView(activity);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(side, videoHeight);
        videoParams.topMargin = topHeight;
        root.addView(videoView, videoParams);
        // The player shows the imported file itself, not raw frames.
        videoView.setMediaPath(mediaFile.getPath());
        videoView.setOnClickListener(this);

        GraceListView framesList = new GraceListView(activity, null);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Config.frameSize);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listParams.bottomMargin = Config.frameSize / 2;
        root.addView(framesList, listParams);

        // One thumbnail per 1000 / previewFrameRate ms, rounded down: a 25300 ms video at 2 per
        // second gives 50. A video under half a second gives an empty strip.
        int count = mediaFile.getDuration() * Config.previewFrameRate / 1000;
        StickerFrame[] thumbnails = new StickerFrame[count];
        for (int i = 0; i < count; i++) {
            thumbnails[i] = new StickerFrame(i, i, i, 1);
        }
        frameAdapter = new BaseFrameAdapter(activity, thumbnails, reader, activity.getAsyncThread(),
                activity.getSyncReceiver());
        framesList.setAdapter(frameAdapter);
        framesList.setOnItemScrollListener(this);
        // Sets startTime and the label before any scroll happens.
        updateRange(0);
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
        reader.open(mediaFile.getPath(), video.getWidth(), video.getHeight(), video.getFmt(),
                MediaFile.DECODE_PREV_MODEL);
        // Requests the first screenful now; later thumbnails are requested as the strip scrolls.
        requestVisibleFrames(0);
    }

    @Override
    public void onPause() {
        // Playback stops before the reader closes and the fragment is hidden.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        reader.close();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.getSyncReceiver().clearMessage();
        activity.getAsyncThread().cancelAll();
    }

    /**
     * Thumbnails decode only once requested; this asks for those that fit on screen from the
     * given strip position on. Strip position 0 is a placeholder, so thumbnail i sits at i + 1.
     */
    private void requestVisibleFrames(int firstPosition) {
        // A 720 px screen with 120 px thumbnails gives 720 / 120 + 2 = 8.
        int visible = Config.screenWidth / Config.frameSize + 2;
        // Starts one before firstPosition because thumbnail i sits at position i + 1:
        // firstPosition 4 requests thumbnails 3 to 11. The i >= 0 check drops the -1 asked for at
        // the top of the strip.
        for (int i = firstPosition - 1; i < firstPosition + visible; i++) {
            if (i >= 0) {
                frameAdapter.requestFrame(i);
            }
        }
    }

    /**
     * The clip starts at the first thumbnail in view, moved back so that a full clip still fits.
     */
    private void updateRange(int firstPosition) {
        int duration = mediaFile.getDuration();
        int length = Math.min(duration, MAX_DURATION);
        // Position p shows thumbnail p - 1, which starts at (p - 1) * 1000 / previewFrameRate ms,
        // and the placeholder at 0 counts as thumbnail 0. Position 9 at 2 per second gives 4000
        // ms.
        startTime = Math.max(0, firstPosition - 1) * 1000 / Config.previewFrameRate;
        if (startTime + length > duration) {
            // Pulls the start back so the whole length fits: in a 25300 ms video, a start of 20000
            // would end at 30000, so the start becomes 25300 - 10000 = 15300.
            startTime = duration - length;
        }
        // Locale.US keeps a decimal point whatever the device locale is.
        rangeText.setText(String.format(Locale.US, "%.1fs - %.1fs", startTime / 1000f,
                (startTime + length) / 1000f));
    }

    @Override
    public void onScrollStateChanged2(GraceListView listView, int status) {
        // The player seeks only on status 0, to the start that the last onFirstItemChanged
        // computed.
        if (status == 0) {
            videoView.seekTo(startTime);
        }
    }

    @Override
    public void onFirstItemChanged(GraceListView listView, int firstVisibleItem, int totalItemCount) {
        updateRange(firstVisibleItem);
        requestVisibleFrames(firstVisibleItem);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            activity.onBackPressed();
        } else if (v == nextButton) {
            cutAndEdit();
        } else if (v == videoView) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.play();
            }
        }
    }

    /**
     * The copy reads the chosen range of the imported file (range model) and keeps its decoded
     * frames and sound in the maker's raw working files.
     */
    private void cutAndEdit() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Caps the clip at 10 s and at the video's end: start 15300 in a 25300 ms video gives end
        // 25300 and length 10000.
        int end = Math.min(startTime + MAX_DURATION, mediaFile.getDuration());
        int length = end - startTime;
        // Only the clone gets the range and the new paths, so the imported media file stays as it
        // was.
        MediaFile cut = mediaFile.clone();
        cut.setStartTime(startTime);
        cut.setEndTime(end);
        cut.setModel(MediaFile.DECODE_RANGE_MODEL);
        VideoFile video = cut.getVideoFile();
        // A rate of 0 or less falls back to Config.frameRate for the frame count.
        float rate = video.getRate() > 0 ? video.getRate() : Config.frameRate;
        video.setPath(MediaUtil.getVideoTempPath(activity));
        video.setDuration(length);
        // Expected raw frame count, rounded down: 10000 ms at 12 fps gives 120, and 9950 ms gives
        // 119.
        video.setFrames((long) (length * rate / 1000));
        AudioFile audio = cut.getAudioFile();
        // A video with no sound has no audio file to redirect.
        if (audio != null) {
            audio.setPath(MediaUtil.getAudioTempPath(activity));
            audio.setDuration(length);
        }
        // Installed before the switch, because the steps shown here read the media file from the
        // activity when their views are built.
        activity.setMediaFile(cut);
        activity.showEditFragment();
    }
}
