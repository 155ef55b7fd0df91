/*
 * Drives the app's video maker end to end under Robolectric. The flow runs from the publish
 * screen's video button through the chooser, then recording or cutting, per-frame editing and
 * cover choice, and back to the publish screen and a posted video. Each screen is opened by taking
 * the intent the previous activity started and building that activity from it. Steps are found by
 * fragment tag, and their private views and objects are reached by reflection. Recording is
 * simulated by holding the record button while handing preview frames to the faked camera and
 * advancing the main looper. openVideoChooser and cutStep store the static chooserIntent and
 * makerIntent, so they must run before the results that need those intents are returned.
 * Imported-video tests first call importableVideo, which registers a gallery file whose bytes are
 * raw numbered frames.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.lib.media.chooser.MediaChooserActivity;
import com.ss.android.essay.media.CoverFragment;
import com.ss.android.essay.media.CutFragment;
import com.ss.android.essay.media.EditFragment;
import com.ss.android.essay.media.MediaMakerActivity;
import com.ss.android.essay.media.MediaRecorderFragment;
import com.ss.android.essay.media.PreviewFragment;
import com.ss.android.essay.media.VideoEditFragment;
import com.ss.android.essay.media.play.NXPlayer;
import com.ss.android.essay.media.stickers.TextBubbleSticker;
import com.ss.android.essay.media.stickers.TextEditorActivity;
import com.ss.android.essay.media.widget.BGMListView;
import com.ss.android.essay.media.widget.GraceListView;
import com.ss.android.essay.media.widget.StickersFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** [job-video]: the video maker, from the publish screen's video button. */
public class VideoJobsTest extends AppTestBase {

    /** The device's cameras: one at the back with a torch, one at the front. */
    @Before
    public void cameras() {
        // Clearing first means each test sees exactly the two cameras registered below: id 0 at
        // the back and id 1 at the front, which is the id torchSwitchCameraAndDiscard expects
        // after switching.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Both ids get a 480p profile, so whichever camera the recorder opens finds one.
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
        // 2 GB free on the device's storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    /** Signed in, the publish screen's video button: the engine download confirmed, then the chooser. */
    static MediaChooserActivity openVideoChooser(UgcPublishEssayActivity page) {
        // The button first shows a confirm dialog, and the chooser intent is only started once its
        // ok button is clicked.
        page.findViewById(R.id.take_video).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        // Kept in a static field so later helpers and tests can hand the chooser's result back to
        // the page with the intent it was started from.
        chooserIntent = PublishJobsTest.startedIntent(page, MediaChooserActivity.class);
        return Robolectric.buildActivity(MediaChooserActivity.class, chooserIntent).setup().get();
    }

    /** The chooser's record cell: the video maker in record mode, its camera open. */
    static MediaMakerActivity openRecorder(MediaChooserActivity chooser) {
        // Cell 0 is the record cell, while cutStep and the preview test tap cell 1 for the gallery
        // video.
        PublishJobsTest.tapCell(chooser, 0);
        Intent started = PublishJobsTest.startedIntent(chooser, MediaMakerActivity.class);
        MediaMakerActivity maker = Robolectric.buildActivity(MediaMakerActivity.class, started).setup().get();
        cameraOpens(maker);
        return maker;
    }

    /** The system makes the record step's preview surface, on which the camera opens. */
    static void cameraOpens(MediaMakerActivity maker) {
        // The recorder's views exist only once its fragment is attached, and idling the main
        // looper runs work it posted before the surface is looked up.
        runUntil("the record step", 5000, () -> showing(maker, MediaRecorderFragment.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SurfaceView surface = maker.findViewById(com.ss.android.essay.media.R.id.video_recorder_camera_preview_view);
        // Robolectric makes no real surface, so each callback on the fake holder is told that one
        // was created. The recorder opens its camera from that point.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        View record = recordButton(maker);
        // The record button turning enabled is the sign that the camera is open, and the wait
        // allows up to 10 s.
        runUntil("the camera to open", 10000, record::isEnabled);
    }

    static View recordButton(MediaMakerActivity maker) {
        return maker.findViewById(com.ss.android.essay.media.R.id.video_recorder_controller_btn);
    }

    /** Holds the record button for ms while the camera sends frames. */
    static void holdRecord(MediaMakerActivity maker, long ms) {
        // Helpers that take a step class or a view name resolve everything at run time, so a
        // missing view shows up as a null or an AssertionError rather than a compile error.
        View record = recordButton(maker);
        long now = SystemClock.uptimeMillis();
        // A down event at (5, 5) lands inside the button and presses it. The loop then runs only
        // while it stays pressed, so when the app ends the take itself, frames stop early.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Camera camera = camera(maker);
        // One preview frame in the YUV 4:2:0 layout takes width × height × 3 / 2 bytes, so a 160
        // by 120 preview would need 28800 bytes.
        byte[] frame = new byte[camera.getParameters().getPreviewSize().width
                * camera.getParameters().getPreviewSize().height * 3 / 2];
        // The wall clock is used because the loop also sleeps for real time, so worker threads
        // that write the take get real time while the looper gets the same 80 ms of virtual time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && record.isPressed()) {
            shadowOf(camera).invokePreviewCallback(frame);
            // a frame every 80 ms, the main looper running between
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(80));
            try {
                // Without the real sleep the loop would spin through its duration on the looper
                // alone, and background writing would fall behind the frames.
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The up event shares the down event's time, so both form one gesture. It is sent even if
        // the app already released the button.
        record.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The camera the recorder opened (the device hands frames to it). */
    static Camera camera(MediaMakerActivity maker) {
        // Walks the recorder's private chain by field and method name: fragment, then recorder,
        // videoRecorder, its camera manager and finally camera. Renaming any of them in the app
        // turns into an AssertionError here.
        try {
            Object fragment = maker.getSupportFragmentManager().findFragmentByTag(MediaRecorderFragment.class.getName());
            Object controller = field(fragment, MediaRecorderFragment.class, "recorder");
            // controller.getClass() is the runtime class, so videoRecorder must be declared on
            // that exact class for getDeclaredField to find it.
            Object video = field(controller, controller.getClass(), "videoRecorder");
            Object cameras = video.getClass().getMethod("getCameraManager").invoke(video);
            return (Camera) field(cameras, cameras.getClass(), "camera");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField finds only fields declared on c itself, not inherited ones, so c must be
     * the declaring class. setAccessible lets private fields be read.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Ids are looked up by name in the maker's package at run time. getIdentifier returns 0 for an
     * unknown name, so a misspelt name leaves the caller with no view.
     */
    static View makerView(MediaMakerActivity maker, String name) {
        return maker.findViewById(maker.getResources().getIdentifier(name, "id", maker.getPackageName()));
    }

    /**
     * Each step is a fragment tagged with its class name. A step counts as showing while the
     * fragment manager holds that tag, whatever its visibility.
     */
    static boolean showing(MediaMakerActivity maker, Class<?> step) {
        return maker.getSupportFragmentManager().findFragmentByTag(step.getName()) != null;
    }

    /**
     * The texts shown under the view, each checked to read on the step's background (a contrast
     * of at least 4.5 to 1 between their colours).
     */
    static List<String> textsReadingOn(View view, View step) {
        // The step's background must be a ColorDrawable; any other drawable fails the cast.
        double background = android.graphics.Color.luminance(((ColorDrawable) step.getBackground()).getColor());
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews are checked. Hidden or empty ones are neither asserted
        // nor returned.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            double text = android.graphics.Color.luminance(((TextView) view).getCurrentTextColor());
            // The ratio puts the lighter colour on top. White on black gives (1 + 0.05) / (0 +
            // 0.05) = 21, and a text of luminance 0.2 on black gives 0.25 / 0.05 = 5, which
            // passes.
            double contrast = (Math.max(text, background) + 0.05) / (Math.min(text, background) + 0.05);
            assertTrue(((TextView) view).getText() + " reads at " + contrast, contrast >= 4.5);
            texts.add(((TextView) view).getText().toString());
        }
        // The views are visited depth first, so the list follows tree order. A TextView is not a
        // ViewGroup, so the loop stops at once for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(textsReadingOn(((ViewGroup) view).getChildAt(i), step));
        }
        return texts;
    }

    @Test
    public void recordTakesUpToTheLimitThenEdit() {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        View next = makerView(maker, "video_recorder_next_btn");
        // a short take is not past the marker: "next" refuses
        holdRecord(maker, 1500);
        // After a 1500 ms take the click is refused with a toast, and no edit step is added.
        next.performClick();
        assertEquals(maker.getString(com.ss.android.essay.media.R.string.media_record_to_short),
                ShadowToast.getTextOfLatestToast());
        assertFalse(showing(maker, EditFragment.class));
        // a second take runs on to the limit, which ends the recording and opens the edit step
        holdRecord(maker, 15000);
        // No next click is made here. After the long hold the edit step has to appear by itself,
        // since holdRecord returns once the app releases the button or 15 s pass.
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        // The take that reached the edit step holds at least 10 s, and some video frames were
        // written.
        assertTrue(maker.getMediaFile().getDuration() >= 10000);
        assertTrue(maker.getMediaFile().getVideoFile().getFrames() > 0);
    }

    @Test
    public void torchSwitchCameraAndDiscard() {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        View torch = makerView(maker, "video_recorder_flash_btn");
        // One click selects the button and puts the back camera's flash mode into torch.
        torch.performClick();
        assertTrue(torch.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(maker).getParameters().getFlashMode());
        // the front camera has no torch: switching turns it off and disables the button
        makerView(maker, "video_recorder_front_btn").performClick();
        // Id 1 is the front camera registered in cameras().
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(torch.isEnabled());
        assertFalse(torch.isSelected());
        // a take, then discard it
        holdRecord(maker, 1500);
        // A positive audio duration shows the take was written before it is discarded.
        assertTrue(maker.getMediaFile().getAudioFile().getDuration() > 0);
        makerView(maker, "video_recorder_delete_btn").performClick();
        runUntil("the discard dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(maker.getString(com.ss.android.essay.media.R.string.video_discard_current_record_video),
                ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the neutral button is the one that confirms the discard.
        discard.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        com.ss.android.essay.media.widget.ProgressView progress =
                (com.ss.android.essay.media.widget.ProgressView) makerView(maker, "video_recorder_progress");
        // The progress bar's width reaching 0 is taken as the sign that the discard finished.
        runUntil("the take to be discarded", 5000, () -> progress.progressWidth == 0);
        assertEquals(0, maker.getMediaFile().getAudioFile().getDuration());
        assertEquals(0, maker.getMediaFile().getVideoFile().getFrames());
        // Checking the length covers both a deleted file and an emptied one.
        assertFalse(new java.io.File(maker.getMediaFile().getVideoFile().getPath()).length() > 0);
    }

    /** A take past the marker, then "next": the edit step. */
    static EditFragment recordThenEdit(MediaMakerActivity maker) {
        // 4800 ms passes the minimum that refuses the 1500 ms take in
        // recordTakesUpToTheLimitThenEdit, without reaching the limit that opens the edit step by
        // itself.
        holdRecord(maker, 4800);
        makerView(maker, "video_recorder_next_btn").performClick();
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        return (EditFragment) maker.getSupportFragmentManager().findFragmentByTag(EditFragment.class.getName());
    }

    /**
     * The edit step's player is a private field, read by name.
     */
    static NXPlayer player(EditFragment edit) {
        try {
            return (NXPlayer) field(edit, EditFragment.class, "player");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void editPicksABundledTrackTurnsOffTheOriginalSoundAndSetsTheVolume() {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        EditFragment edit = recordThenEdit(maker);
        BGMListView tracks = (BGMListView) PublishJobsTest.findFirst(edit.getView(), BGMListView.class);
        // Row 0 holds the original-sound switch, and row 1 is the first bundled track. The wait
        // lasts until the list has bound that row.
        runUntil("the tracks", 5000, () -> tracks.findViewHolderForAdapterPosition(1) != null);
        View funny = tracks.findViewHolderForAdapterPosition(1).itemView;
        // The labels and track titles read on the step's black screen.
        assertTrue(textsReadingOn(tracks, edit.getView()).containsAll(java.util.Arrays.asList("本地音乐", "配乐",
                maker.getString(com.ss.android.essay.media.R.string.bgm_comical))));
        assertEquals(maker.getString(com.ss.android.essay.media.R.string.bgm_comical),
                ((TextView) funny.findViewById(com.ss.android.essay.media.R.id.bgm_title)).getText().toString());
        // Picking the track makes its file the media's dub file, and the next asserts check that
        // it was written out with content.
        funny.performClick();
        String music = maker.getMediaFile().getDubFile().getPath();
        assertTrue(music.endsWith("funny.mp3"));
        assertTrue(new java.io.File(music).length() > 0);
        // the original sound off
        View original = tracks.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.ss.android.essay.media.R.id.original_swither);
        // The switch sits in row 0's view, so that row must be bound as well.
        original.performClick();
        String off = maker.getString(com.ss.android.essay.media.R.string.original_sound_off);
        runUntil("the original sound shown off", 5000, () -> PublishJobsTest.findText(tracks, off) != null);
        // Turning the original sound off silences the player's original stream, not just the
        // label.
        assertEquals(0f, player(edit).getVolume(NXPlayer.ORI_STREAM_IDX), 0.001f);
        // the music at 40 %
        SeekBar volume = (SeekBar) PublishJobsTest.findFirst(edit.getView(), SeekBar.class);
        // Progress 40 has to come out as a volume of 0.4 on both the media file and the player's
        // dub stream, so the bar's scale is taken to be out of 100.
        volume.setProgress(40);
        assertEquals(0.4f, maker.getMediaFile().getDubFile().getVolume(), 0.001f);
        assertEquals(0.4f, player(edit).getVolume(NXPlayer.DUB_STREAM_IDX), 0.001f);
    }

    /** A 20 s video in the gallery that the device's decoder reads (160x120 at 12 fps, with sound). */
    static String importableVideo() throws Exception {
        PublishJobsTest.galleryVideos(20000);
        // The first registered gallery entry's path is the file overwritten below.
        String path = (String) PublishJobsTest.Gallery.videos.get(0)[0];
        // the engine stand-in decodes nothing: it reads the file as raw 4:2:0 frames
        byte[] frames = new byte[240 * 160 * 120 * 3 / 2];
        for (int i = 0; i < frames.length; i++) {
            // Every byte of a frame holds that frame's index i / 28800, so all of frame 24's bytes
            // are 24. The cast keeps only the low 8 bits.
            frames[i] = (byte) (i / (160 * 120 * 3 / 2));
        }
        java.nio.file.Files.write(new java.io.File(path).toPath(), frames);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 160, 120);
        // KEY_DURATION is in microseconds, so 20000000 is 20 s.
        video.setLong(MediaFormat.KEY_DURATION, 20000000L);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 12);
        // Both tracks are registered under the file's path, so an extractor opened on that path
        // reports one video and one audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[16]);
        // The audio track is 22050 Hz with 2 channels, lasting the same 20 s.
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 22050, 2);
        audio.setLong(MediaFormat.KEY_DURATION, 20000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, new byte[16]);
        return path;
    }

    /** The gallery video chosen "to upload after editing": the video maker opens on the cut step. */
    static MediaMakerActivity cutStep(UgcPublishEssayActivity page) {
        // Opening the chooser also sets chooserIntent, which returnResult needs below.
        MediaChooserActivity chooser = openVideoChooser(page);
        PublishJobsTest.tapCell(chooser, 1);
        // Among the choices the dialog offers for the picked video, "upload after editing" is what
        // routes the video through the maker.
        ShadowDialog.getLatestDialog().findViewById(com.ss.android.essaybase.lib.R.id.video_uplaod_after_edit).performClick();
        // The chooser's result goes back to the page, and the page then starts the maker. That
        // started intent is kept in makerIntent for the later results.
        PublishJobsTest.returnResult(page, chooserIntent, chooser);
        makerIntent = PublishJobsTest.startedIntent(page, MediaMakerActivity.class);
        MediaMakerActivity maker = Robolectric.buildActivity(MediaMakerActivity.class, makerIntent).setup().get();
        // An imported video opens on the cut step, not on the recorder.
        runUntil("the cut step", 5000, () -> showing(maker, CutFragment.class));
        return maker;
    }

    /** From the cut step, next, then the edit step's per-frame editor. */
    static MediaMakerActivity frameEditor(UgcPublishEssayActivity page) {
        MediaMakerActivity maker = cutStep(page);
        // The cut step's next button lives in a private field, because the bar is built without
        // ids.
        press(maker, CutFragment.class, "nextButton");
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        // The seniorButton field of the edit step opens the per-frame editor.
        press(maker, EditFragment.class, "seniorButton");
        runUntil("the frame editor", 5000, () -> showing(maker, VideoEditFragment.class));
        return maker;
    }

    /**
     * Static, so the value outlives the test that set it. Each test overwrites it when it opens
     * the chooser.
     */
    static Intent chooserIntent;
    static Intent makerIntent;

    /** Presses a button of the step on screen (the steps build their bars in code, without ids). */
    static void press(MediaMakerActivity maker, Class<?> step, String button) {
        try {
            // If the step is not showing, fragment is null and the field read throws, which
            // becomes an AssertionError.
            Object fragment = maker.getSupportFragmentManager().findFragmentByTag(step.getName());
            ((View) field(fragment, step, button)).performClick();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cutAnImportedVideoToTenSeconds() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = cutStep(page);
        // The 20 s clip's cut range starts at its first 10 s.
        assertTrue(PublishJobsTest.findText(maker.getWindow().getDecorView(), "0.0s - 10.0s") != null);
        press(maker, CutFragment.class, "nextButton");
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        // After next, the media is exactly 10000 ms long.
        assertEquals(10000, maker.getMediaFile().getDuration());
        // 10 s at the clip's 12 fps gives 120 frames.
        assertEquals(120, maker.getMediaFile().getVideoFile().getFrames());
    }

    @Test
    public void coverFrameIsReturnedToThePublishScreen() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        // The editor's list starts at 20 items of 6 frames each, half a second at 12 fps.
        MediaMakerActivity maker = frameEditor(page);
        // the clip's first second deleted: its first two half-second frames
        GraceListView frames = (GraceListView) makerView(maker, "video_edit_frames_view");
        // Two passes delete the first two items, expecting 19 and then 18 items left.
        for (int left = 19; left >= 18; left--) {
            // The wait is repeated each pass because a deletion lays the list out again.
            runUntil("the frames", 5000, () -> frames.getChildCount() > 0);
            deleteShownFrame(maker);
            runUntil("the delete dialog", 5000, () -> ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // The copy gives the lambda an effectively final value.
            int count = left;
            runUntil("the frame to go", 5000, () -> frames.getAdapter().getItemCount() == count);
        }
        makerView(maker, "video_edit_complete_btn").performClick();
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        press(maker, EditFragment.class, "nextButton");
        runUntil("the cover step", 5000, () -> showing(maker, CoverFragment.class));
        CoverFragment cover = (CoverFragment) maker.getSupportFragmentManager()
                .findFragmentByTag(CoverFragment.class.getName());
        GraceListView strip = (GraceListView) PublishJobsTest.findFirst(cover.getView(), GraceListView.class);
        // Position 2 of the cover strip is picked once it has been bound.
        runUntil("the frame strip", 5000, () -> strip.findViewHolderForAdapterPosition(2) != null);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        press(maker, CoverFragment.class, "doneButton");
        PublishJobsTest.returnResult(page, makerIntent, maker);
        // the third mark of the strip, the clip's frame 24, 1 s into the made video
        assertEquals(1000, shadowOf(maker).getResultIntent().getIntExtra("video_cover_time", -1));
        String coverPath = makerIntent.getStringExtra("video_cover_path");
        // The cover file must decode as an image.
        assertTrue(android.graphics.BitmapFactory.decodeFile(coverPath) != null);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // the chosen cover is the video's thumbnail there
        runUntil("the video on the publish screen", 5000, () -> thumbs.getAdapter().getCount() > 0
                && String.valueOf(thumbs.getAdapter().getItem(0)).contains(coverPath));
        // and the post's cover
        PublishJobsTest.publish(page, "封面");
        // Uploading and posting may take up to 30 s, and the page finishing marks the end.
        runUntil("the video to be uploaded and posted", 30000, page::isFinishing);
        java.awt.image.BufferedImage posted = javax.imageio.ImageIO.read(new java.net.URL(PublishJobsTest.newestPost()
                .path("large_cover").path("url_list").path(0).path("url").asText()));
        // Frame 24's bytes are all 24, so the posted cover's top-left pixel carries 24 in its
        // first band.
        assertEquals(24, posted.getRaster().getSample(0, 0, 0));
    }

    @Test
    public void previewPlaysTheChosenVideoFromThePublishScreen() throws Exception {
        String path = importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaChooserActivity chooser = openVideoChooser(page);
        PublishJobsTest.tapCell(chooser, 1);
        // "Upload fast" returns the video to the publish screen directly, without the maker's
        // steps.
        ShadowDialog.getLatestDialog().findViewById(com.ss.android.essaybase.lib.R.id.video_uplaod_fast).performClick();
        PublishJobsTest.returnResult(page, chooserIntent, chooser);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        runUntil("the video on the publish screen", 5000, () -> thumbs.getAdapter().getCount() > 0);
        // getView builds a fresh item view for position 0, and clicking it opens that video's
        // preview.
        thumbs.getAdapter().getView(0, null, thumbs).performClick();
        MediaMakerActivity maker = follow(page, MediaMakerActivity.class, 5000);
        runUntil("the preview", 5000, () -> showing(maker, PreviewFragment.class));
        View play = makerView(maker, "video_own_play_button");
        VideoView video = (VideoView) makerView(maker, "video_own_video_view");
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(path, shadowOf(video).getVideoPath());
        // Clicking play hides the button and starts the VideoView on the chosen file's path.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // the player reaches the end: back to the cover and the play button
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, video.getVisibility());
    }

    static void pickSticker(MediaMakerActivity maker, String button) {
        // The button opens the sticker panel, and the panel is closed again after the first entry
        // is picked.
        makerView(maker, button).performClick();
        GraceListView list = (GraceListView) makerView(maker, "video_edit_sticker_list");
        runUntil("the sticker list", 5000, () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        makerView(maker, "video_edit_sticker_close").performClick();
    }

    static StickersFrameLayout stickers(MediaMakerActivity maker) {
        return (StickersFrameLayout) makerView(maker, "video_edit_stickers_framelayout");
    }

    @Test
    public void stickersOnAFrameThenClearedAndKeptOnComplete() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = frameEditor(page);
        // its tools and the frames' numbers read on its black screen
        View editor = maker.getSupportFragmentManager().findFragmentByTag(VideoEditFragment.class.getName()).getView();
        GraceListView frames = (GraceListView) makerView(maker, "video_edit_frames_view");
        runUntil("the frames", 5000, () -> frames.getChildCount() > 0);
        // "1" is the first frame's number label, which appears once the list has children.
        assertTrue(textsReadingOn(editor, editor).containsAll(java.util.Arrays.asList("文字", "贴纸", "清除", "1")));
        // a text sticker and a picture sticker on the first frame
        pickSticker(maker, "video_edit_text_sticker");
        pickSticker(maker, "video_edit_image_sticker");
        // Two picks are expected to put at least two children on the frame's sticker layout.
        runUntil("two stickers on the frame", 5000, () -> stickers(maker).getChildCount() >= 2);
        assertTrue(stickers(maker).hasStickers());
        // "clear the current frame"
        makerView(maker, "video_edit_clear").performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the clear menu clears the current frame.
        shadowOf(menu).clickOnItem(0);
        assertFalse(stickers(maker).hasStickers());
        // a text sticker again, kept when the frame edit completes
        pickSticker(maker, "video_edit_text_sticker");
        makerView(maker, "video_edit_complete_btn").performClick();
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        // The edit info keeps one entry per frame, and only the first, which got the text sticker,
        // has stickers.
        assertTrue(maker.getMediaFile().getEditFile().getEditInfo()[0].hasStickers());
        assertFalse(maker.getMediaFile().getEditFile().getEditInfo()[1].hasStickers());
    }

    @Test
    public void recordingIsRefusedWhenTheDiskHoldsUnderFourSeconds() {
        // 400 KB free: not even a second of frames and sound
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        // With 100 free blocks registered just before, the recorder meets a disk too small to
        // record on.
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        // The one-second hold is refused with the disk toast, and the audio file is left empty or
        // absent.
        holdRecord(maker, 1000);
        assertEquals(maker.getString(com.ss.android.essay.media.R.string.meida_record_disk_to_min),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, maker.getMediaFile().getAudioFile().getDuration());
        assertFalse(new java.io.File(maker.getMediaFile().getAudioFile().getPath()).length() > 0);
    }

    /** Taps the delete mark of the frame shown, selecting the first frame in view when none is. */
    static void deleteShownFrame(MediaMakerActivity maker) {
        GraceListView list = (GraceListView) makerView(maker, "video_edit_frames_view");
        int mark = com.ss.android.essay.media.R.id.media_frame_delete_btn;
        View delete = null;
        // The loop stops at the first visible delete mark among the bound rows.
        for (int i = 0; i < list.getChildCount() && delete == null; i++) {
            View d = list.getChildAt(i).findViewById(mark);
            if (d != null && d.getVisibility() == View.VISIBLE) {
                delete = d;
            }
        }
        if (delete == null) {
            // When no mark shows, clicking the first row in view selects it, and its delete mark
            // is used.
            list.getChildAt(0).performClick();
            delete = list.getChildAt(0).findViewById(mark);
        }
        // The click only opens a confirm dialog (or, at the minimum, a toast). Callers confirm the
        // dialog themselves.
        delete.performClick();
    }

    @Test
    public void framesAreDeletedAfterConfirmingDownToFourteen() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = frameEditor(page);
        GraceListView list = (GraceListView) makerView(maker, "video_edit_frames_view");
        runUntil("the frames", 5000, () -> list.getChildCount() > 0);
        // The 10 s cut gives 20 half-second items.
        assertEquals(20, list.getAdapter().getItemCount());
        while (list.getAdapter().getItemCount() > 14) {
            // Captured before the delete so the lambda can wait for exactly one fewer.
            int before = list.getAdapter().getItemCount();
            deleteShownFrame(maker);
            runUntil("the delete dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Each confirmed deletion removes exactly one item.
            runUntil("the frame to go", 5000, () -> list.getAdapter().getItemCount() == before - 1);
        }
        // at fourteen the clip is too short to lose more
        deleteShownFrame(maker);
        assertEquals(maker.getString(com.ss.android.essay.media.R.string.media_record_to_short_to_delete_frame),
                ShadowToast.getTextOfLatestToast());
        assertEquals(14, list.getAdapter().getItemCount());
    }

    /** Taps the copy mark at the sticker's top right corner, where the screen drew it. */
    static AlertDialog tapCopyMark(MediaMakerActivity maker) throws Exception {
        // rightTopRect is the copy corner of the newest sticker, and the tap is expected to open a
        // menu dialog.
        tapMark(maker, "rightTopRect");
        runUntil("the copy menu", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a corner mark of the newest sticker, where the screen drew it. */
    static void tapMark(MediaMakerActivity maker, String corner) throws Exception {
        StickersFrameLayout layout = stickers(maker);
        // The newest sticker is the last child of the layout.
        View sticker = layout.getChildAt(layout.getChildCount() - 1);
        // Drawing the sticker once into a bitmap gives its corner rectangles the positions the
        // screen would use. Math.max(1, …) avoids the zero-size bitmap that createBitmap rejects.
        sticker.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, sticker.getWidth()), Math.max(1, sticker.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        // The corner rectangles are private fields of the sticker base class, read by name.
        android.graphics.RectF mark = (android.graphics.RectF) field(sticker,
                com.ss.android.essay.media.stickers.AbsSticker.class, corner);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the mark's centre, 50 ms apart, make a tap.
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mark.centerX(), mark.centerY(), 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, mark.centerX(), mark.centerY(), 0));
    }

    @Test
    public void stickerIsCopiedToTheNextFrameThenToAll() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = frameEditor(page);
        pickSticker(maker, "video_edit_text_sticker");
        Object editor = maker.getSupportFragmentManager().findFragmentByTag(VideoEditFragment.class.getName());
        com.ss.android.essay.media.StickerFrame[] frames =
                (com.ss.android.essay.media.StickerFrame[]) field(editor, VideoEditFragment.class, "frames");
        // Menu item 0 copies the sticker to the next frame only, so frame 2 stays empty.
        shadowOf(tapCopyMark(maker)).clickOnItem(0);
        runUntil("the copy on the next frame", 5000, () -> frames[1].hasStickers());
        assertFalse(frames[2].hasStickers());
        // Menu item 1 copies it to every frame, and the wait ends when the last frame has it.
        shadowOf(tapCopyMark(maker)).clickOnItem(1);
        runUntil("the copy on every frame", 5000, () -> frames[frames.length - 1].hasStickers());
        makerView(maker, "video_edit_complete_btn").performClick();
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        // Completing the edit carries the stickers of all frames into the media's edit info.
        for (com.ss.android.essay.media.StickerFrame f : maker.getMediaFile().getEditFile().getEditInfo()) {
            assertTrue(f.hasStickers());
        }
    }

    @Test
    public void textStickerTakesTheTextTypedInTheEditor() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = frameEditor(page);
        pickSticker(maker, "video_edit_text_sticker");
        TextBubbleSticker bubble = (TextBubbleSticker) stickers(maker).getChildAt(stickers(maker).getChildCount() - 1);
        // the edit mark at the bottom left opens the text editor
        tapMark(maker, "leftBottomRect");
        Intent textIntent = PublishJobsTest.startedIntent(maker, TextEditorActivity.class);
        TextEditorActivity textEditor = Robolectric.buildActivity(TextEditorActivity.class, textIntent).setup().get();
        ((android.widget.EditText) PublishJobsTest.findFirst(textEditor.getWindow().getDecorView(),
                android.widget.EditText.class)).setText("喵喵");
        // The text is typed into the editor's first EditText and confirmed with its ok label.
        PublishJobsTest.clickText(textEditor, textEditor.getString(R.string.label_ok));
        // The editor's result goes back to the maker through the intent that started it, and the
        // bubble then shows the typed text.
        PublishJobsTest.returnResult(maker, textIntent, textEditor);
        assertEquals("喵喵", bubble.getText());
    }

    @Test
    public void backAfterATakeAsksThenLeavesWithNothing() {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        holdRecord(maker, 1000);
        // With a take recorded, back asks first: a dialog shows and the maker keeps running.
        maker.onBackPressed();
        runUntil("the discard dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(maker.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runUntil("the maker to close", 5000, maker::isFinishing);
        // Leaving through the dialog reports RESULT_CANCELED, and the take's audio file no longer
        // exists.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(maker).getResultCode());
        assertFalse(new java.io.File(maker.getMediaFile().getAudioFile().getPath()).exists());
    }

    @Test
    public void aDiskForSixSecondsEndsTheTakeAtSixSeconds() {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = openRecorder(openVideoChooser(page));
        recordThenEdit(maker);
        // meanwhile the disk fills up to about six and a half seconds of frames and sound
        com.ss.android.essay.media.io.VideoFile v = maker.getMediaFile().getVideoFile();
        com.ss.android.essay.media.io.AudioFile a = maker.getMediaFile().getAudioFile();
        // Adds one frame's YUV 4:2:0 bytes to one second of PCM bytes (bytes per sample × channels
        // × rate), read from the files of the first take.
        long perSecond = v.getWidth() * v.getHeight() * 3 / 2 + a.getBitsPerSampling() / 8 * a.getChannel() * a.getSamplingHz();
        // The sum is scaled by 13 / 2 and split into 4096-byte blocks: a sum of 100000 gives
        // 1300000, then 650000, then 158 blocks.
        int blocks = (int) (perSecond * 13 / 2 / 4096);
        // The total is twice the free count, and only blocks blocks are free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
        // back to recording, which starts over
        maker.onBackPressed();
        cameraOpens(maker);
        holdRecord(maker, 12000);
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        int duration = maker.getMediaFile().getDuration();
        // The 12 s hold has to end between 6 and 7.5 s, well before the 12 s the test would hold.
        assertTrue("took " + duration, duration > 6000 && duration < 7500);
    }

    @Test
    public void recordedVideoReachesThePublishScreenAndIsPosted() throws Exception {
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaChooserActivity chooser = openVideoChooser(page);
        MediaMakerActivity maker = openRecorder(chooser);
        recordThenEdit(maker);
        press(maker, EditFragment.class, "nextButton");
        runUntil("the cover step", 5000, () -> showing(maker, CoverFragment.class));
        press(maker, CoverFragment.class, "doneButton");
        // the maker wrote the video where the chooser asked, and the chooser hands it on
        PublishJobsTest.returnResult(chooser, maker.getIntent(), maker);
        String video = maker.getIntent().getStringExtra("video_pub_path");
        java.io.File file = new java.io.File(video);
        assertTrue(file.length() > 0);
        // The chooser then hands the video on to the page with the stored chooserIntent.
        PublishJobsTest.returnResult(page, chooserIntent, chooser);
        GridView thumbs = page.findViewById(R.id.publish_thumb_grid);
        // Exactly one thumbnail, the recorded video, is expected.
        runUntil("the video on the publish screen", 5000, () -> thumbs.getAdapter().getCount() == 1);
        // its preview plays it, as an imported video's does
        thumbs.getAdapter().getView(0, null, thumbs).performClick();
        MediaMakerActivity preview = follow(page, MediaMakerActivity.class, 5000);
        runUntil("the preview", 5000, () -> showing(preview, PreviewFragment.class));
        makerView(preview, "video_own_play_button").performClick();
        VideoView player = (VideoView) makerView(preview, "video_own_video_view");
        // The preview plays the very file the maker wrote.
        assertEquals(video, shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        PublishJobsTest.publish(page, "刚拍的");
        runUntil("the video to be uploaded and posted", 30000, page::isFinishing);
        com.fasterxml.jackson.databind.JsonNode post = PublishJobsTest.newestPost();
        assertEquals("刚拍的", post.path("content").asText());
        assertTrue(post.path("is_video").asBoolean());
        byte[] uploaded = PublishJobsTest.get(post.path("360p_video").path("url_list").path(0).path("url").asText(), true);
        // The bytes served from the post's 360p address match the made file byte for byte.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(file.toPath()), uploaded));
        // the made video and the post last as long as the take, to the second
        android.media.MediaExtractor made = new android.media.MediaExtractor();
        made.setDataSource(video);
        // Milliseconds are rounded to whole seconds: 6400 ms gives 6.
        long take = Math.round(maker.getMediaFile().getDuration() / 1000.0);
        // KEY_DURATION is in microseconds, so it is divided by 1e6 before rounding.
        assertEquals(take, Math.round(made.getTrackFormat(0).getLong(MediaFormat.KEY_DURATION) / 1e6));
        assertEquals(take, post.path("duration").asLong());
    }

    @Test
    public void framesDeletedInTheEditAreLeftOutOfThePublishedVideo() throws Exception {
        importableVideo();
        UgcPublishEssayActivity page = PublishJobsTest.openPublish();
        MediaMakerActivity maker = frameEditor(page);
        GraceListView list = (GraceListView) makerView(maker, "video_edit_frames_view");
        runUntil("the frames", 5000, () -> list.getChildCount() > 0);
        // One item, half a second or 6 frames, is deleted.
        deleteShownFrame(maker);
        runUntil("the delete dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // 20 items drop to 19 once the deletion is confirmed.
        runUntil("the frame to go", 5000, () -> list.getAdapter().getItemCount() == 19);
        makerView(maker, "video_edit_complete_btn").performClick();
        runUntil("the edit step", 5000, () -> showing(maker, EditFragment.class));
        press(maker, EditFragment.class, "nextButton");
        runUntil("the cover step", 5000, () -> showing(maker, CoverFragment.class));
        press(maker, CoverFragment.class, "doneButton");
        PublishJobsTest.returnResult(page, makerIntent, maker);
        // the clip's 120 frames less the deleted half second of 6, in the MP4's mdat after its ftyp;
        // each raw frame holds its number
        java.nio.ByteBuffer pub = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(
                new java.io.File(makerIntent.getStringExtra("video_pub_path")).toPath()));
        // MP4 boxes start with a 4-byte big-endian size, ByteBuffer's default order, so the
        // leading box's size is the offset where the next box, mdat, begins.
        int mdat = pub.getInt(0);
        // One raw frame: 160 × 120 × 3 / 2 = 28800 bytes.
        int size = 160 * 120 * 3 / 2;
        // mdat's size less its 8-byte header must hold exactly 114 = 120 − 6 frames.
        assertEquals(114 * size, pub.getInt(mdat) - 8);
        java.util.List<Integer> kept = new java.util.ArrayList<>();
        // The first byte of each stored frame is that frame's clip number.
        for (int i = mdat + 8; i < mdat + 8 + 114 * size; i += size) {
            kept.add((int) pub.get(i));
        }
        // The states come in triples of state, first frame and last frame, read with a stride of
        // 3.
        int[] states = maker.getMediaFile().getEditFile().getFramesState();
        for (int i = 0; i < states.length; i += 3) {
            for (int f = states[i + 1]; f <= states[i + 2]; f++) {
                // Each frame in a range is kept exactly when its range is not marked deleted.
                assertEquals(states[i] != com.ss.android.essay.media.io.EditFile.FRAME_IS_DELETED, kept.contains(f));
            }
        }
    }

    @Test
    public void aLockedFrameHandedToTheEditFileCountsItsWholeRangeAsDeleted() {
        com.ss.android.essay.media.StickerFrame cut = new com.ss.android.essay.media.StickerFrame(0, 0, 4, 5);
        cut.setLocked(true);
        // An edit file built with no files, for setFrames and its counts alone.
        com.ss.android.essay.media.io.EditFile edit = new com.ss.android.essay.media.io.EditFile(null, null);
        edit.setFrames(new com.ss.android.essay.media.StickerFrame[] {cut, new com.ss.android.essay.media.StickerFrame(1, 5, 9, 5)});
        // The locked frame alone accounts for all 5 deleted frames, and the unlocked second frame
        // adds none.
        assertEquals(5, edit.getVideoDeletedFrames());
        // The first state triple belongs to the locked frame and reads as deleted.
        assertEquals(com.ss.android.essay.media.io.EditFile.FRAME_IS_DELETED, edit.getFramesState()[0]);
    }
}
