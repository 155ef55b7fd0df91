/*
 * Drives the legacy android.hardware.Camera API for video capture. A static block sorts the
 * device's camera ids into front and back lists. openDefaultCamera picks the first id of the
 * wanted facing, releases any open camera, opens the new one with NV21 preview and returns a
 * CamcorderProfile. Callers then adjust preview size, frame rate, orientation, focus and flash on
 * the open camera and call startPreview with a surface. startPreview records the frame buffer size
 * and, for non-autofocus use, feeds frames to the VideoRecorder listener through callback buffers.
 * release stops the preview, frees the camera and resets cameraId.
 */
package com.ss.android.essay.media.record;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController {

	private static final String TAG = CameraController.class.getName();

	/**
	 * Filled once in the static block; every camera not reported as front-facing is counted as a
	 * back camera.
	 */
	private static final Integer[] frontCameraIds;
	private static final Integer[] backCameraIds;

	private Camera camera;
	private final SparseArray<Camera> cameraCache = new SparseArray<Camera>();
	private int previewWidth;
	private int previewHeight;

	/**
	 * -1 means no camera is open; set only after a successful open and reset by release.
	 */
	private int cameraId = -1;
	private int cameraOrientation;
	private boolean isFront = false;
	private boolean previewing;

	private int displayOrientation;
	/**
	 * Target ratio read by setPreviewSize; both stay 0 until setAspectRatio is called.
	 */
	private int aspectWidth;
	private int aspectHeight;
	private int previewFormat;
	/**
	 * Bytes per preview frame, computed in startPreview for sizing callback buffers.
	 */
	private int previewBufferSize;
	private VideoRecorder listener;

	static {

		// A single CameraInfo is reused for every id, since getCameraInfo overwrites it.
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		List<Integer> frontIds = new ArrayList<Integer>();
		List<Integer> backIds = new ArrayList<Integer>();
		for (int i = 0; i < cameraCount; ++i) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				frontIds.add(i);
			} else {
				backIds.add(i);
			}
		}

		frontCameraIds = frontIds.toArray(new Integer[frontIds.size()]);
		backCameraIds = backIds.toArray(new Integer[backIds.size()]);

		if (Config.DEBUG) {
			Logger.i(TAG,
					"device has total " + cameraCount
							+ " camera(s): " + frontCameraIds.length
							+ " front camera, " + backCameraIds.length
							+ " back camera.");
		}
	}

	public CameraController(VideoRecorder listener_) {

		listener = listener_;
	}

	/**
	 * Returns null for id -1 or when opening throws. It forces NV21 preview, then reads the
	 * parameters back so previewFormat holds what the camera actually kept. cameraId and isFront
	 * change only after Camera.open returns a camera, and the returned profile can be null even
	 * when the camera opened.
	 */
	private CamcorderProfile openCamera(boolean isFront_, int cameraId_) {

		if (cameraId_ == -1) {
			return null;
		}
		CamcorderProfile camp = null;

		try {
			release();

			if (Config.DEBUG)
				Logger.i(TAG, "safeCameraOpen " + isFront_ + " " + cameraId_);
			camera = Camera.open(cameraId_);
			if (camera != null) {
				Parameters paras = camera.getParameters();
				if (Config.DEBUG) {
					Logger.i(TAG,
							"default camera parameters: "
									+ paras.getPictureFormat() + " "
									+ paras.getPictureSize().width + " "
									+ paras.getPictureSize().height);
				}
				List<Integer> PreviewFormats = paras
						.getSupportedPreviewFormats();
				if (Config.DEBUG) {
					for (int i = 0; i < PreviewFormats.size(); i++) {
						int f = PreviewFormats.get(i);
						if (Config.DEBUG)
							Logger.i(TAG, "Supported Preview Format: " + f);
					}
				}
				paras.setPreviewFormat(ImageFormat.NV21);
				if (Config.DEBUG) {
					Logger.i(TAG, "Set preview format to 17");
				}
				camera.setParameters(paras);
				paras = camera.getParameters();
				previewFormat = paras.getPreviewFormat();
				if (ImageFormat.NV21 != previewFormat) {
				}

				cameraId = cameraId_;
				this.isFront = isFront_;
				camp = getProfile();
				return camp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean hasBackCamera() {
		return backCameraIds.length > 0;
	}

	public static boolean hasFrontCamera() {
		return frontCameraIds.length > 0;
	}

	/**
	 * Needs an open camera; the mode changes only when "auto" is in the supported list.
	 */
	private void setAutoFocus() {
		Parameters parameters = camera.getParameters();

		String oldMode = parameters.getFocusMode();
		if (Config.DEBUG) {
			Logger.i(TAG, "set camera focus mode to focus_mode_auto from "
					+ oldMode);
		}

		List<String> FocusModes = parameters.getSupportedFocusModes();

		if (Config.DEBUG) {
			for (int i = 0; i < FocusModes.size(); i++) {
				String mode = FocusModes.get(i);
				Logger.i(TAG, "Supported Focus Mode: " + mode);
			}
		}
		if (FocusModes != null && FocusModes.contains("auto")) {

			parameters.setFocusMode("auto");

			camera.setParameters(parameters);
		}

	}

	/**
	 * Prefers continuous-video focus, falls back to infinity, and writes parameters only when one
	 * of them was chosen.
	 */
	private void setContinuousFocus() {
		boolean added = false;
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			String oldMode = parameters.getFocusMode();

			if (Config.DEBUG) {
				Logger.i(TAG, "Old Focus Mode: " + oldMode);
			}
			// set the focus mode
			List<String> FocusModes = parameters.getSupportedFocusModes();
			if (Config.DEBUG) {
				for (int i = 0; i < FocusModes.size(); i++) {
					String mode = FocusModes.get(i);

					if (Config.DEBUG) {

						Logger.i(TAG, "Supported Focus Mode: " + mode);

					}
				}
			}
			if (FocusModes != null) {

				if (FocusModes.contains("continuous-video")) {

					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

					if (Config.DEBUG) {
						Logger.i(TAG,
								"Focus Mode Set to FOCUS_MODE_CONTINUOUS_VIDEO from"
										+ oldMode);
					}

					added = true;
				} else if (FocusModes.contains("infinity")) {

					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);

					if (Config.DEBUG) {
						Logger.i(TAG, "Focus Mode Set to FOCUS_MODE_INFINITY from"
								+ oldMode);
					}

					added = true;
				}
			}

			if (added == true) {

				// finally set the new parameters in the camera.
				camera.setParameters(parameters);
			}

		}
	}

	/**
	 * rotation is a Surface.ROTATION_* value; an open camera is required.
	 */
	public int fixDisplayOrientation(int rotation) {

		displayOrientation = calculateDisplayOrientation(rotation, cameraId);
		camera.setDisplayOrientation(displayOrientation);

		Log.d(TAG, "Fixed orientation: {}" + displayOrientation);

		return displayOrientation;

	}

	/**
	 * A front request with no front camera falls back to the first back camera; with no cameras
	 * the id is -1 and null is returned. openCamera releases any open camera in either case.
	 */
	public CamcorderProfile openDefaultCamera(boolean frontCamera) {

		int newCameraId;
		if (frontCamera && hasFrontCamera()) {
			newCameraId = frontCameraIds[0];
		} else if (hasBackCamera()) {
			newCameraId = backCameraIds[0];
		} else {
			newCameraId = -1;
		}

		if (newCameraId == cameraId) {
			release();
		}

		return openCamera(frontCamera, newCameraId);
	}

	public void setAspectRatio(int width, int height) {

		aspectWidth = width;
		aspectHeight = height;
	}

	/**
	 * Buffer size is width * height * bits per pixel / 8; for NV21 (12 bits) at 640x480 this gives
	 * 460800 bytes.
	 */
	protected void startPreview(SurfaceHolder holder, boolean autoFocus,
			boolean flash, boolean isFocus) {

		if (camera != null && holder != null) {

			if (Config.DEBUG) {
				Logger.i(TAG, "2,3: Set preview display and start preview.");
			}

			try {
				// A failed setPreviewDisplay is logged, and the preview is still started.
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Camera.Parameters para = camera.getParameters();
			int bpp = ImageFormat.getBitsPerPixel(para.getPreviewFormat());
			Size previewSize = para.getPreviewSize();
			previewBufferSize = previewSize.width * previewSize.height * bpp
					/ 8;
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;

			camera.startPreview();

			previewing = true;

			applyFocusAndFlash(flash, isFocus, autoFocus);

			// With a buffer callback, frames reach the listener only while buffers of
			// previewBufferSize are queued through addCallbackBuffer.
			if (!autoFocus) {
				camera.setPreviewCallbackWithBuffer(listener);

			}

		}
	}

	/**
	 * isFocus false leaves the focus mode untouched; flash false does not switch the torch off.
	 */
	public void applyFocusAndFlash(boolean flash, boolean isFocus,
			boolean autoFocus) {
		if (isFocus) {
			if (!autoFocus) {
				setContinuousFocus();
			} else {
				setAutoFocus();
			}
		}

		if (flash) {

			setFlash(true);
		}
	}

	/**
	 * Ignored when no camera is open.
	 */
	public void addCallbackBuffer(byte[] frameBuffer) {

		if (camera != null) {
			camera.addCallbackBuffer(frameBuffer);
		}
	}

	/**
	 * Also stores the sensor orientation in cameraOrientation. Front cameras are mirrored, so the
	 * sum is negated: orientation 270 with ROTATION_90 gives (90+270)%360 = 0, then (360-0)%360 =
	 * 0. A back camera with orientation 90 at ROTATION_0 gives 90. Unknown rotation values count
	 * as 0 degrees.
	 */
	public int calculateDisplayOrientation(int screenOrientation, int cameraId) {

		int resultRotation;

		final CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (screenOrientation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		cameraOrientation = info.orientation;

		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			resultRotation = (degrees + info.orientation) % 360;
			resultRotation = (360 - resultRotation) % 360;
		} else {
			resultRotation = (info.orientation - degrees + 360) % 360;
		}

		return resultRotation;

	}

	/**
	 * Sizes with either side below limit are skipped. Sizes matching the aspect ratio in either
	 * orientation win, and the smallest area wins within each group. With limit 480, ratio 4:3 and
	 * sizes 1280x720, 640x480 and 320x240, 320x240 is dropped and 640x480 is chosen because 640*3
	 * == 480*4. While the ratio is 0:0, every size matches.
	 */
	public void setPreviewSize(int limit) {
		boolean supported = false;

		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

		if (sizes != null) {
			// sizes matching the aspect ratio win over all others; within a group the smallest area is taken
			boolean ratioMatched = false;
			int minArea = 0;
			int selected = -1;
			for (int i = 0; i < sizes.size(); i++) {
				Camera.Size option = sizes.get(i);

				if (Config.DEBUG) {

					Logger.i(TAG,
							"Supported Preview Width * Height: {}/{}."
									+ option.width + " " + option.height);

				}

				/* 480*480 is skipped on MI 3 */
				if (option.width == 480 && option.height == 480) {
					if (Build.MODEL.equals("MI 3")) {
						continue;
					}
				}

				// sizes below the limit are invalid
				if (option.width < limit || option.height < limit) {
					continue;
				}

				int area = option.width * option.height;
				if (option.width * aspectHeight == option.height * aspectWidth
						|| option.width * aspectWidth == option.height
								* aspectHeight) {

					// The first matching size replaces any earlier non-matching pick because
					// ratioMatched is still false at that point.
					if (!ratioMatched || minArea > area) {
						minArea = area;
						selected = i;
					}
					ratioMatched = true;

				} else if (!ratioMatched) {

					if (selected == -1 || minArea > area) {
						minArea = area;
						selected = i;
					}

				}
			}
			if (selected != -1) {
				Camera.Size option = sizes.get(selected);

				previewWidth = option.width;
				previewHeight = option.height;
				supported = true;

			}
		}

		// Fallback on API 11 and above; getPreferredPreviewSizeForVideo may return null.
		if (Build.VERSION.SDK_INT >= 11) {
			if (!supported) {
				Camera.Size option = parameters.getPreferredPreviewSizeForVideo();
				if (option != null) {
					if (Config.DEBUG) {
						Logger.i(TAG,
								"Preferred Preview Width * Height: {}/{}."
										+ option.width + option.height);
					}

					previewWidth = option.width;
					previewHeight = option.height;
					supported = true;
				}
			}
		}

		if (supported) {
			parameters.setPreviewSize(previewWidth, previewHeight);

			if (Config.DEBUG) {
				Logger.i(TAG, "Selected Preview Width * Height: {}/{}."
						+ previewWidth + " " + previewHeight);
			}

			camera.setParameters(parameters);
		} else {
			// With no choice made, the fields take the camera's current preview size and the
			// parameters are not written.
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
		}

	}

	/**
	 * Uses torch mode, so the light stays on continuously rather than firing per picture.
	 */
	public void setFlash(boolean mflash) {

		if (camera != null) {

			Parameters parameters = camera.getParameters();
			if (mflash) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {

				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			camera.setParameters(parameters);
		}
	}

	/**
	 * With fps ranges, the first range that contains fps * 1000 is set and the requested fps is
	 * returned unchanged; if none contains it, nothing is set. Without ranges, the closest
	 * discrete rate is used and returned: 24 against 15 and 30 gives differences 9 and 6, so 30.
	 * Ties keep the earlier rate.
	 */
	public int setPreviewFps(int fps) {
		int mfps = fps;
		boolean supported = false;
		Camera.Parameters parameters = camera.getParameters();

		List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

		if (fpsRanges != null) {
			// fps ranges are given in thousandths of a frame per second
			int target = mfps * 1000;
			for (int[] fpsRange : fpsRanges) {

				int q1 = fpsRange[0];
				int q2 = fpsRange[1];

				if (Config.DEBUG) {
					Logger.i(TAG, "fps: low:" + q1 + "high:" + q2);
				}

				if (q1 <= target && q2 >= target) {

					supported = true;
					parameters.setPreviewFpsRange(q1, q2);
					break;
				}
			}
			if (supported == true) {

				camera.setParameters(parameters);

			}
		} else {
			List<Integer> frameRates = parameters
					.getSupportedPreviewFrameRates();
			if (frameRates != null) {
				int frameRate = -1;
				int min = -1;
				int count = frameRates.size();

				for (int i = 0; i < count; i++) {
					int difference = Math
							.abs(frameRates.get(i).intValue() - mfps);
					if (frameRate == -1 || min > difference) {

						frameRate = i;
						min = difference;
					}
				}
				if (frameRate != -1) {
					mfps = frameRates.get(frameRate);

					parameters.setPreviewFrameRate(mfps);
					supported = true;
				}
			} else {

				parameters.setPreviewFrameRate(mfps);

				supported = true;

				Log.d(TAG, "Supported FPS is null, using frame rate of {}."
						+ mfps);
			}
			camera.setParameters(parameters);
		}
		return mfps;
	}

	/**
	 * Stops the preview, clears the callback and frees the camera; an exception is printed rather
	 * than thrown.
	 */
	protected void release() {
		try {
			if (camera != null) {
				stopPreview();

				camera.setPreviewCallback(null);
				cameraCache.remove(cameraId);
				camera.release();
				camera = null;
				cameraId = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isOpened() {
		return camera != null;
	}

	/**
	 * previewing is cleared even when no camera is open.
	 */
	protected void stopPreview() {

		if (camera != null) {

			camera.setPreviewCallback(null);
			camera.stopPreview();

		}
		previewing = false;

	}

	/**
	 * Returns the format read back in openCamera, not the requested NV21.
	 */
	public int getPreviewFormat2() {
		return previewFormat;
	}

	public int getDisplayOrientation() {
		return displayOrientation;
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}

	public int getCameraOrientation() {
		return cameraOrientation;
	}

	public int getPreviewBufferSize() {
		return previewBufferSize;
	}

	/**
	 * Tries 480P, then 720P, then HIGH, and takes the first profile the camera has. Below API 11
	 * it returns null. The chosen profile's codecs are overridden to AAC audio and H264 video.
	 */
	public CamcorderProfile getProfile() {
		CamcorderProfile profiles = null;
		int[] qualitys = { CamcorderProfile.QUALITY_480P,
				CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_HIGH };
		for (int i = 0; i < qualitys.length; i++) {
			if (Build.VERSION.SDK_INT >= 11
					&& CamcorderProfile.hasProfile(cameraId, qualitys[i])) {
				profiles = CamcorderProfile.get(cameraId, qualitys[i]);
				if (profiles != null) {
					break;
				}
			}
		}

		if (profiles != null) {
			profiles.audioCodec = MediaRecorder.AudioEncoder.AAC;

			profiles.videoCodec = MediaRecorder.VideoEncoder.H264;
		}
		return profiles;
	};
}
