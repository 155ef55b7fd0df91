package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.essay.joke.wxapi.WXEntryActivity;
import com.ss.android.sdk.activity.AuthActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.net.HttpURLConnection;
import java.net.URL;

/** [job-account]: signing in and the account screens, reached from the main screen. */
public class AccountJobsTest extends AppTestBase {

    /** Main screen, header avatar, own profile, tap the name: the login chooser. */
    private static EssayLoginActivity openLoginChooser() {
        EssayTabActivity main = launchToMain();
        runUntil("the header avatar", 10000, () -> main.findViewById(R.id.profile_avatar) != null);
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        runUntil("the login button", 10000, () -> profile.findViewById(R.id.login_view) != null);
        profile.findViewById(R.id.login_view).performClick();
        EssayLoginActivity login = follow(profile, EssayLoginActivity.class, 10000);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        return login;
    }

    /** The web page's answer: its cookie goes to the cookie store, its redirect to the WebView. */
    private static void loadPageAsWebView(AuthActivity page) throws Exception {
        WebView web = findWebView(page.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        assertEquals(302, c.getResponseCode());
        if (c.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void webSignInPageCallbackSignsInWithThePlatform() throws Exception {
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_renren).performClick();
        AuthorizeActivity authorize = follow(login, AuthorizeActivity.class, 10000);
        AuthActivity page = follow(authorize, AuthActivity.class, 10000);
        loadPageAsWebView(page);
        assertTrue(page.isFinishing());
        shadowOf(authorize).receiveResult(shadowOf(authorize).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        runUntil("the sign-in", 15000, () -> authorize.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isLogin());
        assertTrue(SpipeDataManager.getInstance().isPlatformLoggedIn("renren_sns"));
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
    }

    @Test
    public void weixinCodeSignsInThroughTheEntryActivity() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_weixin).performClick();
        AuthorizeActivity authorize = follow(login, AuthorizeActivity.class, 10000);
        WXEntryActivity entry = follow(authorize, WXEntryActivity.class, 10000);
        runUntil("the weixin sign-in", 15000, () -> SpipeDataManager.getInstance().isPlatformLoggedIn("weixin"));
        assertTrue(SpipeDataManager.getInstance().isLogin());
        assertTrue(entry.isFinishing());
    }
}
