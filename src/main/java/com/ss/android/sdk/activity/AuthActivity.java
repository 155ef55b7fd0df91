/*
 * Runs a web-based third-party authorization page in a WebView and hands the callback back to the
 * caller. initViews checks for an http data URL, finds the platform from its "platform" query
 * parameter, may show a recommend-after-auth bar, and loads the page. AuthWebViewClient sends
 * URL-loading decisions to handleUrl, which catches the "snssdk" callback, puts it in the result
 * intent and finishes. ProgressChromeClient and the handler share the progress bar: each progress
 * update cancels any pending hide, and reaching 100 or a load error schedules a delayed hide.
 */
package com.ss.android.sdk.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.WebViewHelper;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;

/**
 * 集成第三方授权api的Activity
 *
 */
public class AuthActivity extends BaseTitleBarActivity implements SdkActivity {

    WebView webView;

    ProgressBar progressBar;
    
    Handler handler;

    Runnable progressHideRunnable;
    
    View bottomBar;
    
    CheckBox recommendCheckBox;
    
    SpipeDataManager platformManager;
    
    private TextView recommendText;
    
    /**
     * Matched from SpipeDataManager's platform list in initViews; stays null when the URL names no
     * platform or no entry matches, which keeps the recommend bar hidden and leaves out the
     * platform extra.
     */
    ChannelInfo platform = null;
    
    /**
     * Read from a boolean resource; when false the bottom bar stays hidden and handleUrl skips the
     * share step.
     */
    boolean recommendEnabled = false;

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            if (newProgress >= 100) {
                postHideProgress();
            }
        }
    }
    
    void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Cancelling the pending hide keeps a bar that was about to fade out from vanishing while
        // a new page is still loading.
        handler.removeCallbacks(progressHideRunnable);
        if (progressBar.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            progressBar.startAnimation(anim);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            postHideProgress();
        }

        @Override
        @TargetApi(8)
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.w("AuthActivity", "ssl error: " + error);
            // Cancelling stops the load on any SSL error instead of letting it go on.
            handler.cancel();
        }

    }

    /**
     * Returns true when the URL was handled here, so the WebView does not load it; a URL that does
     * not start with "snssdk" returns false and loads as usual.
     */
    boolean handleUrl(String url) {
        Logger.d("AuthActivity", "loading url: " + url);
        if (url.startsWith("snssdk")) {
            if (recommendEnabled) {
                try {
                    // The callback counts as a successful authorization when session_key is
                    // present and non-empty; any parse failure is swallowed, so the result below
                    // is still returned.
                    boolean isAuth = !StringUtils.isEmpty(Uri.parse(url).getQueryParameter("session_key"));
                    // Sharing is only considered for a platform that is not already bound.
                    if (isAuth && platform != null && !platform.bound) {
                        if (recommendCheckBox.isChecked()) {
                            platformManager.shareAppAfterAuth(this, platform);
                            EventLogger.onEvent(this, "xiangping", "auth_recommend_off");
                        } else {
                            EventLogger.onEvent(this, "xiangping", "auth_recommend_off");
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            // The raw callback URL goes back under "callback", plus the platform name when known,
            // with RESULT_OK whether or not a session key was present.
            Intent intent = new Intent();
            intent.putExtra("callback", url);
            if (platform != null) {
                intent.putExtra("platform", platform.name);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The handler and hide runnable are created before the URL check, so they exist even when
        // the activity finishes early.
        handler = new Handler();
        progressHideRunnable = new HideProgressRunnable(this);

        Intent intent = getIntent();
        String dataString = intent.getDataString();
        // Only data strings that begin with "http" are loaded; a missing URL or one with another
        // scheme closes the screen without setting a result.
        if (dataString == null || !dataString.startsWith("http")) {
            finish();
            return;
        }

        titleView.setText(R.string.ss_authorize_title);
        
        String platformName = null;
        // Parsing is best effort: if it throws, the generic authorize title set above is kept.
        try {
            Uri u = Uri.parse(dataString);
            platformName = u.getQueryParameter("platform");
            if (platformName != null) {
                ChannelInfo channel = ChannelInfo.getByName(platformName);
                if (channel != null) {
                    titleView.setText(channel.nameResId);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        
        platformManager = SpipeDataManager.getInstance();

        if (platformName != null) {
            for (ChannelInfo platform : platformManager.getPlatforms()) {
                if (platform.name.equals(platformName)) {
                    this.platform = platform;
                    break;
                }
            }
        }
        
        recommendText = (TextView) findViewById(R.id.ss_recommend_auth);
        recommendEnabled = getResources().getBoolean(R.bool.enable_recommend_upon_auth);
        bottomBar = findViewById(R.id.ss_bottom_bar);
        recommendCheckBox = (CheckBox) findViewById(R.id.ss_checkbox);
        if (recommendEnabled && (platform != null && !platform.bound)) {
            bottomBar.setVisibility(View.VISIBLE);
            // For example, "sina_weibo" and "qq_weibo" get the weibo wording with the box checked,
            // "qzone_sns" gets the other wording with the box unchecked, and any other platform
            // gets the other wording with the box checked.
            if (!"sina_weibo".equals(platform.name) && !"qq_weibo".equals(platform.name)) {
                recommendText.setText(R.string.ss_recommend_upon_auth_other);
            } else {
                recommendText.setText(R.string.ss_recommend_upon_auth_weibo);
            }
            if ("qzone_sns".equals(platform.name)) {
                recommendCheckBox.setChecked(false);
            } else {
                recommendCheckBox.setChecked(true);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.ss_htmlprogessbar);

        CookieManager.getInstance().setAcceptCookie(true);

        webView = (WebView) findViewById(R.id.ss_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // With multiple-window support off, a page that tries to open a new window loads in this
        // WebView instead.
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        UrlUtils.loadUrl(dataString, webView);
        Logger.d("Spipe_Auth", "url: " + dataString);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ss_auth_activity;
    }

    @Override
    protected void onDestroy() {
        WebViewHelper.destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebViewHelper.pauseWebView(this, webView);
    }
    
    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            progressBar.startAnimation(anim);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Repeated calls collapse into a single hide that fires 500 ms after the last call.
     */
    public void postHideProgress() {
        handler.removeCallbacks(progressHideRunnable);
        handler.postDelayed(progressHideRunnable, 500);
    }

}
