/*
 * Hosts a web page in a fragment and connects it to a JS bridge, an analytics tracker, a
 * fullscreen video frame, an image gallery dialog and an optional app-download status bar.
 * onCreateView finds the views first, then onActivityCreated reads the arguments bundle,
 * configures the WebView with the inner BrowserWebViewClient and BrowserChromeClient, and loads
 * the starting URL. Page events flow from those clients into the progress bar, the PageListener,
 * the tracker and the overridable hooks onLoadStart, onLoadFinished and handleUri. A background
 * DownloadStatusTask looks up the download for the ad URL and keeps the status bar in step, with
 * its listener registered and unregistered across resume, pause and destroy.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.DownloadManager;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.ImageGalleryDialog;
import com.ss.android.newmedia.app.ImageListCallback;
import com.ss.android.newmedia.app.JsBridge;
import com.ss.android.newmedia.app.LargeImageLoader;
import com.ss.android.newmedia.app.WebViewHelper;
import com.ss.android.newmedia.app.WebViewTracker;
import com.ss.android.newmedia.data.OpenUrlUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.downloads.DownloadDispatcher;
import com.ss.android.newmedia.ui.webview.SSWebView;
import com.ss.android.newmedia.ui.webview.WebViewSettings;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.app.BaseWebChromeClient;
import com.ss.android.base.NightModeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BrowserFragment extends BaseFragment
		implements WeakHandler.HandlerCallback, ImageListCallback {

	/**
	 * Callbacks for a host that wants page lifecycle events; the web view client calls them in the
	 * order start, then either finish or error (an error is usually followed by a finish).
	 */
	public static interface PageListener {
		void onPageStart();

		void onPageFinish();

		void onError(int mErrCode);
	}

	/**
	 * Minimum stay in milliseconds before onPause reports stay time; a page paused 2500 ms after
	 * onResume reports nothing, one paused after 4000 ms reports 4000.
	 */
	private static final long PAGE_MIN_DURATION = 3000L;

	static void logWebEvent(WebView webView, String label) {
		UrlUtils.debugWebView(webView, "BrowserFragment", label);
	}

	public WebView webView;
	protected AppConfig appData;
	protected PageListener listener;
	protected ProgressBar progressBar;
	protected String initialUrl;
	protected JsBridge jsBridge;
	protected Map<String, String> extraHeaders;
	/**
	 * Cleared in onPageStarted and set in onReceivedError, so onPageFinished passes !hasPageError
	 * to onLoadFinished for the load that just ended.
	 */
	protected boolean hasPageError;

	Context activityContext;
	public WebViewTracker webAnalytics;
	BrowserChromeClient chromeClient;
	boolean useWebTitle = false;
	private Resources resources;
	Runnable hideProgressRunnable;
	private boolean allowCustomView = true;
	Handler handler;
	FullscreenVideoFrame fullscreenFrame;
	View customView;
	android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
	String downloadUrl;
	String downloadAppName;
	String downloadAppExtra;
	String downloadAppLogExtra;
	String downloadAdType;
	int appAdFrom;
	DownloadStatusTask downloadTask;
	/**
	 * True from the first progress update until hideProgress runs; refresh uses it to choose
	 * between stopping and reloading.
	 */
	public boolean loading;
	final DownloadProgressListener downloadListener = new DownloadProgressListener();
	DownloadManager.DownloadTask downloadInfo;
	ProgressBar downloadProgress;
	TextView downloadStatusText;
	View downloadStatusBar;
	protected boolean useDayNight = false;
	protected boolean nightMode = false;
	boolean finishOnClose = false;
	/**
	 * Set by the first history update and read by showAdDialog, so the activity is finished only
	 * if the user never navigated within the page.
	 */
	boolean hasVisitedHistory = false;
	LargeImageLoader imageDialogHelper;
	ImageCache imageTaskQueue;
	ImageGalleryDialog imageDialog;
	private boolean appCacheEnabled;
	long adId = 0;
	/**
	 * Stamped in every onResume and read in onPause to measure how long the page was in the
	 * foreground.
	 */
	private long pageStartTime = 0;
	final long delayMillis = PAGE_MIN_DURATION;
	private String gdLabel;
	private String gdExtJson;
	/**
	 * True when an ad id is positive or a gd label was supplied; gates the close, leave and
	 * stay-time reports.
	 */
	private boolean shouldTrackAd;

	class BrowserChromeClient extends BaseWebChromeClient {
		BrowserChromeClient() {
			super(BrowserFragment.this);
		}

		/**
		 * Console messages are also handed to the JS bridge as URLs, so the page can reach the
		 * bridge through console output; any bridge exception is swallowed so a bad message cannot
		 * break the page.
		 */
		@Override
		public void onConsoleMessage(String paramString1, int paramInt,
				String paramString2) {
			if (Logger.debug())
				Logger.d("BrowserFragment", paramString1 + " -- line "
						+ paramInt);
			try {
				JsBridge bridge = BrowserFragment.this.jsBridge;
				if (bridge != null)
					bridge.handleUrl(paramString1);
			} catch (Exception e) {
				// ignore
			}

		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			JsBridge localt = jsBridge;
			if (localt == null)
				return;

			localt.dismissGeoDialog();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String paramString,
				GeolocationPermissions.Callback paramCallback) {
			JsBridge localt = jsBridge;
			if (localt == null)
				return;

			localt.showGeoDialog(paramString, paramCallback);
		}

		/**
		 * Undoes onShowCustomView in reverse: title bar back, frame hidden, fullscreen off, then
		 * the WebView is told through the saved callback that its custom view is gone. With no
		 * custom view showing, only the stale callback is dropped.
		 */
		@Override
		public void onHideCustomView() {
			if (customView == null) {
				customViewCallback = null;
			} else {
				if ((getActivity() != null)
						&& ((getActivity() instanceof BaseTitleBarActivity))) {
					BaseTitleBarActivity localp = (BaseTitleBarActivity) getActivity();
					localp.showTitleBar();
				}
				fullscreenFrame.setVisibility(View.GONE);
				fullscreenFrame.removeView(customView);
				ViewUtils.setFullScreen(getActivity(), false);
				customView = null;
				customViewCallback.onCustomViewHidden();
			}
		}

		/**
		 * Each update shows the bar and cancels a pending hide in setProgress; at 100 a hide is
		 * scheduled, so a late update cancels it again.
		 */
		@Override
		public void onProgressChanged(WebView paramWebView, int paramInt) {
			setProgress(paramInt);
			if (paramInt >= 100) {
				scheduleProgressHide();
			}
		}

		@Override
		public void onReceivedTitle(WebView paramWebView, String paramString) {
			super.onReceivedTitle(paramWebView, paramString);
			// The page title replaces the activity title only when the bundle asked for it and the
			// title is not empty.
			if ((useWebTitle) && (getActivity() != null)
					&& (!StringUtils.isEmpty(paramString))) {
				getActivity().setTitle(paramString);
			}
		}

		public void onSelectionStart(WebView paramWebView) {
		}

		@Override
		public void onShowCustomView(View paramView,
				android.webkit.WebChromeClient.CustomViewCallback paramCallback) {
			// Only one custom view may be shown at a time; a second request is refused at once
			// through its own callback, leaving the current one in place. The flag comes from
			// AppConfig, so with it off every request is ignored.
			if (allowCustomView) {
				if (customView != null) {
					paramCallback.onCustomViewHidden();
				} else {
					FragmentActivity localObject = getActivity();
					if ((localObject != null) && (localObject instanceof BaseTitleBarActivity)) {
						BaseTitleBarActivity f = (BaseTitleBarActivity) localObject;
						f.hideTitleBar();
					}
					customViewCallback = paramCallback;
					fullscreenFrame.addView(paramView);
					customView = paramView;
					ViewUtils.setFullScreen(localObject, true);
					fullscreenFrame.setVisibility(View.VISIBLE);
					fullscreenFrame.requestFocus();
				}
			}
		}
	}

	class BrowserWebViewClient extends WebViewClient {
		@Override
		public void doUpdateVisitedHistory(WebView paramWebView,
				String paramString, boolean paramBoolean) {
			if (Logger.debug()) {
				Logger.v("BrowserFragment",
						"doUpdateVisitedHistory " + paramWebView.getUrl() + " "
								+ paramString + " " + paramBoolean);
			}
			super.doUpdateVisitedHistory(paramWebView, paramString,
					paramBoolean);
			hasVisitedHistory = true;
			BrowserFragment.logWebEvent(paramWebView, "updateHistory");
			// Analytics for history changes are recorded only for ad pages, i.e. when the bundle
			// carried a positive ad id.
			if (adId > 0L) {
				webAnalytics.onUpdateHistory(paramWebView, paramString, paramBoolean);
			}
		}

		@Override
		public void onLoadResource(WebView paramWebView, String url) {
			if (Logger.debug()) {
				if (!UrlUtils.isHttpUrl(url)) {
					Logger.d("BrowserFragment", "onLoadResource " + url);
				}
			}
			// Every resource URL the page loads is passed to the JS bridge, which lets the page
			// signal it by requesting specific URLs; failures are ignored.
			JsBridge localt = jsBridge;
			if (localt != null) {
				try {
					localt.dispatchUrl(url);
				} catch (Exception e) {
					// ignore
				}
			}
		}

		@Override
		public void onPageFinished(WebView paramWebView, String paramString) {
			if (Logger.debug()) {
				Logger.v("BrowserFragment", "onPageFinished " + paramString);
			}
			if (webAnalytics != null) {
				webAnalytics.onPageFinished(paramWebView, paramString);
			}
			// The hook runs before the listener, so a subclass sees the result first.
			onLoadFinished(!hasPageError);
			PageListener listener = BrowserFragment.this.listener;
			if (listener != null) {
				listener.onPageFinish();
			}
			super.onPageFinished(paramWebView, paramString);
		}

		@Override
		public void onPageStarted(WebView paramWebView, String paramString,
				Bitmap paramBitmap) {
			super.onPageStarted(paramWebView, paramString, paramBitmap);
			if (Logger.debug()) {
				Logger.v("BrowserFragment", "onPageStarted " + paramString);
			}
			if (listener != null) {
				listener.onPageStart();
			}
			if (webAnalytics != null) {
				// The tracker is given the fragment's initial URL alongside the current one, so it
				// can relate redirects and navigations to the entry page.
				webAnalytics.onPageStarted(paramWebView, paramString, true, initialUrl);
			}
			// The error flag is reset for each new page before the hook runs, so an error on a
			// previous page does not mark this one as failed.
			hasPageError = false;
			onLoadStart();
		}

		@Override
		public void onReceivedError(WebView paramWebView, int paramInt,
				String paramString1, String paramString2) {
			// An error ends progress display the same way a completed load does, through the
			// debounced hide.
			scheduleProgressHide();
			if (listener != null) {
				listener.onError(paramInt);
			}
			if (webAnalytics != null) {
				webAnalytics.onReceivedError(paramWebView, paramInt, paramString2);
			}
			hasPageError = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView paramWebView,
				String paramString) {
			// Returning false lets the WebView load the URL itself; true means this method
			// consumed it.
			boolean handled = false;
			if (Logger.debug()) {
				Logger.d("BrowserFragment", "shouldOverrideUrlLoading "
						+ paramString);
			}
			// Plain web URLs are only recorded and then loaded by the WebView.
			if (UrlUtils.isHttpUrl(paramString)) {
				if (webAnalytics != null) {
					webAnalytics.onOverrideUrl(paramWebView, paramString);
				}
			} else {
				try {
					Uri localUri = Uri.parse(paramString);
					// A URL without a scheme makes getScheme return null, the call throws inside
					// the try, and the outer catch logs it, leaving handled false.
					String scheme = localUri.getScheme().toLowerCase();
					// Empty and about: schemes fall through with handled false, so the WebView
					// loads them itself.
					if (!TextUtils.isEmpty(scheme) && !"about".equals(scheme)) {
						// This one custom scheme is always consumed: the bridge takes it when it
						// recognises the URI, otherwise it goes to the overridable handleUri hook.
						boolean bool = "bytedance".equals(scheme);
						if (bool) {
							if (jsBridge != null && jsBridge.isHandledUri(localUri)) {
								try {
									jsBridge.handleUri(localUri);
								} catch (Exception e) {
									Logger.w("BrowserFragment",
											"TTAndroidObj handleUri exception: "
													+ e);
								}
							} else {
								handleUri(localUri, paramWebView);
							}
							handled = true;
						} else if (!"http".equals(scheme) && !"https".equals(scheme)) {
							// Schemes that AppConfig says to intercept are swallowed silently; any
							// other non-web scheme is opened through a view intent, and is marked
							// handled even when no app can open it.
							if (appData.isInterceptUrl(paramString)) {
								handled = true;
							} else {
								String url = paramString;

								// These two local schemes are rewritten by OpenUrlUtils before the
								// intent is started.
								if (("sslocal".equals(scheme))
										|| ("localsdk".equals(scheme))) {
									url = OpenUrlUtils.convertLocalUrl(paramString);
								}
								try {
									UrlUtils.startViewIntent(getActivity(), url);
								} catch (Exception e) {
									Logger.w("TAG", "action view " + url
											+ " exception: " + e);
								}
								handled = true;
							}
						}
					}
				} catch (Exception e) {
					Logger.w("TAG", "view url " + paramString
							+ " exception: " + e);
				}
			}

			return handled;
		}
	}

	/**
	 * Override point for subclasses with a different layout; onCreateView uses the result without
	 * a null check, so the layout must contain this id.
	 */
	protected SSWebView findWebView(View paramView) {
		return ((SSWebView) paramView.findViewById(R.id.ss_webview));
	}

	/**
	 * Each progress update cancels any scheduled hide and makes the bar visible again, so a hide
	 * queued by an earlier 100% or error does not fire while a new load is running.
	 */
	public void setProgress(int paramInt) {
		loading = true;
		if (progressBar != null) {
			progressBar.setProgress(paramInt);
			handler.removeCallbacks(hideProgressRunnable);
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Receives the custom-scheme URIs the JS bridge did not claim; empty here so subclasses can
	 * act on them.
	 */
	protected void handleUri(Uri uri, WebView webView) {
		// Do nothing;
	}

	public void setListener(PageListener listener) {
		this.listener = listener;
	}

	/**
	 * The URL is loaded at once; only when hideProgress is set does it also post an
	 * ActivityUpdateRunnable on the WebView for 1000 ms later. Nothing happens before onCreateView
	 * has set the WebView.
	 */
	public void loadUrlDelayed(String url, boolean hideProgress) {
		if (webView != null) {
			UrlUtils.loadUrl(url, webView);
			if (hideProgress) {
				webView.postDelayed(new ActivityUpdateRunnable(this), 1000L);
			}
		}
	}

	/**
	 * Opens the gallery for images reported through the JS bridge. The dialog, its cache and its
	 * loader are built once on first use and reused; a call while the dialog is already showing,
	 * with an empty list, or while the fragment is inactive is ignored.
	 */
	@Override
	public void onImagesLoaded(List<ImageInfo> imageList, int pos) {
		if (imageList == null || imageList.isEmpty() || !isActive()) {
			return;
		}

		if (imageDialog == null || !imageDialog.isShowing()) {
			if (imageDialog == null) {
				this.imageTaskQueue = new ImageCache();
				AvatarCache cache = new AvatarCache(activityContext);
				this.imageDialog = new ImageGalleryDialog(activityContext, cache,
						true);
				this.imageDialogHelper = new LargeImageLoader(activityContext,
						imageTaskQueue, cache, imageDialog, imageDialog);
				imageDialog.setImageLoader(imageDialogHelper);
			}
			imageDialog.setImages(imageList, pos);
			imageDialog.show();
			imageDialog.refresh();
		}
	}

	public void loadUrl(String url) {
		loadUrlDelayed(url, false);
	}

	/**
	 * Hook called from onPageFinished with true when no error was received since the page started.
	 */
	protected void onLoadFinished(boolean success) {
	}

	public void setFinishOnClose(boolean finishOnclose) {
		this.finishOnClose = finishOnclose;
	}

	/**
	 * Called from onActivityCreated before the first load; subclasses can override it to fill
	 * headers sent with the initial URL.
	 */
	protected void initExtraHeaders() {
		extraHeaders = new HashMap<String, String>();
	}

	/**
	 * Override point; a replacement layout must keep the ids that onCreateView looks up, because
	 * they are used without null checks.
	 */
	protected int getLayoutId() {
		return R.layout.browser_fragment;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void handleMsg(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			return;
		// The only message handled is the one onPause schedules two minutes after the fragment
		// goes to the background; every other code returns here.
		case 10011:
		}

		// Stop network loads while the page stays in the background.
		if ((isViewValid()) || (webView == null)) {
			return;
		}

		try {
			webView.getSettings().setBlockNetworkLoads(true);
		} catch (Exception e) {
			// Do nothing;
		}
	}

	/**
	 * The bridge is created once from AppConfig with the shared download listener and this
	 * fragment as image callback; it is re-pointed at the current WebView on every call.
	 */
	protected void initJsBridge() {
		if (jsBridge == null) {
			this.jsBridge = appData.createJsBridge(activityContext,
					downloadListener);
			jsBridge.setImageListener(this);
		}
		jsBridge.setWebView(webView);
	}

	public void clearHistory() {
		if (webView != null) {
			webView.clearHistory();
		}
	}

	/**
	 * Acts as a toggle: while a load is in progress (loading set by setProgress) it stops it,
	 * otherwise it reloads. Requires the WebView to exist.
	 */
	public void refresh() {
		EventLogger.onEvent(getActivity(), "webview", "click_refresh");
		if (loading) {
			webView.stopLoading();
		} else {
			webView.reload();
		}
	}

	public void hideProgress() {
		loading = false;
		if ((progressBar != null)
				&& (progressBar.getVisibility() == View.VISIBLE)) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Debounced hide: any pending hide is cancelled and a new one posted 500 ms out, so repeated
	 * calls within that window hide the bar only once.
	 */
	public void scheduleProgressHide() {
		handler.removeCallbacks(hideProgressRunnable);
		handler.postDelayed(hideProgressRunnable, 500);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler and hide runnable must exist before the clients are attached below, because
		// progress and error callbacks use them.
		this.handler = new WeakHandler(this);
		this.hideProgressRunnable = new ActivityRefreshRunnable(this);
		this.activityContext = getActivity();
		this.appData = AppConfig.getInstance();
		this.resources = activityContext.getResources();
		this.allowCustomView = appData.isAllowHtmlVideo();
		initJsBridge();
		Bundle localBundle = getArguments();
		boolean hardwareAccelerate = false;
		boolean noHwAcceleration = false;
		String url = "";
		String refer = null;
		String trackKey = null;
		if (localBundle != null) {
			noHwAcceleration = localBundle.getBoolean("bundle_no_hw_acceleration",
					false);
			this.appCacheEnabled = localBundle.getBoolean("bundle_enable_app_cache",
					false);
			String str = localBundle.getString("bundle_url");
			if (str == null) {
				str = "";
			}

			this.downloadUrl = localBundle.getString("bundle_download_url");
			this.downloadAppName = localBundle.getString("bundle_download_app_name");
			this.downloadAppExtra = localBundle
					.getString("bundle_download_app_extra");
			this.downloadAppLogExtra = localBundle
					.getString("bundle_download_app_log_extra");

			// The local flag is read from the from-app-ad key; together with a download URL and
			// AppConfig permission it decides whether the download bar is shown.
			hardwareAccelerate = localBundle.getBoolean("bundle_is_from_app_ad");
			this.useDayNight = localBundle
					.getBoolean("bundle_use_day_night", false);
			refer = localBundle.getString("referer");
			this.adId = localBundle.getLong("ad_id", 0L);
			this.useWebTitle = localBundle.getBoolean(
					"bundle_user_webview_title", false);
			this.appAdFrom = localBundle.getInt("bundle_app_ad_from", 0);
			this.gdLabel = localBundle.getString("gd_label");
			this.gdExtJson = localBundle.getString("gd_ext_json");
			url = str;
			trackKey = localBundle.getString("webview_track_key");
		}
		// Hardware acceleration is off if either the bundle or AppConfig disables it.
		if (!noHwAcceleration) {
			noHwAcceleration = appData.isWebViewHwAccelerationDisabled();
		}
		// The download bar view comes from onCreateView, which the fragment lifecycle runs before
		// this method.
		if ((!hardwareAccelerate) || (StringUtils.isEmpty(this.downloadUrl))
				|| (!AppConfig.getInstance().isInsideDownloadManagerAllowed())) {
			this.downloadStatusBar.setVisibility(View.GONE);
		} else {
			// Values other than 1, 2 or 3 leave downloadAdType null for the event below.
			switch (appAdFrom) {
			case 1:
				downloadAdType = "feed_download_ad";
				break;
			case 2:
				downloadAdType = "detail_download_ad";
				break;
			case 3:
				downloadAdType = "comment_download_ad";
				break;
			}
			downloadStatusBar.setVisibility(View.VISIBLE);
			downloadTask = new DownloadStatusTask();
			AsyncTaskUtils.executeAsyncTask(downloadTask, new String[]{downloadUrl});
			JSONObject extraJson = null;
			try {
				if (!StringUtils.isEmpty(downloadAppLogExtra)) {
					extraJson = new JSONObject();
					extraJson.put("log_extra", downloadAppLogExtra);
				}
				// The app extra is parsed as a long; a missing or non-numeric value throws, and
				// the catch below keeps the page loading without the event.
				EventLogger.onEvent(activityContext, downloadAdType,
						"detail_show", Long.valueOf(downloadAppExtra).longValue(), 0L, extraJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CookieManager.getInstance().setAcceptCookie(true);
		this.webView.setDownloadListener(new DownloadStartListener(this));
		WebViewSettings.from(getActivity()).enableHardwareAcceleration(!noHwAcceleration)
				.apply(webView);
		this.appData.applyUserAgent(this.webView);
		this.webView.setWebViewClient(new BrowserWebViewClient());
		this.chromeClient = new BrowserChromeClient();
		this.webView.setWebChromeClient(this.chromeClient);
		// The bundle flag picks between the two cache modes passed here.
		this.webView.getSettings().setCacheMode(appCacheEnabled ? 1 : -1);
		this.initialUrl = url;
		this.webAnalytics = new WebViewTracker();
		this.initExtraHeaders();
		this.shouldTrackAd = adId > 0L || !StringUtils.isEmpty(gdLabel);
		// A track key found in the URL wins; the one from the bundle is used only when the URL has
		// none.
		String str2 = WebViewTracker.getTrackKey(url);
		if (StringUtils.isEmpty(str2)) {
			str2 = trackKey;
		}
		if (!StringUtils.isEmpty(str2)) {
			this.webAnalytics.setTrackKey(str2);
		}
		// Loads last, after clients, settings, headers and track key are in place, so the first
		// page's callbacks see a fully configured fragment.
		UrlUtils.loadUrlWithHeaders(url, webView, refer, true,
				extraHeaders);
	}

	@Override
	public void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		if (chromeClient != null) {
			// Results are forwarded so the chrome client can finish requests it started on behalf
			// of the page.
			chromeClient.onActivityResult(paramInt1, paramInt2, paramIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		this.progressBar = (ProgressBar) root
				.findViewById(R.id.ss_htmlprogessbar);
		this.webView = findWebView(root);
		this.webView.setScrollBarStyle(0);
		this.fullscreenFrame = ((FullscreenVideoFrame) root
				.findViewById(R.id.customview_layout));
		this.fullscreenFrame.setListener(new FullscreenHideCallback(this));
		this.downloadStatusBar = root.findViewById(R.id.download_status_bar);
		this.downloadStatusBar.setOnClickListener(new NoOpClickListener(this));
		this.downloadProgress = (ProgressBar) root
				.findViewById(R.id.download_progress);
		this.downloadStatusText = (TextView) root
				.findViewById(R.id.download_status);
		this.downloadStatusText
				.setOnClickListener(new BrowserDownloadClickListener(this));
		// Hidden here and shown later by onActivityCreated only when the download conditions hold.
		this.downloadStatusBar.setVisibility(View.GONE);
		return root;
	}

	/**
	 * Teardown order: image loader and cache, the download lookup (cancelled only if still
	 * running), the download listener, ad reports, the bridge, and finally the WebView itself, so
	 * nothing released earlier can still be driven by the page.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageDialogHelper != null) {
			imageDialogHelper.release();
			imageDialogHelper = null;
		}
		if (imageTaskQueue != null) {
			imageTaskQueue.clear();
			imageTaskQueue = null;
		}
		imageDialog = null;

		if (downloadTask != null
				&& AsyncTask.Status.FINISHED != downloadTask.getStatus()) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (downloadInfo != null) {
			DownloadDispatcher.getInstance(activityContext)
					.unregisterListener(Long.valueOf(downloadInfo.id), downloadListener);
		}
		this.downloadInfo = null;
		if (this.shouldTrackAd && this.webAnalytics != null) {
			this.webAnalytics.reportAdClose(getActivity(), this.adId);
		}
		if (this.webAnalytics != null) {
			this.webAnalytics.reportLoadResult(getActivity(), this.adId, this.downloadAppLogExtra);
		}
		if (jsBridge != null) {
			jsBridge.unregisterInstance();
		}
		WebViewHelper.destroyWebView(webView);
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		// Ad leave and stay-time reports are sent only when the activity is actually finishing,
		// not on every pause.
		if (this.shouldTrackAd && this.webAnalytics != null && activity != null
				&& activity.isFinishing()) {
			JSONObject extraJson = null;
			if (!StringUtils.isEmpty(gdExtJson)) {
				try {
					extraJson = new JSONObject(gdExtJson);
				} catch (Exception e) {
				}
			}

			webAnalytics.reportPageLeave(webView, new ItemKey(0L), adId, gdLabel,
					extraJson);
			long duration = System.currentTimeMillis() - pageStartTime;
			if (duration > PAGE_MIN_DURATION) {
				webAnalytics.reportStayTime(activity, duration, adId, gdLabel, extraJson);
			}
		}
		webView.onPause();
		WebViewHelper.pauseWebView(getActivity(), webView);
		// Schedules the background message only when the activity stays alive and the JS bridge
		// does not trust the initial URL; onResume cancels it.
		if ((handler != null) && (activity != null) && (!activity.isFinishing())
				&& (!jsBridge.isTrustedUrl(initialUrl))) {
			this.handler.sendEmptyMessageDelayed(10011, 120000L);
		}
		// The download listener is dropped while paused; onResume starts a fresh lookup whose
		// completion registers it again.
		if ((downloadInfo != null) && (AppConfig.getInstance().isInsideDownloadManagerAllowed())) {
			DownloadDispatcher
					.getInstance(activityContext)
					.unregisterListener(Long.valueOf(downloadInfo.id), downloadListener);
		}
		JsBridge localObject = jsBridge;
		if (localObject != null) {
			localObject.onPause();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		// Reverses the network block that handleMsg may have applied in the background, and
		// cancels a still-pending block.
		if (this.webView != null) {
			this.webView.getSettings().setBlockNetworkLoads(false);
			if (handler != null) {
				this.handler.removeMessages(10011);
			}
		}

		this.pageStartTime = System.currentTimeMillis();

		super.onResume();
		webView.onResume();
		if (this.imageDialogHelper != null) {
			this.imageDialogHelper.resume();
		}
		updateBackground();
		if ((!StringUtils.isEmpty(this.downloadUrl))
				&& (!StringUtils.isEmpty(this.downloadAppExtra))
				&& (AppConfig.getInstance().isInsideDownloadManagerAllowed())) {
			// Any lookup still running is cancelled before a fresh one starts, so only the newest
			// result updates the bar.
			if ((this.downloadTask != null)
					&& (this.downloadTask.getStatus() != AsyncTask.Status.FINISHED)) {
				this.downloadTask.cancel(true);
				this.downloadTask = null;
			}

			this.downloadTask = new DownloadStatusTask();
			AsyncTaskUtils.executeAsyncTask(this.downloadTask,
					new String[]{this.downloadUrl});
		}
		JsBridge localObject = this.jsBridge;
		if (localObject != null) {
			localObject.resumeCallbacks();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LargeImageLoader localLargeImageLoader = imageDialogHelper;
		if (localLargeImageLoader != null) {
			localLargeImageLoader.pause();
		}
	}

	protected void onLoadStart() {

	}

	/**
	 * The day colour is applied first; with day/night enabled it is replaced by the night colour
	 * when night mode is on. The night mode flag is re-read on every call.
	 */
	protected void updateBackground() {
		this.webView.setBackgroundColor(resources.getColor(R.color.browser_fragment_bg));
		this.nightMode = NightModeManager.isNightMode();
		if (this.useDayNight) {
			if (this.nightMode) {
				this.webView.setBackgroundColor(resources.getColor(R.color.browser_fragment_bg_night));
			} else {
				this.webView.setBackgroundColor(resources.getColor(R.color.browser_fragment_bg));
			}
		}
	}

	/**
	 * Shows the download dialog for an app link found in the page, attaching the target URL,
	 * current page, initial page (only when different) and ad id as tracking data. When no dialog
	 * is shown, an activity that should finish on close is finished, unless the user navigated
	 * within the page or it is already finishing. All exceptions are swallowed.
	 */
	final void showAdDialog(String url, String btnText,
			String contentText, String packageName, long appId) {
		try {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}

			JSONObject extraJson = new JSONObject();
			extraJson.put("url", url);
			String refer = null;
			if (this.webView != null) {
				refer = this.webView.getUrl();
				extraJson.put("referer_url", refer);
			}
			if ((!StringUtils.isEmpty(refer)) && (!refer.equals(this.initialUrl))) {
				extraJson.put("init_url", this.initialUrl);
			}
			extraJson.put("ad_id", this.adId);
			JSONObject adJson = new JSONObject();
			adJson.put("label", "browser");
			adJson.put("ext_json", extraJson);
			AlertDialog dialog = UrlUtils.showDownloadDialog(activity, appData,
					url, btnText, contentText, packageName, appId, adJson);
			if (dialog == null) {
				if (finishOnClose && !hasVisitedHistory && !activity.isFinishing()) {
					activity.finish();
				}
			} else {
				dialog.setOnDismissListener(new DialogDismissFinishListener(this,
						activity));
			}
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Progress callbacks can arrive off the main thread, so each one is posted as a
	 * DownloadStateUpdater to the fragment's handler, created in onActivityCreated, rather than
	 * touching views directly.
	 */
	class DownloadProgressListener
			implements DownloadDispatcher.Listener {
		final BrowserFragment owner = BrowserFragment.this;
		long downloadId;

		@Override
		public void onDownloadProgress(DownloadManager.DownloadTask downloadTask, int what, long total,
				long progress, long extra) {
			BrowserFragment.this.handler
					.post(new DownloadStateUpdater(this, downloadTask, what,
							total, progress));
		}

		@Override
		public void setDownloadId(long id) {
			this.downloadId = id;
		}
	}

	class DownloadStatusTask extends AsyncTask<String, Object, DownloadManager.DownloadTask> {
		/**
		 * Runs in the background and looks up the download task by the first URL; it returns null
		 * with no context, a null array, or an empty URL.
		 */
		protected DownloadManager.DownloadTask loadDownloadInfo(String... downloadUrls) {
			if ((downloadUrls != null)
					&& ((downloadUrls.length < 1) || (!TextUtils.isEmpty(downloadUrls[0])))) {
				if (activityContext != null) {
					String downloadUrl = downloadUrls[0];
					return DownloadManager.getInstance(BrowserFragment.this.activityContext)
							.getTask(downloadUrl);
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread after the lookup. It skips cancelled runs and, for a valid task,
		 * registers the progress listener and sets the button text, background and progress bar
		 * from the task status; otherwise it unregisters any previous listener and shows the plain
		 * download label.
		 */
		protected void updateDownloadButton(DownloadManager.DownloadTask info) {
			super.onPostExecute(info);
			if (!isCancelled()) {
				try {
					if ((AppConfig.getInstance().isInsideDownloadManagerAllowed()) && (info != null)
							&& (info.id > -1L)
							&& (!DownloadManager.getInstance(activityContext)
									.isDownloadInvalid(info))) {
						if (info != null) {
							DownloadDispatcher
									.getInstance(activityContext).registerListener(
											Long.valueOf(info.id),
											downloadListener,
											downloadAppExtra, appAdFrom);
						}
						downloadInfo = info;
						downloadStatusText.setTextColor(
								getResources().getColor(R.color.detail_download_white));
						String text;
						// Statuses 1 and 2 offer pause and 4 offers resume, both with the progress
						// bar; 8 offers open or install depending on whether the package is
						// installed; 16 offers restart; anything else shows the plain download
						// label.
						switch (info.status) {
						case 1:
						case 2:
							text = getResources().getString(R.string.detail_download_pause);
							downloadProgress.setVisibility(View.VISIBLE);
							downloadStatusText.setBackgroundResource(0);
							break;
						case 4:
							text = getResources().getString(R.string.detail_download_resume);
							downloadProgress.setVisibility(View.VISIBLE);
							downloadStatusText.setBackgroundResource(0);
							break;
						case 8:
							if (PackageUtils.isAppInstalled(activityContext, info.packageName)) {
								text = getResources().getString(R.string.detail_download_open);
								downloadProgress.setVisibility(View.GONE);
								downloadStatusText
										.setBackgroundResource(R.drawable.detail_download_bg);
							} else {
								text = getResources().getString(R.string.detail_download_install);
								downloadProgress.setVisibility(View.GONE);
								downloadStatusText.setBackgroundResource(
										R.drawable.detail_download_success_bg);
								downloadStatusText.setTextColor(
										getResources().getColor(R.color.detail_download_blue));
							}
							break;
						case 16:
							text = getResources().getString(R.string.detail_download_restart);
							downloadProgress.setVisibility(View.GONE);
							downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
							break;
						default:
							text = getResources().getString(R.string.detail_download);
							downloadProgress.setVisibility(View.GONE);
							downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
							break;
						}
						if (info.totalBytes > 0L) {
							// The product is taken in long before dividing, so large byte counts
							// do not truncate; 300 of 1200 bytes gives 100 * 300 / 1200 = 25.
							int progress = (int) (100L * info.currentBytes / info.totalBytes);
							downloadProgress.setProgress(progress);
						} else {
							downloadProgress.setProgress(0);
						}
						downloadStatusText.setText(text);
					} else {
						if (BrowserFragment.this.downloadInfo != null) {
							DownloadDispatcher
									.getInstance(activityContext).unregisterListener(
											Long.valueOf(BrowserFragment.this.downloadInfo.id),
											BrowserFragment.this.downloadListener);
						}
						BrowserFragment.this.downloadInfo = null;
						String text = getResources().getString(R.string.detail_download);
						downloadProgress.setVisibility(View.GONE);
						downloadStatusText.setBackgroundResource(R.drawable.detail_download_bg);
						downloadStatusText.setText(text);
					}
					// Runs after both branches, so a valid task leaves the listener registered
					// here regardless of the earlier registration.
					if (BrowserFragment.this.downloadInfo != null)
						DownloadDispatcher
								.getInstance(BrowserFragment.this.activityContext)
								.registerListener(Long.valueOf(BrowserFragment.this.downloadInfo.id),
										BrowserFragment.this.downloadListener, BrowserFragment.this.downloadAppExtra,
										BrowserFragment.this.appAdFrom);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected DownloadManager.DownloadTask doInBackground(String... params) {
			return loadDownloadInfo(params);
		}

		@Override
		protected void onPostExecute(DownloadManager.DownloadTask info) {
			updateDownloadButton(info);
		}
	}
}
