/*
 * Drives a hold-to-record camera screen: pressing the controller button starts or resumes the
 * recorder, and releasing it stops the recorder and saves frame and audio counts into the shared
 * media file. While recording, a self-rescheduling task of kind 101 on the task scheduler computes
 * progress and hands packed parameters to the sync receiver, whose callback redraws the progress
 * bar and finishes the take once the audio reaches the maximum. Opening the camera is task type 3,
 * posted by whichever of onResume and surfaceCreated runs second. Its result comes back as message
 * 3 or 6, which resizes the preview and fades out the mask.
 */
package com.ss.android.essay.media;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.record.RecordController;
import com.ss.android.essay.media.widget.DialogHelper;
import com.ss.android.essay.media.widget.ProgressView;

import java.util.HashMap;

public class MediaRecorderFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, SyncReceiver.TaskCallback, ReadyCheck, TaskThread.TaskCallback,
        RecordController.RecordHost, DialogHelper.OnDialogClickListener {

    /**
     * Set by surfaceCreated; onResume reads it under surfaceLock so that only the later of the two
     * callbacks posts the camera-open task.
     */
    protected boolean surfaceReady = false;

    protected ImageButton controllerButton = null;
    protected ImageButton flashButton = null;
    protected ImageButton frontButton = null;
    protected ImageButton cancelButton = null;
    protected SurfaceView surfaceView = null;
    protected LinearLayout progressContainer = null;
    protected ProgressView progressView = null;
    protected ImageButton deleteButton = null;
    protected Button nextButton;
    protected ImageView maskWhile;
    protected View bottomMask;
    protected View leftMask;
    protected View rightMask;

    /**
     * True from button press to release. The recorder state alone can't say this, because
     * stopRecord may skip stopping the recorder while this flag still drives type 2 rescheduling.
     */
    private boolean recording = false;
    /**
     * Guards surfaceReady and the recorder null check together, so that surface creation and
     * resume can't both miss posting the open task.
     */
    private Object surfaceLock = new Object();

    /**
     * Created in onResume and set to null in onStop, so it exists only between those two
     * callbacks.
     */
    protected RecordController recorder;

    protected MediaMakerActivity activity;
    protected TaskThread taskScheduler;
    protected SyncReceiver syncReceiver;
    protected MediaFile mediaFile;

    /**
     * Cached pixel width of the progress track. It stays 0 until it is measured, and no progress
     * is computed before then.
     */
    protected int previewWidthPixels = 0;

    /**
     * Default preview size. refinePreviewView treats a request for exactly 480x720 as no change.
     */
    public int previewWidth = 480;

    public int previewHeight = 720;

    // 计算透明度
    private static final int computeAlpha(float v, float min, float max, float length) {
        // Quartic ease-out from 255 down to 0. With min 0, max 255 and length 20: at v=0, scale=-1
        // and scale^4-1=0, so the result is 255 (opaque). At v=10, scale=-0.5, and
        // 255-(255*0.9375) gives 15. At v=20, scale=0, so the result is 255-255=0.
        float scale = v / length - 1.0F;
        return (int) (255.0F - (-max * (scale * (scale * scale * scale) - 1.0F) + min));
    }

    private Integer getProgressParameter(long duration) {
        Integer result = null;
        if (progressView != null) {
            // The width is measured lazily from the progress view's parent the first time a layout
            // is available.
            if ((previewWidthPixels <= 0) && this.surfaceView.getParent() != null) {
                previewWidthPixels = ((ViewGroup) progressView.getParent()).getMeasuredWidth();
            }
            // 宽度已测量时才计算进度
            if (previewWidthPixels != 0) {
                int v = progressView.progressWidth;
                // Maps the duration linearly onto the track. For example, 5000 of a 10000 maximum
                // on a 1080-pixel track gives 540.
                int progress = (int) ((duration * previewWidthPixels) / mediaFile.getMaxDuration());

                // 变化不超过3像素时不更新
                if ((v <= 0)
                        || (Math.abs(progress - v) > 3 || progress == 0)) {
                    // Type 1 marks the last 2000 units before the maximum, and type 0 marks
                    // earlier progress. The result is null when the change is 3 pixels or less, so
                    // small ticks don't post a redraw.
                    result = SyncReceiver.getParameter(
                            (duration <= (mediaFile.getMaxDuration() - 2000)) ? 0 : 1, progress);
                }
            }
        }
        return result;
    }

    /**
     * Runs for task types 0 to 2 from onResult. It posts a progress message and then re-enqueues
     * itself, which forms the polling loop.
     */
    private void asyncProcess(int type) {
        if (type == 0 || type == 1) {
            int maxDuration = mediaFile.getMaxDuration();
            int audioTime = (int) recorder.getDuration2();
            if (Config.DEBUG)
                Logger.i(getClass().getName(), "asyncProcess start progress:" + recorder.getElapsedTime() + ",maxDuration:" + maxDuration + ",audioTime" + audioTime);
            // Below the maximum, progress follows the elapsed time. At or past the maximum, a bare
            // type-1 message makes onRecorderMessage check whether to finish.
            if (audioTime < maxDuration) {
                long duration = recorder.getElapsedTime();
                Integer parameter = getProgressParameter(duration);
                if (parameter != null) {
                    syncReceiver.send(this, parameter);
                }
            } else {
                syncReceiver.send(this, SyncReceiver.getParameter(1));
            }
            // While the recorder is in state 0 (the state stopRecord stops), it ticks again in 100
            // ms. If the user still holds the button but the recorder has left state 0, it
            // switches to the slower type-2 loop.
            if (recorder.getState() == 0 && recorder.isRecording()) {
                taskScheduler.enqueue(101, this,
                        TaskThread.encodeTaskType(type), 100, true);
            } else if (recording) {
                taskScheduler.enqueue(101, this,
                        TaskThread.encodeTaskType(2), 1000, true);
            }
        } else if (type == 2) {
            // The type-2 loop repeats every 100 ms only while the button is held. Each pass sends
            // a type-2 message that fills the bar and retests the finish condition.
            if (recording) {
                syncReceiver.send(101, this,
                        SyncReceiver.getParameter(type), 0, true);
                taskScheduler.enqueue(101, this,
                        TaskThread.encodeTaskType(type), 100, true);
            }
        }
    }

    private void updateProgress(int p, long duration) {
        progressView.progressWidth = p;
        progressView.invalidate();
    }

    /**
     * Unpacks a progress message from the sync receiver. It first decides whether the take is
     * complete, and then updates the bar.
     */
    private void onRecorderMessage(Object parama) {
        int v = SyncReceiver.getParamenterValue(parama);
        int type = SyncReceiver.getParamenterType(parama);
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "v:" + v + ",type" + type);

        // 是否完成
        if (v == previewWidthPixels || 2 == type || type == 1) {
            long audioTime = recorder.getDuration2();
            if (Config.DEBUG)
                Logger.i(getClass().getName(), "audio stop time:" + audioTime);
            if (audioTime >= (mediaFile.getMaxDuration() + 250)) {
                recorder.stop();
                saveRecordState();
                finishRecord();
            }
        }

        if (type == 0 || type == 1) {
            if (v > 0) {
                updateProgress((int) v, recorder.getDuration2());
            }
        } else if (2 == type) {
            if (v > 0) {
                // Type 2 snaps the bar to the full track width, and only invalidates when the bar
                // is not already there.
                if (progressView.progressWidth != previewWidthPixels) {
                    progressView.progressWidth = previewWidthPixels;
                    progressView.invalidate();
                }
            }
        }
    }

    /**
     * Redraws the bar from the stored media duration, for example after a resume or a stop, rather
     * than from the live recorder.
     */
    private void updateProgressFromDuration() {
        long duration = mediaFile.getDuration();
        if (duration != 0) {
            Integer parameter = getProgressParameter(duration);
            if (parameter != null) {
                // Keeps the low 16 bits of the packed parameter and uses them as the pixel width.
                updateProgress(parameter & 0xffff, duration);
            }
        } else {
            // A zero duration clears the bar.
            updateProgress(0, duration);
        }
    }

    /**
     * Dialog id 1 routes its answer to resetRecord through onDialogClick.
     */
    private void showDiscardDialog() {
        DialogHelper dialogHelper = DialogHelper.newInstance(1);
        dialogHelper.setMessage(R.string.video_discard_current_record_video);
        dialogHelper.setPositiveText(R.string.video_discard_current);
        dialogHelper.setNegativeText(R.string.video_cancel_current);
        dialogHelper.setOnDialogClickListener(this);
        dialogHelper.show(activity.getSupportFragmentManager());
    }

    /**
     * Zeroes the stored frame and audio counts and the edit data. It then pauses the recorder
     * before clearing the media file and resetting the recorder, so nothing is written after the
     * clear.
     */
    private void resetRecord() {
        if (mediaFile.getVideoFile() != null) {
            mediaFile.getVideoFile().setFrames(0L);
        }
        if (mediaFile.getAudioFile() != null) {
            mediaFile.getAudioFile().setDuration(0);
        }
        if (mediaFile.getEditFile() != null) {
            mediaFile.getEditFile().setFrames(null);
            mediaFile.getEditFile().setVideoEditInfos(null);
        }
        progressView.progressWidth = 0;
        progressView.invalidate();
        recorder.pause();
        mediaFile.clear();
        recorder.reset();
    }

    private void startRecord() {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), ">>>>>start record<<");

        // A maximum under 4000 means too little room to record, so it only shows a toast and
        // returns without changing any state.
        if (mediaFile.getMaxDuration() < 4000) {
            Toast.makeText(activity, R.string.meida_record_disk_to_min, Toast.LENGTH_SHORT).show();
            return;
        }

        recording = true;

        // State 2 starts a fresh recording. State 1 resumes a paused one, but only if audio time
        // remains. Next and delete are disabled while capture runs.
        if (recorder.getState() == 2) {
            try {
                recorder.start();
                nextButton.setEnabled(false);
                deleteButton.setEnabled(false);
            } catch (Exception e) {
                nextButton.setEnabled(false);
                Toast.makeText(activity, R.string.openCarmeErrorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Starts the type-0 progress loop 100 ms after capture begins.
            taskScheduler.enqueue(101, this,
                    TaskThread.encodeTaskType(0), 100, true);
        } else if (recorder.getState() == 1) {
            if (recorder.getDuration2() < mediaFile.getMaxDuration()) {
                recorder.resume();
                nextButton.setEnabled(false);
                deleteButton.setEnabled(false);
                taskScheduler.enqueue(101, this,
                        TaskThread.encodeTaskType(0), 100, true);
            } else {
                // Resuming with no time left records nothing and goes straight to the type-2 loop,
                // which fills the bar and may finish the take.
                taskScheduler.enqueue(101, this,
                        TaskThread.encodeTaskType(2), 100, true);
            }
        }
    }

    private void stopRecord() {
        // Acts only when the recorder is in its active state 0. It cancels queued kind-101 tasks
        // and pending messages before saving, so no late tick redraws over the stopped bar.
        if (recorder != null && recorder.getState() == 0) {
            recorder.stop();
            nextButton.setEnabled(true);
            deleteButton.setEnabled(true);
            taskScheduler.cancelType(101);
            syncReceiver.clearMessage(101);
            saveRecordState();
            // Aligns the elapsed time with the recorded audio length, so later progress and the
            // isReady check use the saved amount.
            recorder.setElapsedTime(recorder.getDuration2());
            updateProgressFromDuration();
        }
        recording = false;
    }

    private void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Shared by the next button and the automatic finish. It always saves counts first, and opens
     * the editor only if the bar has passed its minimum indicator.
     */
    private void finishRecord() {
        saveRecordState();
        VideoFile videoFile = mediaFile.getVideoFile();
        long duration = mediaFile.getDuration();
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "audio time:" + mediaFile.getAudioFile().getDuration());
        if (progressView.isPastIndicator() && duration > 0) {
            VideoFile v = videoFile;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("reference", "take_video");
            EventLogger.onEvent(activity, "pv_video_edit", params, 0);
            // Rate is frames per 1000 duration units. For example, 150 frames over 5000 gives 30.
            v.setRate(v.getFrames() * 1000L / duration);
            recorder.pause();
            this.deleteButton.setEnabled(true);
            nextButton.setEnabled(true);
            activity.showEditFragment();
        } else {
            Toast.makeText(activity, R.string.media_record_to_short, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies live recorder counts into the media file. The audio duration is written before the
     * media file's duration is read for the video.
     */
    private void saveRecordState() {
        VideoFile videoFile = mediaFile.getVideoFile();
        videoFile.setFrames(recorder.getFrameCount());
        mediaFile.getAudioFile().setDuration((int) recorder.getDuration2());
        videoFile.setDuration(mediaFile.getDuration());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------onActivityCreated-------------");
    }

    @Override
    public void onClick(View v) {
        if (Config.DEBUG) {
            Logger.i(getClass().getName(), "onClick step 0");
        }
        int id = v.getId();
        if (id == R.id.video_recorder_cancel_btn) {
            goBack();
        } else if (id == R.id.video_recorder_flash_btn) {
            // 前置摄像头不支持闪光灯
            if (!recorder.isFrontCamera()) {
                recorder.toggleFlash();
                flashButton.setSelected(recorder.isFlashOn());
            }
        } else if (id == R.id.video_recorder_front_btn) {
            recorder.switchCamera();
            // switchCamera turns the torch off first, so the button shows it off too
            flashButton.setSelected(recorder.isFlashOn());
            // After switchCamera the flash button follows the camera facing, since the front camera
            // has no flash.
            if (recorder.isFrontCamera()) {
                flashButton.setEnabled(false);
            } else {
                flashButton.setEnabled(true);
            }
        } else if (id == R.id.video_recorder_delete_btn) {
            // Deleting only asks for confirmation. resetRecord runs from onDialogClick.
            showDiscardDialog();

        } else if (id == R.id.video_recorder_next_btn) {
            finishRecord();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MediaMakerActivity, since the scheduler and receiver shared by this
        // screen come from it.
        View view = inflater.inflate(R.layout.media_recorder_fragment, container, false);
        surfaceView = (SurfaceView) view.findViewById(R.id.video_recorder_camera_preview_view);
        surfaceView.getHolder().addCallback(this);
        activity = (MediaMakerActivity) getActivity();
        taskScheduler = activity.getAsyncThread();
        syncReceiver = activity.getSyncReceiver();
        return view;
    }

    @Override
    public void onPause() {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------onPause-------------");
        super.onPause();
        // Stops capture and drops only the kind-101 progress work. The recorder object itself
        // survives until onStop.
        recorder.stop();
        syncReceiver.clearMessage(101);
        taskScheduler.cancelType(101);
    }

    /**
     * Handles messages sent back through the sync receiver. The packed type selects progress (0 to
     * 2), camera opened (3), open failed (6), mask fade step (4) or fade restart (5).
     */
    @Override
    public void onReceveTask(Object object) {
        if (object instanceof Integer) {
            int type = SyncReceiver.getParamenterType(object);
            switch (type) {
                case 0:
                case 1:
                case 2:
                    onRecorderMessage(object);
                    break;
                case 3: {
                    int width = recorder.getPreviewWidth();
                    int height = recorder.getPreviewHeight();
                    // Any camera id other than 0 or 180 swaps width and height before resizing the
                    // preview.
                    if (recorder.getCameraId() != 0 && recorder.getCameraId() != 180) {
                        refinePreviewView(height, width);
                    } else {
                        refinePreviewView(width, height);
                    }
                    // Controls disabled in initViews become usable only after the camera opens.
                    controllerButton.setEnabled(true);
                    flashButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    frontButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    float min = 0;
                    float max = 255;
                    float length = 20;
                    // computeAlpha at step 0 gives 255, so the mask starts opaque black and the
                    // fade begins with step 1 100 ms later.
                    int alpha = computeAlpha(0, min, max, length);
                    maskWhile.setBackgroundColor(alpha << 24);
                    if (Config.DEBUG)
                        Logger.i(getClass().getName(), "+++++++++++init recorder is ok");
                    syncReceiver.send(this, SyncReceiver.getParameter(4, 1), 100);
                }
                break;
                case 6: {
                    int width = recorder.getPreviewWidth();
                    int height = recorder.getPreviewHeight();
                    if (recorder.getCameraId() != 0 && recorder.getCameraId() != 180) {
                        refinePreviewView(height, width);
                    } else {
                        refinePreviewView(width, height);
                    }
                    // On failure the preview is still resized, but the controls stay disabled and
                    // the mask stays opaque, because no fade is started.
                    int alpha = computeAlpha(0, 0, 255, 20);
                    maskWhile.setBackgroundColor(alpha << 24);
                    if (Config.DEBUG)
                        Logger.i(getClass().getName(), "+++++++++++init recorder is error");
                }
                break;
                case 4: {
                    // 遮罩逐帧淡出，共20步
                    int v = ((Integer) object).intValue() & 0xfffff;
                    v = v & 0xff;
                    if (v < 20) {
                        int alpha = computeAlpha(v, 0, 255, 20);
                        v++;
                        maskWhile.setBackgroundColor(alpha << 24);
                        syncReceiver.send(this, SyncReceiver.getParameter(4, v), 100);
                    } else {
                        // After the last step the mask is hidden, and its background is reset to
                        // opaque black for the next fade.
                        maskWhile.setVisibility(View.GONE);
                        maskWhile.setBackgroundColor(0xff000000);
                    }
                }
                break;
                case 5: {
                    // Restarts the fade from fully opaque.
                    int alpha = computeAlpha(0, 0, 255, 20);
                    maskWhile.setBackgroundColor(alpha << 24);
                    syncReceiver.send(this, SyncReceiver.getParameter(4, 1), 100);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------onResume-------------");
        // The recorder is null on first resume and after every onStop, so it is rebuilt here with
        // the current display rotation.
        if (recorder == null) {
            if (Config.DEBUG)
                Logger.i(getClass().getName(), "init");
            recorder = new RecordController(this);
            recorder.setOrientation(activity.getWindowManager().getDefaultDisplay().getRotation());
            synchronized (surfaceLock) {
                if (surfaceReady) {
                    if (Config.DEBUG)
                        Logger.i(getClass().getName(), "onResume open recorder");
                    // Opens the camera only if the surface already exists. Otherwise
                    // surfaceCreated posts the same task.
                    taskScheduler.postDelayed(this, TaskThread.encodeTaskType(3), 0);
                }
            }
        }
        // Redraws the bar from the stored duration, so a resumed session shows what was already
        // recorded.
        updateProgressFromDuration();
    }

    @Override
    public void onStop() {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------onStop-------------");
        super.onStop();
        // Releases the camera and drops every pending task and message, not only kind 101.
        // onResume must therefore build a new recorder.
        recorder.pause();
        recorder.close();
        recorder = null;
        syncReceiver.clearMessage();
        taskScheduler.cancelAll();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recording follows the press directly: down starts and up stops. For the controller
        // button, true is returned so the touch is fully consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                if (v.getId() == R.id.video_recorder_controller_btn) {
                    startRecord();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // The click is fired on release, so views using this listener still reach onClick.
                v.performClick();
                if (v.getId() == R.id.video_recorder_controller_btn) {
                    stopRecord();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------onViewCreated-------------");
        // The overlay masks are handed to the activity with the bottom panel height, which it uses
        // to lay them out.
        View topMask = view.findViewById(R.id.video_recorder_top_mask);
        View bottomMask = view.findViewById(R.id.video_recorder_bottom_mask);
        activity.setupRecordOverlay(topMask, bottomMask, getResources().getDimensionPixelSize(R.dimen.video_record_bottom_panel_height));
        // The media file is shared with the activity, and the recorder later writes into it
        // through saveRecordState.
        mediaFile = activity.getMediaFile();
        mediaFile.setSurfaceView(surfaceView);
        initViews();
    }

    /**
     * Views are looked up through the activity rather than the fragment's own view.
     */
    public void initViews() {
        bottomMask = activity.findViewById(R.id.video_recorder_bottom_mask);
        leftMask = activity.findViewById(R.id.video_recorder_left_mask);
        rightMask = activity.findViewById(R.id.video_recorder_right_mask);

        controllerButton = (ImageButton) activity.findViewById(R.id.video_recorder_controller_btn);
        flashButton = (ImageButton) activity.findViewById(R.id.video_recorder_flash_btn);
        frontButton = (ImageButton) activity.findViewById(R.id.video_recorder_front_btn);
        cancelButton = (ImageButton) activity.findViewById(R.id.video_recorder_cancel_btn);
        deleteButton = (ImageButton) activity.findViewById(R.id.video_recorder_delete_btn);
        progressContainer = (LinearLayout) activity.findViewById(R.id.video_recorder_progress_container);
        surfaceView.setOnTouchListener(this);

        progressView = (ProgressView) activity.findViewById(R.id.video_recorder_progress);
        nextButton = (Button) activity.findViewById(R.id.video_recorder_next_btn);
        maskWhile = (ImageView) activity.findViewById(R.id.media_record_mask_while);

        flashButton.setOnClickListener(this);
        frontButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        controllerButton.setOnTouchListener(this);

        // Camera controls start disabled and are enabled by message 3 once the camera opens.
        // Cancel stays usable so the user can always leave.
        controllerButton.setEnabled(false);
        flashButton.setEnabled(false);
        deleteButton.setEnabled(false);
        frontButton.setEnabled(false);

        progressView.setShowIndicator(true);
        flashButton.setSelected(false);
        nextButton.setEnabled(false);

        refinePreviewView(previewWidth, previewHeight);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int fmt, int w, final int h) {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "-------------surfaceChanged----------------");
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "-------------surfaceCreated----------------");
        synchronized (surfaceLock) {
            surfaceReady = true;
            if (recorder != null) {
                taskScheduler.postDelayed(this, TaskThread.encodeTaskType(3),
                        0);
                if (Config.DEBUG)
                    Logger.i(getClass().getName(), "surfaceCreated open recorder");
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "---------surfaceDestroyed-------------");
        surfaceReady = false;
    }

    void refinePreviewView(int w, int h) {
        // Zero sizes and the default size are ignored.
        if ((previewWidth == w && previewHeight == h) || h == 0 || w == 0) {
            // 尺寸与默认一致或无效时不重新布局
            return;
        }

        if (Config.DEBUG)
            Logger.i(getClass().getName(), "refinePreviewView");
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int maxWidth = metrics.widthPixels;
        // The preview fills the screen width and keeps the camera's aspect ratio. For example, a
        // 1080-pixel screen with w=720 and h=1280 gives a height of 1920.
        int eH = (maxWidth * h) / w;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = maxWidth;
        params.height = eH;
        // Half the overflow, 420 in that example, is what would be hidden above if the view were
        // centred.
        int topPadding = (eH - maxWidth) / 2;
        int limitTopPadding = activity.getResources().getDimensionPixelSize(R.dimen.video_record_top_mask_height);
        // The top margin is the mask height minus that overflow, and is never below zero. A
        // 200-pixel mask gives -220, so the margin becomes 0.
        int offset = limitTopPadding - topPadding;
        if (offset < 0) {
            offset = 0;
        }
        params.setMargins(0, offset, 0, 0);
        // The vertical centring rule is removed, so the margin sets the top edge and the view is
        // only centred horizontally.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        surfaceView.setLayoutParams(params);
    }


    @Override
    public boolean isReady() {
        // More than 5 units of recorded time means there is a take to lose. A confirmation dialog
        // (id 2) is shown and false is returned, and leaving is finished later by onDialogClick
        // through handleBack.
        if (recorder.getElapsedTime() > 5) {
            DialogHelper dialogHelper = DialogHelper.newInstance(2);
            dialogHelper.setMessage(R.string.video_discard_current_record_video);
            dialogHelper.setPositiveText(R.string.video_discard_current);
            dialogHelper.setNegativeText(R.string.video_cancel_current);
            dialogHelper.setOnDialogClickListener(this);
            dialogHelper.show(activity.getSupportFragmentManager());
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int id, int which) {
        // Dialog id 1 discards the current take and id 2 confirms going back. Other buttons do
        // nothing.
        if (DialogInterface.BUTTON_NEUTRAL == which) {
            if (id == 1) {
                resetRecord();
            } else if (id == 2) {
                activity.handleBack();
            }
        }
    }

    @Override
    public void onResult(Object parama) {
        // Handles scheduled tasks: types 0 to 2 drive the progress loop and type 3 opens the
        // camera.
        int type = TaskThread.extractTaskType(parama);
        switch (type) {
            case 0:
            case 1:
            case 2:
                asyncProcess(type);
                break;
            case 3:
                try {
                    // Camera setup failure shows a toast and sends message 6. Success sends
                    // message 3, which unlocks the controls.
                    recorder.init(mediaFile);
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.openCarmeErrorMsg, Toast.LENGTH_SHORT).show();
                    syncReceiver.send(this, SyncReceiver.getParameter(6));
                    break;
                }
                syncReceiver.send(this, SyncReceiver.getParameter(3));
                break;
            default:
                break;
        }
    }
}
