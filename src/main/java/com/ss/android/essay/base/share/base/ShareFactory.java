/*
 * Supplies the sharing framework with its context values: the bound activity, the app key and app
 * name, a fixed "client_share" source, and an executor. Key and name are read from AppData once
 * per instance, when it is constructed. The activity and the share icon path stay null until bind
 * is called.
 */
package com.ss.android.essay.base.share.base;

import android.app.Activity;

import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.share.interfaces.factory.ShareFactoryContext;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareFactory extends ShareFactoryContext {
	/**
	 * A single-thread executor shared by every instance, so tasks from all factories run one at a
	 * time in the order they are submitted.
	 */
	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private Activity activity;
	private String shareUrl;
	private Executor executor = EXECUTOR;
	private final String appKey = AppData.initAdSdkIfNeeded().getAppKey();
	private final String appName = AppData.initAdSdkIfNeeded().getAppName();
	private final String source = "client_share";

	@Override
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Looks up the icon path from the given activity on every call and returns this so calls can
	 * be chained.
	 */
	public ShareFactory bind(Activity act) {
		this.activity = act;
		this.shareUrl = new ShareIconManager(act).getShareIconPath();
		return this;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public Executor getExecutor() {
		return executor;
	}
}
