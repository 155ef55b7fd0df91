/*
 * Editing screen for one image or GIF before publishing. start launches it for a result with a
 * source path, a destination folder and name, and a GIF flag. readIntentExtras validates these and
 * decodes the source, and only then are the buttons wired; GIFs lose the rotate and sticker
 * buttons. Text stickers are added or edited through TextEditorActivity under request codes 0 and
 * 1. A MSG_DONE message through the weak handler closes the dialog and returns the destination
 * path and sticker flags, and onDestroy releases the decoded source.
 */
package com.ss.android.essay.base.publish.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.media.stickers.AbsSticker;
import com.ss.android.essay.media.stickers.StickerInfo;
import com.ss.android.essay.media.stickers.TextEditorActivity;
import com.ss.android.essay.media.stickers.TextSticker;
import com.ss.android.essay.media.widget.StickersFrameLayout;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.essay.lib.widgets.ZoomRotateImageView;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class UgcEditImageActivity extends BaseTitleBarActivity implements WeakHandler.HandlerCallback {
	/**
	 * The only message code that handleMsg acts on; any other is ignored.
	 */
	private static final int MSG_DONE = 0;

	AppData appInstance;
	ZoomRotateImageView imageView;
	StickersFrameLayout stickersLayout;
	private GifDrawable sourceGif;
	private Bitmap sourceBitmap;

	String originPath;
	boolean isGif;

	String destinDir, destinName;

	AlertDialog dialog;

	/**
	 * Captured when the text editor opens, so an edit result applies to the sticker that was
	 * selected at that time.
	 */
	private AbsSticker selectedSticker = null;

	boolean hasImageStickers = false;
	boolean hasTextStickers = false;

	float rotation = 0;

	WeakHandler handler = new WeakHandler(this);
	
	private static final String CONST_EXTRA_ORIGIN_IMAGE_PATH = "intent_origin_image_path";
	private static final String CONST_EXTRA_DESTIN_IMAGE_DIR = "intent_destin_image_dir";
	private static final String CONST_EXTRA_DESTIN_IMAGE_NAME = "intent_destin_image_name";
	private static final String CONST_EXTRA_IS_GIF = "intent_is_gif";

	public static final String CONST_EXTRA_RESULT_FINAL_PATH = "intent_result_final_path";
	public static final String CONST_EXTRA_RESULT_HAS_IMAGE_STICKERS = "intent_result_has_image_stickers";
	public static final String CONST_EXTRA_RESULT_HAS_TEXT_STICKERS = "intent_result_has_text_stickers";

	/**
	 * The result path joins folder and name, so "/sd/cache" and "a.jpg" give "/sd/cache/a.jpg";
	 * the file itself is not checked.
	 */
	private Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra(CONST_EXTRA_RESULT_FINAL_PATH, destinDir + File.separator + destinName);
		intent.putExtra(CONST_EXTRA_RESULT_HAS_IMAGE_STICKERS, hasImageStickers);
		intent.putExtra(CONST_EXTRA_RESULT_HAS_TEXT_STICKERS, hasTextStickers);
		return intent;
	}

	/**
	 * The extras written here are the ones readIntentExtras reads back, and requestCode comes back
	 * to the caller with the result.
	 */
	public static void start(Activity activity, String originPath,
			String destinDir, String destinName, boolean isGif, int requestCode) {
		Intent intent = new Intent(activity, UgcEditImageActivity.class);
		intent.putExtra(CONST_EXTRA_ORIGIN_IMAGE_PATH, originPath);
		intent.putExtra(CONST_EXTRA_DESTIN_IMAGE_DIR, destinDir);
		intent.putExtra(CONST_EXTRA_DESTIN_IMAGE_NAME, destinName);
		intent.putExtra(CONST_EXTRA_IS_GIF, isGif);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns false for a null intent, any empty path extra, a GIF that fails to load, or a bitmap
	 * that fails to decode.
	 */
	private boolean readIntentExtras() {
		Intent intent = getIntent();

		if (intent == null) {
			return false;
		}

		originPath = intent.getStringExtra(CONST_EXTRA_ORIGIN_IMAGE_PATH);
		destinDir = intent.getStringExtra(CONST_EXTRA_DESTIN_IMAGE_DIR);
		destinName = intent.getStringExtra(CONST_EXTRA_DESTIN_IMAGE_NAME);
		isGif = intent.getBooleanExtra(CONST_EXTRA_IS_GIF, false);

		if (StringUtils.isEmpty(originPath) || StringUtils.isEmpty(destinDir)
				|| StringUtils.isEmpty(destinName)) {
			return false;
		}

		if (isGif) {
			try {
				// Catching Throwable also turns out-of-memory errors from loading the GIF into a
				// false return.
				sourceGif = new GifDrawable(originPath);
			} catch (Throwable e) {
				return false;
			}
		} else {
			sourceBitmap = BitmapUtils.decodeBitmap(originPath, 800, 1600,
					Bitmap.Config.ARGB_8888);
			if (sourceBitmap == null) {
				return false;
			}
		}

		this.appInstance = AppData.initAdSdkIfNeeded();
		return true;
	}

	private void initViews4() {
		imageView = (ZoomRotateImageView) findViewById(R.id.image);
		stickersLayout = (StickersFrameLayout) findViewById(R.id.stickers_framelayout);

		findViewById(R.id.cancel_btn).setOnClickListener(
				new FinishEditClickListener(this));
		
		View rotateBtnWrapper = findViewById(R.id.rotate_btn_wrapper);
		rotateBtnWrapper.setOnClickListener(new RotateClickListener(this));
		
		findViewById(R.id.confirm_btn).setOnClickListener(
				new SaveImageClickListener(this));
		
		View imageStickersBtnWrapper = findViewById(R.id.image_stickers_btn_wrapper);
		imageStickersBtnWrapper.setOnClickListener(
				new StickerAddClickListener(this));
		
		View textStickersBtnWrapper = findViewById(R.id.text_stickers_btn_wrapper);
		textStickersBtnWrapper.setOnClickListener(
				new TextAddClickListener(this));
		
		// INVISIBLE hides the GIF's rotate and sticker buttons while keeping their layout space.
		if (isGif) {
			rotateBtnWrapper.setVisibility(View.INVISIBLE);
			imageStickersBtnWrapper.setVisibility(View.INVISIBLE);
			textStickersBtnWrapper.setVisibility(View.INVISIBLE);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(sourceGif);
		} else {
			imageView.setImageBitmap(sourceBitmap);
		}
	}

	/**
	 * Request code 0 means a new text and 1 means an edit, matching onActivityResult; the
	 * selection is saved before it is cleared so the edit can find its sticker.
	 */
	public void openTextEditor(String text, boolean isNew) {
		selectedSticker = stickersLayout.getSeletedStickers();
		stickersLayout.clearSelection();

		TextEditorActivity.start(this, isNew ? 0 : 1, text, 0);
		overridePendingTransition(0, 0);
	}

	@Override
	public void handleMsg(Message msg) {
		// Drops the message once isViewValid reports false, so a late message sets no result.
		if (!isViewValid()) {
			return;
		}

		switch (msg.what) {
		case MSG_DONE: {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The result is set before finish so the caller receives it.
			setResult(Activity.RESULT_OK, buildResultIntent());
			finish();
		}
			break;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		// On a bad or unreadable source the screen shows a toast and closes without setting a
		// result.
		if (readIntentExtras()) {
			initViews4();
		} else {
			ViewUtils.showToast(this, R.string.photo_error_no_photo);
			finish();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ugc_edit_image_activity;
	}
	
	@Override
	protected int getDefaultBackgroundColor() {
		return R.color.main_bg;
	}

	@Override
	protected int getNightBackgroundColor() {
		return R.color.main_bg_night;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}

		String text = null;
		if (requestCode == 0) { // 输入文字
			text = data
					.getStringExtra("text_editor_constants_extra_text");
			// Empty text adds nothing; otherwise a new text sticker is added and the sticker
			// listener is set again.
			if (StringUtils.isEmpty(text)) {
				return;
			}

			StickerInfo info = new StickerInfo();
			info.text = text;

			stickersLayout.addSticker(AbsSticker.StickersType.TEXT, info);
			stickersLayout.setStickerListener(new StickerSelectHandler(this));

		} else if (requestCode == 1) { // 修改文字
			text = data
					.getStringExtra("text_editor_constants_extra_text");

			// -923 marks a missing index, and in that case the edit result is ignored.
			int index = data.getIntExtra(
					"text_editor_constants_extra_index", -923);
			if (index != -923) {
				// The result is also ignored when the sticker captured at editor launch is absent
				// or is not a TextSticker.
				if (selectedSticker == null
						|| !(selectedSticker instanceof TextSticker)) {
					return;
				}

				// Emptied text deletes the sticker view and forgets it; any other text updates the
				// sticker in place.
				if (StringUtils.isEmpty(text)) {
					stickersLayout.removeView(selectedSticker);
					selectedSticker = null;
				} else {
					((TextSticker) selectedSticker).updateText(text, false);
				}

				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled once and set to null, so a second pass skips it.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		
		if (sourceGif != null) {
			sourceGif.recycle();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dropped on pause, and handleMsg copes with its absence.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
