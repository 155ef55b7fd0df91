package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** [job-web]: the in-app browser, reached from the settings screen's contact row. */
public class WebJobsTest extends AppTestBase {

    private static SimpleBrowserActivity openContactPage() {
        EssayTabActivity main = launchToMain();
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        profile.findViewById(R.id.setting).performClick();
        SettingActivity settings = follow(profile, SettingActivity.class, 10000);
        settings.findViewById(R.id.contact_us).performClick();
        return follow(settings, SimpleBrowserActivity.class, 10000);
    }

    @Test
    public void browserLoadsThePageAndSendsItTheReadingSettings() {
        SimpleBrowserActivity browser = openContactPage();
        String page = "http://www.joke-community.example/contact/";
        WebView web = (WebView) findWebView(browser.getWindow().getDecorView());
        assertEquals(page, browser.getIntent().getDataString());
        // Once loaded, the page hears the reader's day mode and font size (standard) as an app event.
        runUntil("the page's settings event", 5000,
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        String event = shadowOf(web).getLastLoadedUrl();
        assertTrue(event, event.startsWith("javascript:") && event.contains("\"app_setting_change\"")
                && event.contains("\"day_mode\":1") && event.contains("\"font_size\":1"));
    }

    /** The feed's newest post (group 6001) opens the share panel from its more-actions button. */
    private static android.app.Dialog openSharePanel(EssayTabActivity main) {
        String text = "老师问：你长大想做什么？我说：想做个孩子。";
        runUntil("the feed", 30000, () -> shownTexts(main).contains(text));
        android.view.View view = withText(main.getWindow().getDecorView(), text);
        while (view.findViewById(R.id.more_action_layout) == null) {
            view = (android.view.View) view.getParent();
        }
        view.findViewById(R.id.more_action_layout).performClick();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static void tapShareItem(android.app.Dialog panel, int labelRes) {
        android.view.View decor = panel.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        android.view.View item = withText(panel.getWindow().getDecorView(), panel.getContext().getString(labelRes));
        android.view.View child = item;
        while (!(child.getParent() instanceof android.widget.AdapterView)) {
            child = (android.view.View) child.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) child.getParent();
        int position = grid.getPositionForView(child);
        grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
    }

    private static int serverShareCount() throws Exception {
        String answer = com.ss.android.common.util.NetworkUtils.executeGet(-1,
                "http://ib.service.example/2/essay/zone/detail/?group_id=6001");
        return new org.json.JSONObject(answer).getJSONObject("data").getInt("share_count");
    }

    @Test
    public void sharingToWeixinIsCountedByTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        android.content.pm.PackageInfo weixin = new android.content.pm.PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        int before = serverShareCount();
        tapShareItem(openSharePanel(main), R.string.action_weixin_share);
        runUntil("the share to be counted", 10000, () -> {
            try {
                return serverShareCount() == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // WeChat answers through the app's callback activity.
        android.content.Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (answer == null) {
            answer = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(com.ss.android.essay.joke.wxapi.WXEntryActivity.class.getName(), answer.getComponent().getClassName());
    }

    @Test
    public void weixinShareWithoutTheAppOnlySaysSo() throws Exception {
        EssayTabActivity main = launchToMain();
        int before = serverShareCount();
        tapShareItem(openSharePanel(main), R.string.action_weixin_share);
        runUntil("the toast", 3000, () -> main.getString(R.string.login_no_weixin_app_toast)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(before, serverShareCount());
    }

    @Test
    public void deepLinkOpensThePostDetail() {
        launchToMain();
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("sslocal://detail?groupid=6001"));
        com.ss.android.essay.base.app.AdsAppActivity ads = org.robolectric.Robolectric
                .buildActivity(com.ss.android.essay.base.app.AdsAppActivity.class, link).setup().get();
        com.ss.android.essay.base.detail.ui.DetailActivity detail =
                follow(ads, com.ss.android.essay.base.detail.ui.DetailActivity.class, 10000);
        runUntil("the post", 15000, () -> shownTexts(detail).contains("老师问：你长大想做什么？我说：想做个孩子。"));
    }

    @Test
    public void deepLinksPickTheScreenFromTheirHostAndQuery() {
        launchToMain();
        assertEquals(com.ss.android.essay.base.profile.ui.OtherHomePageActivity.class.getName(),
                deepLinkTarget("sslocal://my_tab?uid=1002").getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(),
                deepLinkTarget("sslocal://my_tab").getComponent().getClassName());
        // A detail link without a usable post id, and an unknown host, open the app from its launcher.
        assertEquals(com.ss.android.essay.joke.activity.SplashActivity.class.getName(),
                deepLinkTarget("sslocal://detail?groupid=abc").getComponent().getClassName());
        assertEquals(com.ss.android.essay.joke.activity.SplashActivity.class.getName(),
                deepLinkTarget("sslocal://my_comments").getComponent().getClassName());
    }

    private static android.content.Intent deepLinkTarget(String uri) {
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        com.ss.android.essay.base.app.AdsAppActivity ads = org.robolectric.Robolectric
                .buildActivity(com.ss.android.essay.base.app.AdsAppActivity.class, link).setup().get();
        assertTrue(ads.isFinishing());
        return shadowOf(ads).getNextStartedActivity();
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static android.view.View findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
