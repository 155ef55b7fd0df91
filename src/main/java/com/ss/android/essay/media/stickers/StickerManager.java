/*
 * Keeps one shared instance that copies bundled sticker assets into folders under the app's files
 * directory, lists the copied files and decodes sticker bitmaps. init must be called with a
 * Context before getInstance. copyStickerAssets fills textStickerDir and imageStickerDir, which
 * the path getters then read. It also holds a fixed table of named text styles.
 */
package com.ss.android.essay.media.stickers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 贴纸资源管理（单例），负责拷贝assets中的贴纸并解码图片
 */
public class StickerManager {
	private Context context;

	private static StickerManager instance = null;
	private HashMap<String, TextStyle> textStyles = new HashMap<String, TextStyle>();

	private BitmapFactory.Options decodeOptions;

	private StickerManager(Context context) {
		this.context = context;
		stickerRoot = context.getFilesDir().getAbsolutePath() + File.separator
				+ "stickers";
		textStickerDir = stickerRoot + File.separator + "text_sticker";
		imageStickerDir = stickerRoot + File.separator + "image_sticker";

		decodeOptions = new BitmapFactory.Options();
		// inScaled false keeps decoded bitmaps at their stored pixel size regardless of screen
		// density.
		decodeOptions.inScaled = false;
		decodeOptions.inPurgeable = true;

		initTextStyles();
	}

	public static StickerManager getInstance() {
		if (instance == null) {
			// Fails fast before init rather than returning null.
			throw new RuntimeException("instance has not init!");
		}
		return instance;
	}

	public synchronized static void init(Context context) {
		// Later calls keep the first instance and ignore their Context.
		if (instance == null) {
			instance = new StickerManager(context);
		}
	}

	String textStickerDir;
	String imageStickerDir;
	private String stickerRoot;

	void copyAssets(String assetDir, String targetDir) {
		File p = new File(targetDir);
		// If the folder is missing and cannot be created, nothing is copied and only a log line is
		// written.
		if (!p.exists() && !p.mkdirs()) {
			Logger.d("StickerManager", "create sticker folder failed!");
		} else {
			AssetManager assets = context.getAssets();
			try {
				String[] files = assets.list(assetDir);
				if (files != null) {
					for (String file : files) {
						try {
							// Existing files are never overwritten, so repeating the copy only
							// fills in files that are absent.
							if (new File(targetDir, file).exists()) {
								continue;
							}
							InputStream is = assets.open(assetDir
									+ File.separator + file);
							FileUtils.writeToFile(is, targetDir, file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private List<String> listFiles(String dir) {
		File file = new File(dir);
		String[] list = file.list();
		// File.list gives null when the folder is missing or unreadable, and that null is passed
		// back to the caller.
		if (list == null) {
			return null;
		}
		List<String> results = new ArrayList<String>();
		for (String x : list) {
			results.add(file.getAbsolutePath() + File.separator + x);
		}
		// Only image sticker paths are sorted, by full path string; text sticker paths keep
		// File.list's order, which is unspecified.
		if (imageStickerDir.equals(dir)) {
			Collections.sort(results);
		}
		return results;
	}

	private void initTextStyles() {
		// Styles are keyed by name, and getTextStyle returns null for any name not in this table.
		textStyles.put("aixin", new TextStyle(Color.BLACK, 50.0F, 70.0f, 40.0F,
				40.0F));
		
		textStyles.put("feizao", new TextStyle(Color.BLACK, 24.0F, 40.0f,
				60.0F, 30.0F));
		textStyles.put("huang", new TextStyle(Color.BLACK, 40.0F, 60.0f, 70.0F,
				50.0F));

		textStyles.put("huanggua", new TextStyle(Color.BLACK, 56.0F, 60.0f,
				60.0F, 50.0F));
		textStyles.put("jianfeizao", new TextStyle(Color.BLACK, 50.0F, 40.0f,
				40.0F, 50.0F));
		textStyles.put("neiku", new TextStyle(Color.BLACK, 60.0F, 20.0f, 90.0F,
				44.0F));
		textStyles.put("xiangjiao", new TextStyle(Color.BLACK, 60.0F, 30.0f,
				20.0F, 30.0F));
	}

	public Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id, decodeOptions);
	}

	public TextStyle getTextStyle(String key) {
		return textStyles.get(key);
	}

	public Bitmap decodeFile(String path) {
		// A null or empty path gives null without touching the file system, and an undecodable
		// file also yields null.
		return StringUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path,
				decodeOptions);
	}

	public List<String> getImageStickerPaths() {
		return listFiles(imageStickerDir);
	}

	public List<String> getTextStickerPaths() {
		return listFiles(textStickerDir);
	}

	/**
	 * Runs CopyStickerTask through ApiThread under the tag copy_sticker.
	 */
	public void copyStickerAssets() {
		new ApiThread(new CopyStickerTask(this), "copy_sticker",
				true).start();
	}
}
