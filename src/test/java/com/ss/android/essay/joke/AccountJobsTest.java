package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.content.pm.PackageInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.mobile.EditProfileActivity;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.essay.joke.wxapi.WXEntryActivity;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.AuthActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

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

    private static MobileActivity openMobileLogin() {
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_mobile).performClick();
        MobileActivity mobile = follow(login, MobileActivity.class, 10000);
        runUntil("the mobile login page", 10000, () -> mobile.findViewById(R.id.login_btn) != null);
        return mobile;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginWithPasswordSignsIn() {
        MobileActivity mobile = openMobileLogin();
        type(mobile, R.id.mobile_input, "13800000001");
        type(mobile, R.id.password_input, "wrong-password");
        mobile.findViewById(R.id.login_btn).performClick();
        runUntil("the error dialog", 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手机号或密码错误", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(SpipeDataManager.getInstance().isLogin());
        ShadowDialog.getLatestDialog().dismiss();

        type(mobile, R.id.password_input, "secret1");
        mobile.findViewById(R.id.login_btn).performClick();
        runUntil("the phone sign-in", 15000, () -> SpipeDataManager.getInstance().isLogin());
        assertTrue(mobile.isFinishing());
        assertEquals(1001L, SpipeDataManager.getInstance().getUserId());
    }

    @Test
    public void registerByPhoneThenNameTheAccount() {
        MobileActivity mobile = openMobileLogin();
        mobile.findViewById(R.id.right_text).performClick();
        runUntil("the register page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        type(mobile, R.id.mobile_input, "13900000009");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the code page", 15000, () -> mobile.findViewById(R.id.code_input) != null);
        String code = server.api().sentCode("13900000009");
        type(mobile, R.id.code_input, code);
        type(mobile, R.id.password_input, "newpass9");
        mobile.findViewById(R.id.next_btn).performClick();
        EditProfileActivity edit = follow(mobile, EditProfileActivity.class, 15000);
        assertTrue(SpipeDataManager.getInstance().isLogin());
        type(edit, R.id.username_input, "新来的人");
        edit.findViewById(R.id.finish_btn).performClick();
        runUntil("the rename", 15000, () -> edit.isFinishing());
        assertEquals("新来的人", SpipeDataManager.getInstance().getUserName());
    }

    @Test
    public void registeringAKnownNumberOffersLogin() {
        MobileActivity mobile = openMobileLogin();
        mobile.findViewById(R.id.right_text).performClick();
        runUntil("the register page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        type(mobile, R.id.mobile_input, "13800000002");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the already-registered dialog", 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull(mobile.findViewById(R.id.code_input));
    }

    private static AccountActivity2 openAccountSettings() {
        return openAccountSettings("seed-session-1001");
    }

    private static AccountActivity2 openAccountSettings(String session) {
        signIn(session);
        EssayTabActivity main = launchToMain();
        runUntil("the header avatar", 10000, () -> main.findViewById(R.id.profile_avatar) != null);
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        runUntil("the account button", 10000, () -> profile.findViewById(R.id.login_view) != null);
        profile.findViewById(R.id.login_view).performClick();
        AccountActivity2 account = follow(profile, AccountActivity2.class, 10000);
        runUntil("the account settings", 10000, () -> account.findViewById(R.id.account_user_name) != null);
        return account;
    }

    private static AlertDialog shownAlert(String what) {
        runUntil(what, 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String serverProfile(String field) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://isub.service.example/2/user/profile/v2/?user_id=1001").openConnection();
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return new org.json.JSONObject(body).getJSONObject("data").get(field).toString();
    }

    @Test
    public void accountSettingsRenameGenderAndLogout() throws Exception {
        AccountActivity2 account = openAccountSettings();
        account.findViewById(R.id.account_user_name).performClick();
        AlertDialog rename = shownAlert("the rename dialog");
        ((EditText) rename.findViewById(R.id.input)).setText("阿花");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the name-taken dialog", 15000, () -> ShadowDialog.getLatestDialog() != rename
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(retry).getMessage().toString().contains("昵称已被使用"));
        ((EditText) retry.findViewById(R.id.input)).setText("小明二号");
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the new name", 15000, () -> shownTexts(account).contains("小明二号"));
        assertEquals("小明二号", serverProfile("name"));

        account.findViewById(R.id.gender_famale_button).performClick();
        runUntil("the gender on the server", 15000, () -> {
            try {
                return "2".equals(serverProfile("gender"));
            } catch (Exception e) {
                return false;
            }
        });

        account.findViewById(R.id.logout).performClick();
        shownAlert("the logout dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the logout", 15000, () -> !SpipeDataManager.getInstance().isLogin());
        assertEquals(0L, SpipeDataManager.getInstance().getUserId());
    }

    @Test
    public void forgotPasswordSetsANewOneByCode() throws Exception {
        MobileActivity mobile = openMobileLogin();
        mobile.findViewById(R.id.forget).performClick();
        runUntil("the find-password page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        type(mobile, R.id.mobile_input, "13800000003");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the code page", 15000, () -> mobile.findViewById(R.id.code_input) != null);
        type(mobile, R.id.code_input, "0000".equals(server.api().sentCode("13800000003")) ? "0001" : "0000");
        type(mobile, R.id.password_input, "another3");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the wrong-code error", 15000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mobile.isFinishing());

        type(mobile, R.id.code_input, server.api().sentCode("13800000003"));
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the sign-in with the new password", 15000, () -> mobile.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isLogin());
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000003&password=another3").openConnection();
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"message\":\"success\""));
    }

    @Test
    public void resumeAfterTwentyMinutesSyncsAndDropsAnEndedSession() throws Exception {
        // A session of its own (user 1002 by phone), so that ending it leaves the seed's alone.
        HttpURLConnection in = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000002&password=secret2").openConnection();
        String session = in.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
        signIn(session);
        EssayTabActivity main = launchToMain();
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/logout/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        assertEquals(200, c.getResponseCode());
        // The app reads the real clock: the last sync is moved 21 minutes back instead of waiting.
        Field lastSync = SpipeDataManager.class.getDeclaredField("lastSyncTime");
        lastSync.setAccessible(true);
        lastSync.set(SpipeDataManager.getInstance(), System.currentTimeMillis() - Duration.ofMinutes(21).toMillis());
        runUntil("the header avatar", 10000, () -> main.findViewById(R.id.profile_avatar) != null);
        main.findViewById(R.id.profile_avatar).performClick();
        follow(main, ProfileActivity.class, 10000);
        runUntil("the session sync", 15000, () -> !SpipeDataManager.getInstance().isLogin());
        assertEquals(0L, SpipeDataManager.getInstance().getUserId());
    }

    /** A session of an account that signed in by a platform only (a new user, no number). */
    private static String platformSession(String platform, String uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/auth/sso_callback/v2/"
                + "?platform=" + platform + "&uid=" + uid).openConnection();
        return c.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
    }

    private static String mobileLogin(String mobile, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=" + mobile + "&password=" + password).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void bindAPhoneToAPlatformAccount() throws Exception {
        AccountActivity2 account = openAccountSettings(platformSession("qzone_sns", "qq-bind-1"));
        android.widget.LinearLayout items = account.findViewById(R.id.ss_accounts_container);
        items.getChildAt(0).performClick();
        MobileActivity mobile = follow(account, MobileActivity.class, 10000);
        runUntil("the bind page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        type(mobile, R.id.mobile_input, "13900000021");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the code page", 15000, () -> mobile.findViewById(R.id.code_input) != null);
        type(mobile, R.id.code_input, server.api().sentCode("13900000021"));
        type(mobile, R.id.password_input, "bound21");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the bind", 15000, () -> mobile.isFinishing());
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mobileLogin("13900000021", "bound21").contains("\"message\":\"success\""));
    }
}
