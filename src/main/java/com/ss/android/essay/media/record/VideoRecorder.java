/*
 * Takes camera preview frames, crops them to the size of the MediaFile's video file, and hands
 * them to a YuvWriter that stores them. initialize builds the writer and the CameraController,
 * attaches the preview surface, opens the back camera, centres the crop and registers one callback
 * buffer with the camera. After that, onPreviewFrame gets each frame and passes it on only while
 * recording is true. Camera byte arrays go round in a loop: every callback gives an array back to
 * the camera so that frames keep coming. The recording flag can only turn on after startRecording
 * has set started.
 */
package com.ss.android.essay.media.record;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.io.VideoFile;
import com.ss.android.essay.media.io.YuvWriter;
import com.ss.android.essay.media.utils.Croper;
import com.ss.android.essay.media.utils.ImageUtil;

public class VideoRecorder implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {

    private RecordController controller;

    private VideoFile videoFile;

    private CamcorderProfile profile;

    private SurfaceView surfaceView = null;

    private SurfaceHolder surfaceHolder = null;

    private CameraController cameraManager = null;

    private byte[] frameBuffer;

    private YuvWriter yuvWriter;

    private int frameCount;

    private int orientation = -1;

    private boolean mirror = false;

    /**
     * Margins in preview pixels that are cut from each side; centerPreview sets them so the video
     * file's frame sits in the middle of the preview.
     */
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;

    private boolean enabled = true;

    private boolean flashOn = false;

    private boolean recording = false;

    private int previewWidth;

    private int previewHeight;

    private boolean started = false;

    private boolean frontCamera;

    /**
     * The controller must already hold its MediaFile, because the video file is read here.
     */
    public VideoRecorder(RecordController controller) {
        this.controller = controller;
        this.videoFile = this.controller.getMediaFile().getVideoFile();
    }

    private void allocateBuffer() {
        int src_w = cameraManager.getPreviewWidth();
        int src_h = cameraManager.getPreviewHeight();

        // Large previews get a buffer of exactly one cropped YUV 4:2:0 frame (width * height * 3 /
        // 2). A 1280x720 preview cropped to 480x480 gives 345600 bytes. Smaller previews only need
        // at least the camera's own preview buffer size.
        if ((src_w >= 720 || src_h >= 720)) {
            int target_size = (src_w - cropLeft - cropRight) * (src_h - cropTop - cropBottom) * 3 / 2;

            if ((frameBuffer == null) || (frameBuffer.length != target_size))
                frameBuffer = new byte[target_size];

        } else {
            if ((frameBuffer == null) || (frameBuffer.length < cameraManager.getPreviewBufferSize()))
                frameBuffer = new byte[cameraManager.getPreviewBufferSize()];
        }
    }

    private void centerPreview() {
        int pw = getPreviewWidth();
        int ph = getPreviewHeight();
        // The >> 1 halves the surplus, so a 640x480 preview with a 480x480 video gives left and
        // right crops of 80 and top and bottom crops of 0.
        int cl = (pw - controller.getMediaFile().getVideoFile().getWidth()) >> 1;
        int cr = cl;
        int ct = (ph - controller.getMediaFile().getVideoFile().getHeight()) >> 1;
        int cb = ct;

        videoFile.setRotate(cameraManager.getCameraOrientation());
        setCrop(cl, ct, cr, cb);
    }

    private void closeCamera() {
        cameraManager.release();
    }

    public void initialize() {
        MediaFile file = controller.getMediaFile();
        // Order matters: switchSurface needs cameraManager, openCamera needs the surface, and
        // prepareWriter needs the crop that openCamera sets.
        yuvWriter = new YuvWriter(file, ImageUtil.getFmt(1));

        cameraManager = new CameraController(this);
        switchSurface(file.getSurfaceView(), videoFile.getWidth(), videoFile.getHeight());

        openCamera(false);
        prepareWriter();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCrop(int l, int t, int r, int b) {
        cropLeft = l;
        cropRight = r;
        cropTop = t;
        cropBottom = b;
    }

    public void switchSurface(SurfaceView sv, int width, int height) {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "switchSurface to view with width=" + width + ", height=" + height);
        surfaceView = sv;
        surfaceHolder = sv.getHolder();

        previewWidth = width;
        previewHeight = height;
        // The preview size kept here is the one requested from the view; getPreviewWidth and
        // getPreviewHeight report the camera's actual size instead.
        cameraManager.setAspectRatio(width, height);
    }

    /**
     * 打开默认摄像头，预览成功后居中裁剪
     *
     * @param _frontCamera 是否使用前置摄像头
     * @return 是否打开成功
     */
    public boolean openCamera(boolean _frontCamera) {
        if (Config.DEBUG)
            Logger.i(getClass().getName(), "openDefaultCamera with front is " + _frontCamera);

        profile = cameraManager.openDefaultCamera(_frontCamera);
        // The crop is centred only when the preview could be set up, that is, when the camera is
        // open.
        if (startPreview()) {
            centerPreview();
        }
        // frontCamera changes only on success, so a failed switch leaves isFrontCamera telling the
        // earlier side.
        if (profile != null) {
            this.frontCamera = _frontCamera;
            return true;
        }
        return false;
    }

    public void prepareWriter() {
        yuvWriter.open();
        yuvWriter.prepare();

        int src_w = cameraManager.getPreviewWidth();
        int src_h = cameraManager.getPreviewHeight();
        // The writer learns the size of one cropped frame, which is the same formula
        // onPreviewFrame uses to ask for free frame buffers.
        int target_size = (src_w - cropLeft - cropRight) * (src_h - cropTop - cropBottom) * 3 / 2;
        yuvWriter.inited(target_size);

        // This buffer is sized for a full, uncropped preview frame because the camera fills it
        // directly.
        if ((frameBuffer == null) || (frameBuffer.length != cameraManager.getPreviewBufferSize()))
            frameBuffer = new byte[cameraManager.getPreviewBufferSize()];

        cameraManager.addCallbackBuffer(frameBuffer);
    }

    public void setRecording(boolean value) {
        // Before startRecording runs, calls here are ignored, so release and pauseRecording cannot
        // change the flag early.
        if (isStarted())
            recording = value;
    }

    public void release() {
        setRecording(false);

        closeCamera();
        yuvWriter.close();
    }

    public boolean startRecording() {
        // Both checks throw rather than return false, so the true return value is the only outcome
        // that comes back.
        if (!cameraManager.isOpened())
            throw new RuntimeException("You have to choose a camera via open() first.");

        if (surfaceHolder == null)
            throw new RuntimeException("You have to set a preview surface via switchSurface first.");

        if (Config.DEBUG)
            Logger.i(getClass().getName(), "init and start YUV and PCM recorder");

        started = true;

        allocateBuffer();

        setRecording(true);
        yuvWriter.start();

        return true;
    }

    public void resumeRecording() {
        allocateBuffer();
        setRecording(true);
        yuvWriter.resume();
    }

    public void pauseRecording() {
        setRecording(false);
        yuvWriter.pause();
    }

    public void stopRecording() {
        // Sets the flag directly, bypassing the started check in setRecording.
        recording = false;
        yuvWriter.stop();
    }

    public void reset() {
        yuvWriter.reset();
    }


    /**
     * 开始预览
     */
    protected boolean startPreview() {
        if (isCameraOpen()) {
            cameraManager.setPreviewSize(480);
            cameraManager.setPreviewFps(12);
            cameraManager.fixDisplayOrientation(orientation);

            // Without a surface the camera is configured but not shown, and the method still
            // reports true.
            if (surfaceView != null) {
                Log.d(getClass().getName(), "startPreview");
                cameraManager.startPreview(surfaceHolder, false, flashOn, enabled);
            }
            return true;
        }

        return false;
    }

    public boolean switchCamera() {
        if (hasCamera()) {
            // Flash is turned off on the old camera first, so flashOn is false when the new camera
            // opens.
            if (isFlashOn()) {
                toggleFlash();
            }

            if (openCamera(!frontCamera)) {
                // The reopened camera needs a callback buffer registered again; a new array is
                // made only if the preview buffer size changed.
                if ((frameBuffer == null) || (frameBuffer.length != cameraManager.getPreviewBufferSize())) {
                    frameBuffer = new byte[cameraManager.getPreviewBufferSize()];
                }
                cameraManager.addCallbackBuffer(frameBuffer);

                return true;
            }
        }

        return false;
    }

    public boolean hasCamera() {
        // Switching needs both a front and a back camera; on a device with one camera it does
        // nothing.
        return CameraController.hasFrontCamera() && CameraController.hasBackCamera();
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isCameraOpen() {
        return cameraManager.isOpened();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (yuvWriter != null && recording) {
            frameCount++;

            int src_w = cameraManager.getPreviewWidth();
            int src_h = cameraManager.getPreviewHeight();
            int targetSize = (src_w - cropLeft - cropRight) * (src_h - cropTop - cropBottom) * 3 / 2;
            YuvWriter.FrameInfo fi = yuvWriter.getFreeFrameBufferForPreview(targetSize, false);

            fi.setRotation(cameraManager.getCameraOrientation());
            fi.setResolution(videoFile.getWidth());

            // Without a crop, the camera's array is handed to the writer as is and the frame's
            // former array goes back to the camera, so nothing is copied. With a crop, the pixels
            // are copied into the frame's own array and the camera's array is returned.
            if (cropLeft == 0 && cropRight == 0 && cropTop == 0 && cropBottom == 0) {
                byte[] old = fi.getData();
                fi.setData(data);

                yuvWriter.recv_frame(fi);

                camera.addCallbackBuffer(old);
            } else {
                Croper.crop(ImageUtil.getFmt(1), mirror, data, fi.getData(),
                        src_w, src_h, cropLeft, cropRight, cropTop, cropBottom,
                        videoFile.getWidth(), videoFile.getHeight());

                yuvWriter.recv_frame(fi);

                camera.addCallbackBuffer(data);
            }
        } else {
            // Returning the array even when not recording keeps the camera from running out of
            // callback buffers.
            camera.addCallbackBuffer(data);
        }
    }

    public int getCameraId() {
        return cameraManager.getDisplayOrientation();
    }

    public int getPreviewWidth() {
        return cameraManager.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return cameraManager.getPreviewHeight();
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public void toggleFlash() {
        // The local flag and the camera setting change together, so isFlashOn matches the hardware
        // only as long as all changes go through here.
        flashOn = !flashOn;
        cameraManager.setFlash(flashOn);
    }

    public CameraController getCameraManager() {
        return cameraManager;
    }
}
