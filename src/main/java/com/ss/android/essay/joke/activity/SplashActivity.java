/*
 * Splash screen built on BaseSplashActivity. Its action intent leads to EssayTabActivity, the
 * shortcut check is enabled, and tapped image ads open in an in-app browser.
 */
package com.ss.android.essay.joke.activity;

import android.content.Intent;
import android.net.Uri;

import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.sdk.activity.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
    /**
     * Starts the guide without finishing this activity; finishSplash finishes it right after.
     */
    private void acceptWelcome() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        startActivity(intent);
    }
    
    @Override
    protected boolean needsShortcutCheck() {
        return true;
    }
    
    @Override
    protected Intent onAction() {
        return new Intent(SplashActivity.this, EssayTabActivity.class);
    }
    
    @Override
    protected void openBrowser(AdManager.ImageAd ad) {
        // An ad without an http URL is passed to the inherited handler as message 102 instead of
        // opening a page.
        if (!UrlUtils.isHttpUrl(ad.webUrl)) {
            handler.sendEmptyMessage(102);
        } else {
            // The ad's URL becomes the intent data. The title is added only when it is non-empty,
            // the orientation is always added, and the result returns under request code 101.
            Intent intent = new Intent(SplashActivity.this, SimpleBrowserActivity.class);
            intent.setData(Uri.parse(ad.webUrl));
            if (!StringUtils.isEmpty(ad.webTitle)) {
                intent.putExtra("title", ad.webTitle);
            }
            intent.putExtra("orientation", ad.orientation);
            this.startActivityForResult(intent, 101);
        }
    }
    
    @Override
    public void finishSplash() {
        AppData.initAdSdkIfNeeded().isAppGuidShown();
        // 条件恒为假，不会进入引导页
        if (1 == 0) {
            acceptWelcome();
            finish();
        } else {
            super.finishSplash();
        }
    }
}
