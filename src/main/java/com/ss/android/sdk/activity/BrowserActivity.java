/*
 * Hosts a single browser fragment inside a title-bar activity. initViews reads the launching
 * intent's extras, fixes the screen orientation and wires the title-bar buttons. Only when
 * UrlUtils.isHttpUrl accepts the data string does it build an argument bundle and add the fragment
 * to the browser_fragment container. The fragment is held only through a weak reference, so
 * getWebView and refreshWebView must cope with it being gone or its view being invalid, and then
 * do nothing. A back press first walks the WebView's history and finishes the activity only when
 * no history is left.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ClipboardUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.app.ActionListener;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class BrowserActivity extends BaseTitleBarActivity implements ActionListener {

    private boolean useAnim = false;
    private boolean useSwipe = false;
    protected String title = "";
    /**
     * Read from the swipe_mode extra: 1 turns off canSwipeBack yet turns on isSwipeEnabled, 2 only
     * turns on isSwipeEnabled, and any other value leaves both to useSwipe and the default.
     */
    private int swipeMode = 0;
    /**
     * 0 requests the sensor orientation, 1 (the default) portrait, 2 landscape, and any other
     * value the sensor; a positive ad id forces 0.
     */
    private int orientation = 1;
    /**
     * Weak, so this activity does not keep the fragment alive by itself; every reader checks for
     * null and for a valid view.
     */
    private WeakReference<BrowserFragment> fragmentRef;
    /**
     * Both listeners are built with this activity as their argument.
     */
    private View.OnClickListener clickListener = new BrowserToolbarClickListener(this);
    PopupMenu.OnMenuItemClickListener menuItemClickListener = new BrowserMenuItemListener(this);
    protected ImageView closeButton;
    /**
     * Ids that hideMenuItem may hide; while this is null or empty, no item is hidden.
     */
    private List<Integer> hiddenMenuIds;

    /**
     * Hides an item only when the menu is non-null, the id is listed and the menu actually holds
     * that item; nothing here ever makes an item visible again.
     */
    void hideMenuItem(Menu menu, int hideItemId) {
        if (menu != null
                && hiddenMenuIds != null && !hiddenMenuIds.isEmpty()
                && hiddenMenuIds.contains(hideItemId)) {
            MenuItem hideItem = menu.findItem(hideItemId);
            if (hideItem != null) {
                hideItem.setVisible(false);
            }
        }
    }


    /**
     * 打开网页
     */
    final void openUrl(final String url) {
        // 跳转到其他浏览器
        if (!StringUtils.isEmpty(url)) {
            // Any failure to start the VIEW intent, such as no activity resolving the URI, is
            // caught and printed, so the browser stays open.
            try {
                final Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制链接
     */
    final void copyLink(String url) {
        // 复制链接到剪贴板
        if (!StringUtils.isEmpty(url)) {
            // Copies with an empty clip label; the success toast appears only when a non-empty URL
            // was copied.
            ClipboardUtils.copyText(this, "", url);
            showToast(R.string.toast_copylink_success);
        }
    }

    /**
     * Returns null when the fragment was never created, has been collected or reports an invalid
     * view, so onBackPressed then falls back to onBackClick.
     */
    final WebView getWebView() {
        BrowserFragment fragment = null;
        if (fragmentRef != null) {
            fragment = fragmentRef.get();
        }
        if (fragment != null && fragment.isViewValid()) {
            return fragment.webView;
        }
        return null;
    }

    @Override
    public void onAction() {
        // Turns off swiping on the overlay when one exists; calling this again has no further
        // effect.
        if (swipeOverlay != null) {
            swipeOverlay.setSwipeEnabled(false);
        }
    }

    void showToast(int textId) {
        ViewUtils.showToast(this, textId);
    }

    @Override
    protected void initViews() {
        // Defaults that hold when there is no intent or an extra is missing; an adId of 0 means no
        // ad.
        long adId = 0;
        String dataString = null;
        boolean showtoolbar = false;
        String referer = null;
        String webviewTrackKey = null;
        String mGdLabel = null;
        String mGdExtJson = null;
        boolean userWebviewTitle = false;

        boolean isFromAppAd = false;
        String mDownloadUrl = null;
        String mDownloadAppName = null;
        String mDownloadAppExtra = null;
        String mDownloadAppLogExtra = null;
        int mAppAdFrom = 0;

        boolean mBundleNoHwAcceleration = false;

        Intent intent = getIntent();
        if (intent != null) {
            dataString = intent.getDataString();
            showtoolbar = intent.getBooleanExtra("show_toolbar", false);
            useAnim = intent.getBooleanExtra("use_anim", false);
            useSwipe = intent.getBooleanExtra("use_swipe", false);
            swipeMode = intent.getIntExtra("swipe_mode", 0);
            referer = intent.getStringExtra("referer");
            orientation = intent.getIntExtra("orientation", 1);
            adId = intent.getLongExtra("ad_id", 0L);
            // Example: orientation extra 2 with ad_id 5 ends as 0, so the switch below requests
            // SCREEN_ORIENTATION_SENSOR instead of landscape.
            if (adId > 0) {
                orientation = 0;
            }
            userWebviewTitle = intent.getBooleanExtra("bundle_user_webview_title", false);
            isFromAppAd = intent.getBooleanExtra("bundle_is_from_app_ad", false);
            mAppAdFrom = intent.getIntExtra("bundle_app_ad_from", 0);
            mDownloadUrl = intent.getStringExtra("bundle_download_url");
            mDownloadAppName = intent.getStringExtra("bundle_download_app_name");
            mDownloadAppExtra = intent.getStringExtra("bundle_download_app_extra");
            mDownloadAppLogExtra = intent.getStringExtra("bundle_download_app_log_extra");

            mBundleNoHwAcceleration = intent.getBooleanExtra("bundle_no_hw_acceleration", false);

            mGdLabel = intent.getStringExtra("gd_label");
            mGdExtJson = intent.getStringExtra("gd_ext_json");

            webviewTrackKey = intent.getStringExtra("webview_track_key");
        }

        // The orientation is requested before super.initViews runs.
        switch (orientation) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The title-bar fields used below are touched only after this call.
        super.initViews();

        String str = null;
        if (intent != null) {
            str = intent.getStringExtra("title");
        }
        // A missing or empty title extra falls back to the ss_title_browser string.
        if (StringUtils.isEmpty(str)) {
            str = getString(R.string.ss_title_browser);
        }
        this.title = str;
        titleView.setText(str);
        rightText.setOnClickListener(this.clickListener);
        backButton.setOnClickListener(this.clickListener);
        closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeButton.setOnClickListener(this.clickListener);

        // A data string that is not accepted finishes the activity before any fragment exists,
        // although the title and buttons are already wired by then.
        if (!UrlUtils.isHttpUrl(dataString)) {
            finish();
            return;
        }

        // bundle_use_day_night is always true; each optional key below is added only when its
        // value is present, so the fragment otherwise sees it as absent.
        Bundle args = new Bundle();
        args.putString("bundle_url", dataString);
        args.putBoolean("show_toolbar", showtoolbar);
        args.putBoolean("bundle_user_webview_title", userWebviewTitle);
        args.putBoolean("bundle_use_day_night", true);

        if (!StringUtils.isEmpty(webviewTrackKey)) {
            args.putString("webview_track_key", webviewTrackKey);
        }
        if (!StringUtils.isEmpty(referer)) {
            args.putString("referer", referer);
        }
        // Only a positive ad id is passed on, matching the orientation rule above.
        if (adId > 0) {
            args.putLong("ad_id", adId);
        }

        if (mBundleNoHwAcceleration) {
            args.putBoolean("bundle_no_hw_acceleration", mBundleNoHwAcceleration);
        }

        // gd Bundle数据
        if (!StringUtils.isEmpty(mGdLabel)) {
            args.putString("gd_label", mGdLabel);
        }
        if (!StringUtils.isEmpty(mGdExtJson)) {
            args.putString("gd_ext_json", mGdExtJson);
        }

        // app ad js bundle数据
        if (isFromAppAd && !StringUtils.isEmpty(mDownloadUrl)) {
            args.putString("bundle_download_url", mDownloadUrl);
            args.putString("bundle_download_app_name", mDownloadAppName);
            args.putBoolean("bundle_is_from_app_ad", isFromAppAd);
            args.putInt("bundle_app_ad_from", mAppAdFrom);
            args.putString("bundle_download_app_extra", mDownloadAppExtra);
            args.putString("bundle_download_app_log_extra", mDownloadAppLogExtra);
        }

        // The reference is taken before the transaction, so getWebView can find the fragment once
        // its view is valid.
        BrowserFragment f = createBrowserFragment();
        fragmentRef = new WeakReference<BrowserFragment>(f);
        f.setFinishOnClose(true);
        f.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.browser_fragment, f);
        fragmentTransaction.commit();
        backButton.setOnClickListener(this.clickListener);
        closeButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeButton.setOnClickListener(this.clickListener);

        // wap_enter is logged only when a gd_label was given; a gd_ext_json that fails to parse is
        // dropped, and the event then carries a null extra object.
        if (!StringUtils.isEmpty(mGdLabel)) {
            JSONObject extJson = null;
            if (!StringUtils.isEmpty(mGdExtJson)) {
                try {
                    extJson = new JSONObject(mGdExtJson);
                } catch (Exception e) {
                    //ignore
                }
            }
            EventLogger.onEvent(getApplicationContext(), "wap_stat", "wap_enter", mGdLabel, 0, 0, extJson);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.browser_activity;
    }

    @Override
    protected int getTitleBarMode() {
        return 2;
    }

    @Override
    protected boolean canSwipeBack() {
        // Swipe-back is allowed for every swipe mode except 1.
        return this.swipeMode != 1;
    }

    @Override
    public void onBackPressed() {
        // The back click is logged on every press, before the navigation choice below is made.
        EventLogger.onEvent(this, "webview", "click_back");
        // When the close button is not visible, a ShowProgressRunnable is posted on it to run
        // after 300 ms; the navigation below does not wait for it.
        if (closeButton != null && closeButton.getVisibility() != View.VISIBLE) {
            closeButton.postDelayed(new ShowProgressRunnable(this), 300L);
        }
        WebView webView = getWebView();
        // Steps back one history entry while the WebView has one; otherwise onBackClick finishes
        // the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackClick();
        }
    }

    @Override
    protected boolean isSwipeEnabled() {
        // Example: useSwipe false with swipe mode 1 still enables swiping, while canSwipeBack
        // returns false for the same mode.
        return (this.useSwipe) || (this.swipeMode == 1) || (this.swipeMode == 2);
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    /**
     * Subclasses can override this to supply another fragment; by default it comes from settings.
     */
    protected BrowserFragment createBrowserFragment() {
        return settings.newBrowserFragment();
    }

    /**
     * Does nothing when the fragment has been collected or its view is not valid.
     */
    protected void refreshWebView() {
        BrowserFragment fragment = null;
        if (fragmentRef != null) {
            fragment = fragmentRef.get();
        }
        if (fragment != null && fragment.isViewValid()) {
            fragment.refresh();
        }
    }

    /**
     * Each constant pairs a menu view id with its string key.
     */
    protected enum OperationButton {
        // 刷新
        refresh(R.id.refresh, "refresh"),
        // 复制链接
        copylink(R.id.copylink, "copylink"),
        // 使用浏览器打开
        openwithbrowser(R.id.openwithbrowser, "openwithbrowser");

        public int resId;
        public String key;

        OperationButton(int resId, String key) {
            this.resId = resId;
            this.key = key;
        }
    }

    @Override
    protected int getWindowFeature() {
        // The window feature value is taken from the app-wide AppConfig webview destroy flag.
        return AppConfig.getInstance().getWebviewDestroyFlag();
    }

}
