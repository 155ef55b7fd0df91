/*
 * Starts in showIfNeeded, then onCreate shows a cached splash ad at once or registers a load
 * listener with AdManager and arms the timeout task. Both paths draw through showAd, which also
 * schedules the timed exit, and then attach listener objects built from this activity and the ad
 * to the download button, skip view and image. onAdSkip, onAdClick, onGifEnd and showInstantAd are
 * package-private, so code in this package can reach them. Every exit, whether by timer, GIF end,
 * skip or a click that leaves nothing to show, ends in handleMsg. adHandled stops a GIF that ends
 * after the user has acted from posting a second exit.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.ad.AdManager.ImageAd;
import com.ss.android.newmedia.ad.api.InstantAdResult;

import org.json.JSONObject;

/**
 * Shows a splash ad when the app comes back to the foreground. With no cached ad it waits up to
 * two seconds for an instant ad. Message 102 leaves the ad, 103 leaves after the download prompt.
 */
public class SplashAdActivity extends StatefulBaseActivity implements WeakHandler.HandlerCallback {

    /**
     * Calls back into handleMsg for 102 and 103, and also runs the timeout task, so removing
     * callbacks on it cancels that task.
     */
    final WeakHandler handler = new WeakHandler(this);
    /**
     * Posted 2000 ms after onCreate only when no cached ad could be shown; onBackPressed and
     * onDestroy both remove it.
     */
    final Runnable timeoutRunnable = new InstantAdTimeoutTask(this);
    boolean timedOut = false;

    private ImageView splashImage;
    private ImageView bannerImage;
    private ImageView adClickView;
    private View skipView;
    /**
     * Set once the user has skipped or clicked; onGifEnd checks it so the end of a GIF does not
     * close the screen from under a browser launch or a download dialog.
     */
    private boolean adHandled = false;
    /**
     * Wall-clock milliseconds at onCreate; buildLogInfo subtracts it to report how long the ad was
     * on screen.
     */
    private long startTime;

    /**
     * Starts cls over activity when a splash ad is due. Opening from a notification shows none.
     */
    public static void showIfNeeded(Activity activity, Class<? extends SplashAdActivity> cls,
                                    boolean fromNotification) {
        // With no activity, or when the app was opened from a notification, nothing is started and
        // the caller's screen stays as it is.
        if (activity == null || fromNotification) {
            return;
        }
        // No ready splash ad means no screen, so an empty splash is never shown.
        if (AdManager.getInstance(activity).hasSplashReady(false)) {
            activity.startActivity(new Intent(activity, cls));
        }
    }

    /**
     * The browser screen a web ad opens in.
     */
    protected Class<?> getBrowserActivityClass() {
        return BrowserActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transitionType = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        splashImage = (ImageView) findViewById(R.id.splash_view);
        bannerImage = (ImageView) findViewById(R.id.banner_view);
        adClickView = (ImageView) findViewById(R.id.ad_click);
        skipView = findViewById(R.id.ad_ignore);
        // Taken after the views are found, so show_time counts from when the layout is in place.
        startTime = System.currentTimeMillis();

        AdManager mgr = AdManager.getInstance(this);
        AdManager.SplashAd ad = mgr.findSplashAd(false, AppConfig.getInstance().getLastResumeTime());
        // A cached ad that showAd cannot draw falls into the same wait for an instant ad as having
        // no ad at all.
        if (ad != null && showAd(ad)) {
            adClickView.setOnClickListener(new SplashAdDownloadListener(this, ad));
            skipView.setOnClickListener(new SplashAdSkipListener(this, ad));
            splashImage.setOnClickListener(new SplashAdClickListener(this, ad));
        } else {
            // The load listener and the 2000 ms timeout race each other; showInstantAd refuses an
            // ad once the activity is finishing, so an ad that arrives while the screen is closing
            // is not drawn.
            mgr.setStateCallback(new SplashAdLoadListener(this));
            handler.postDelayed(timeoutRunnable, 2000);
        }
    }

    private boolean showAd(ImageAd ad) {
        // A one-element array serves as an out parameter, letting showSplashAd report whether it
        // drew a GIF.
        Boolean[] isGif = {false};
        if (!AdManager.getInstance(this).showSplashAd(this, ad, bannerImage, splashImage,
                new SplashGifListener(this), isGif)) {
            // On failure no button or timer is touched, which leaves the caller to choose what to
            // do next.
            return false;
        }
        // Only the value 1 shows the download button; any other value hides it. The skip button
        // follows the same rule.
        adClickView.setVisibility(ad.clickButton == 1 ? View.VISIBLE : View.GONE);
        skipView.setVisibility(ad.skipButton == 1 ? View.VISIBLE : View.GONE);
        // A GIF leaves when it ends; a still image after its display time.
        if (!isGif[0]) {
            // For example, a display time of 3000 ms delivers 102 three seconds later and
            // handleMsg finishes the screen.
            handler.sendEmptyMessageDelayed(102, ad.getDisplayDurationMs());
        }
        return true;
    }

    /**
     * Shows an ad that arrived before the timeout. Returns false when it cannot be shown.
     */
    boolean showInstantAd(InstantAdResult result) {
        // The null check runs first so that isFinishing and showAd never see a missing result.
        if (result == null || isFinishing() || !showAd(result)) {
            return false;
        }
        adClickView.setOnClickListener(new SplashAdItemDownloadListener(this, result));
        skipView.setOnClickListener(new SplashAdItemSkipListener(this, result));
        splashImage.setOnClickListener(new SplashAdItemClickListener(this, result));
        return true;
    }

    /**
     * Sends 102 at once rather than waiting for the display timer, because showAd schedules no
     * timer for a GIF.
     */
    void onGifEnd() {
        if (!adHandled) {
            handler.sendEmptyMessage(102);
        }
    }

    private JSONObject buildLogInfo(ImageAd ad) {
        // Returns null if building the JSON throws, and the event is then logged without extra
        // info.
        JSONObject logInfo = new JSONObject();
        try {
            // For example, a start at 1000 ms and a skip at 4500 ms log a show_time of 3500.
            logInfo.put("show_time", System.currentTimeMillis() - startTime);
            if (!StringUtils.isEmpty(ad.logExtra)) {
                logInfo.put("log_extra", ad.logExtra);
            }
        } catch (Exception e) {
            return null;
        }
        return logInfo;
    }

    void onAdSkip(ImageAd ad) {
        EventLogger.onEvent(this, "splash_ad", "skip", ad.adId, 0, buildLogInfo(ad));
        adHandled = true;
        // Clears any pending timed exit before sending the immediate one, so only one 102 is
        // queued.
        handler.removeMessages(102);
        handler.sendEmptyMessage(102);
    }

    /**
     * download is true for the ad's download button and false for the image itself. The ad's own
     * URL is tried first, then its action type: 2 opens the browser, 1 opens or downloads the app.
     */
    void onAdClick(ImageAd ad, boolean download) {
        // Built once and handed to the event and to both dialog listeners, so all of them carry
        // the same show_time.
        JSONObject logInfo = buildLogInfo(ad);
        EventLogger.onEvent(this, "splash_ad", "click", ad.adId, 0, logInfo);
        // Click tracking URLs are sent only for instant ads, never for cached ones.
        if (ad instanceof InstantAdResult) {
            UrlUtils.sendTrackUrls(ad.clickTrackUrls, this);
        }
        adHandled = true;
        // Stops the display timer so the screen does not close while a browser, an app or a
        // download dialog is being opened.
        handler.removeMessages(102);
        // The open URL applies only to a click on the image; the download button always goes to
        // the action type.
        if (!download && !StringUtils.isEmpty(ad.openUrl)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.openUrl)));
                // The screen is closed only after the launch succeeds; a bad URI or a missing
                // handler drops through to the action type.
                finish();
                return;
            } catch (Exception e) {
                // falls back to the action type
            }
        }
        // A type 2 ad whose web URL is not http is treated like an unknown type and simply closes
        // the screen.
        if (ad.type == 2 && UrlUtils.isHttpUrl(ad.webUrl)) {
            Intent intent = new Intent(this, getBrowserActivityClass());
            intent.setData(Uri.parse(ad.webUrl));
            if (!StringUtils.isEmpty(ad.webTitle)) {
                intent.putExtra("title", ad.webTitle);
            }
            // The browser path goes on to the 102 at the end of the method, so the splash screen
            // closes behind the browser.
            startActivity(intent);
        } else if (ad.type == 1) {
            // An installed app is launched and the screen finishes; if the launch fails, the
            // download path runs instead.
            if (!StringUtils.isEmpty(ad.appPackage) && PackageUtils.isAppInstalled(this, ad.appPackage)) {
                try {
                    startActivity(PackageUtils.getLaunchIntent(this, ad.appPackage));
                    finish();
                    return;
                } catch (Exception e) {
                    // downloads instead
                }
            }
            // With alert text the method returns without an exit message, so the screen stays open
            // under the dialog until one of its buttons acts.
            if (!StringUtils.isEmpty(ad.alertText)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(ad.alertText);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.splash_app_download_confirm,
                        new SplashDownloadConfirmListener(this, ad, logInfo));
                builder.setNegativeButton(R.string.splash_app_download_cancel,
                        new SplashDownloadCancelListener(this, ad, logInfo));
                builder.show();
                return;
            }
            // Without alert text, the confirm listener is run directly with a null dialog, as if
            // the user had pressed the download button.
            new SplashDownloadConfirmListener(this, ad, logInfo).onClick(null, 0);
            return;
        }
        // Reached after opening the browser, and for any ad type other than 1 or 2.
        handler.sendEmptyMessage(102);
    }

    @Override
    public void handleMsg(Message msg) {
        // Other message codes are ignored; the isFinishing check prevents a second finish when
        // both a timer and a click arrive.
        if (msg.what == 102 || msg.what == 103) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the instant-ad timeout from running after the user has left the screen.
        handler.removeCallbacks(timeoutRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeoutRunnable);
        // Drops a still-pending display timer along with the timeout, so neither fires against a
        // destroyed activity.
        handler.removeMessages(102);
        super.onDestroy();
    }
}
