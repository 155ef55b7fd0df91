package com.ss.android.essay.media;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ss.android.essay.lib.widgets.DirectionVerticalSeekBar;
import com.ss.android.essay.media.io.AudioFile;
import com.ss.android.essay.media.io.EditFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.play.NXPlayer;
import com.ss.android.essay.media.widget.BGMListView;
import com.ss.android.essay.media.widget.VideoGLView;

/**
 * Edit step after recording or cutting: loops the video with its sound, lets the user pick
 * background music (bundled, online or local), switch the original sound and set the music volume,
 * and leads on to per-frame sticker editing or to the cover step.
 */
public class EditFragment extends Fragment implements ReadyCheck, View.OnClickListener,
        BGMListView.ActionListener, SeekBar.OnSeekBarChangeListener {
    private static final int REQUEST_LOCAL_MUSIC = 1;

    private MediaMakerActivity activity;
    private MediaFile mediaFile;
    private NXPlayer player;
    private VideoGLView glView;
    private BGMListView bgmListView;
    private DirectionVerticalSeekBar volumeBar;
    private View cancelButton;
    private View seniorButton;
    private View nextButton;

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
        topBar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        seniorButton = addButton(topBar, android.R.drawable.ic_menu_edit);
        nextButton = addButton(topBar, android.R.drawable.ic_media_next);
        root.addView(topBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));

        glView = new VideoGLView(activity);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(side, side);
        videoParams.topMargin = topHeight;
        root.addView(glView, videoParams);

        volumeBar = new DirectionVerticalSeekBar(activity);
        volumeBar.setMax(100);
        AudioFile dub = mediaFile.getDubFile();
        volumeBar.setProgress((int) ((dub != null ? dub.getVolume() : 1f) * 100));
        volumeBar.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, side * 2 / 3);
        volumeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        volumeParams.topMargin = topHeight + side / 6;
        root.addView(volumeBar, volumeParams);

        bgmListView = new BGMListView(activity);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bgmListView, listParams);
        bgmListView.setIActionCLickListner(this);
        bgmListView.setVideoDuration(mediaFile.getDuration());
        Object bgmState = activity.getExtra("bgm_state");
        if (bgmState != null) {
            bgmListView.restoreState(bgmState);
        } else {
            bgmListView.setOriginalSoundOn(mediaFile.isOriginal());
        }

        // One player per view: a GLSurfaceView takes its renderer only once.
        player = new NXPlayer(mediaFile);
        player.setView(glView);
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
        glView.onResume();
        startPlayback();
    }

    @Override
    public void onPause() {
        // The player releases its textures on the GL thread, so it stops before the view pauses.
        player.stop();
        player.close();
        glView.onPause();
        activity.putExtra("bgm_state", bgmListView.getSnapshot());
        super.onPause();
    }

    /**
     * Opens the current media file with its music, volumes, deleted frames and stickers, and
     * plays it in a loop.
     */
    private void startPlayback() {
        player.open(mediaFile);
        if (!player.isOpen()) {
            Toast.makeText(activity, R.string.media_maker_open_file_fail_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        AudioFile dub = mediaFile.getDubFile();
        if (dub != null) {
            player.setDubSource(dub);
            player.setVolume(NXPlayer.DUB_STREAM_IDX, dub.getVolume());
        }
        player.setVolume(NXPlayer.ORI_STREAM_IDX, mediaFile.isOriginal() ? originalVolume() : 0f);
        EditFile editFile = mediaFile.getEditFile();
        if (editFile != null) {
            player.setFramesInfo(editFile.getFramesState());
            // Computes the edit end time, which getModifyDuration then reports.
            editFile.getAudioEndPosition();
            player.setEndPosition(mediaFile.getModifyDuration());
        }
        if (mediaFile.getVideoMuxer() != null) {
            player.setVideoMuxer(mediaFile.getVideoMuxer());
        }
        player.setLoop(true);
        player.play();
    }

    private float originalVolume() {
        AudioFile audio = mediaFile.getAudioFile();
        return audio != null ? audio.getVolume() : 1f;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            activity.onBackPressed();
        } else if (v == seniorButton) {
            activity.showSeniorFragment();
        } else if (v == nextButton) {
            activity.showCoverFragment();
        }
    }

    @Override
    public void onLocalMusicRequested() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_LOCAL_MUSIC);
    }

    /**
     * The picked file goes to BGMListView as a media result broadcast, which selects local music
     * and reports it through onBgmSelected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCAL_MUSIC || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        String path = resolvePath(data.getData());
        if (path == null) {
            return;
        }
        Intent result = new Intent("com.ss.android.media.result");
        result.putExtra("path", path);
        result.putExtra("start_point", 0);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
    }

    private String resolvePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA},
                    null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onOriginalSoundToggled(boolean soundOn) {
        mediaFile.setOriginalStatus(soundOn);
        player.setVolume(NXPlayer.ORI_STREAM_IDX, soundOn ? originalVolume() : 0f);
    }

    /**
     * A null path turns the music off.
     */
    @Override
    public void onBgmSelected(String bgmUrl, int startTime, int selectedPos) {
        if (bgmUrl == null) {
            mediaFile.setDubFile(null);
            player.setVolume(NXPlayer.DUB_STREAM_IDX, 0f);
            return;
        }
        AudioFile dub = new AudioFile();
        dub.setPath(bgmUrl);
        dub.setVolume(volumeBar.getProgress() / (float) volumeBar.getMax());
        mediaFile.setDubFile(dub);
        player.setDubSource(dub);
        player.setVolume(NXPlayer.DUB_STREAM_IDX, dub.getVolume());
        player.rePlay();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float volume = progress / (float) seekBar.getMax();
        AudioFile dub = mediaFile.getDubFile();
        if (dub != null) {
            dub.setVolume(volume);
            player.setVolume(NXPlayer.DUB_STREAM_IDX, volume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
