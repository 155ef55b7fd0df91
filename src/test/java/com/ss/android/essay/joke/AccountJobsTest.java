/*
 * Drives the account flows through the app's own screens and checks them against a test server
 * reached over HTTP. The flows are web, weixin, sina_weibo and qzone_sns sign-in; phone login,
 * registration, password reset and change; binding and unbinding; profile edits and avatar upload;
 * and expiry of a session. Each test starts from the main screen using inherited helpers
 * (launchToMain, follow, runUntil, signIn, tap, shownTexts). It asserts the client state in
 * SpipeDataManager and also the server's view, read back directly with HttpURLConnection or
 * through server.api(). The tests rely on seeded accounts: user 1001 behind the seed session, and
 * users 1002 and 1003 reached by their numbers and passwords.
 */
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

/**
 * [job-account]: signing in and the account screens, reached from the main screen. Pictures are
 * real (native graphics), as the avatar is decoded and encoded again before its upload.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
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
        // A dialog left showing over the chooser is closed through its ok button; otherwise the
        // chooser is used as it is.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        return login;
    }

    /** The web page's answer: its cookie goes to the cookie store, its redirect to the WebView. */
    private static void loadPageAsWebView(AuthActivity page) throws Exception {
        WebView web = findWebView(page.getWindow().getDecorView());
        // The WebView is found by walking the page's view tree, and its last loaded url is then
        // fetched here by HttpURLConnection instead of by the WebView.
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302's Location can be handed to the WebViewClient.
        c.setInstanceFollowRedirects(false);
        // Cookies already in the CookieManager go with the request, so the server sees an earlier
        // session.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The page must answer with a redirect; any other code fails the test here.
        assertEquals(302, c.getResponseCode());
        if (c.getHeaderField("Set-Cookie") != null) {
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
        }
        // The redirect target goes to the activity's own WebViewClient as an override request, as
        // a real WebView would pass it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
    }

    /**
     * Depth-first search: the first WebView in child order wins, or null when there is none.
     */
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
        // Handing over the callback must finish the web page at once, before any wait.
        loadPageAsWebView(page);
        assertTrue(page.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the page's
        // result is delivered to the authorize screen by hand, against the intent it started the
        // page with.
        shadowOf(authorize).receiveResult(shadowOf(authorize).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // The sign-in then runs on its own, and the authorize screen finishes with RESULT_OK.
        runUntil("the sign-in", 15000, () -> authorize.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isLogin());
        assertTrue(SpipeDataManager.getInstance().isPlatformLoggedIn("renren_sns"));
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
    }

    @Test
    public void weixinCodeSignsInThroughTheEntryActivity() {
        // The package is installed before the chooser opens. The test then expects the weixin
        // button to lead through the authorize screen to WXEntryActivity.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_weixin).performClick();
        AuthorizeActivity authorize = follow(login, AuthorizeActivity.class, 10000);
        WXEntryActivity entry = follow(authorize, WXEntryActivity.class, 10000);
        // Success is judged first by the weixin link and then by the overall login.
        runUntil("the weixin sign-in", 15000, () -> SpipeDataManager.getInstance().isPlatformLoggedIn("weixin"));
        assertTrue(SpipeDataManager.getInstance().isLogin());
        assertTrue(entry.isFinishing());
    }

    /**
     * Goes from the login chooser to the phone option and returns once the login button is laid
     * out.
     */
    private static MobileActivity openMobileLogin() {
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_mobile).performClick();
        MobileActivity mobile = follow(login, MobileActivity.class, 10000);
        runUntil("the mobile login page", 10000, () -> mobile.findViewById(R.id.login_btn) != null);
        return mobile;
    }

    /**
     * Sets the text directly, without key events. A missing view or one that is not an EditText
     * throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginWithPasswordSignsIn() {
        MobileActivity mobile = openMobileLogin();
        // A wrong password comes first: the error dialog must appear and the user must stay signed
        // out.
        type(mobile, R.id.mobile_input, "13800000001");
        type(mobile, R.id.password_input, "wrong-password");
        mobile.findViewById(R.id.login_btn).performClick();
        // The error dialog follows the sending one.
        runUntil("the error dialog", 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && "手机号或密码错误".equals(
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(SpipeDataManager.getInstance().isLogin());
        // Dismissed so the later waits see a fresh latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The seeded password for the same number then signs in as user 1001 and closes the
        // screen.
        type(mobile, R.id.password_input, "secret1");
        mobile.findViewById(R.id.login_btn).performClick();
        runUntil("the phone sign-in", 15000, () -> SpipeDataManager.getInstance().isLogin());
        assertTrue(mobile.isFinishing());
        assertEquals(1001L, SpipeDataManager.getInstance().getUserId());
        // The session goes with requests to the other hosts of its domain.
        openAccountSettings(null).findViewById(R.id.gender_famale_button).performClick();
        // openAccountSettings(null) above did not sign in again, so the gender change rides on
        // this phone login's session. serverProfile throws until the server answers, and any
        // exception counts as "not yet".
        runUntil("the gender on the server", 15000, () -> {
            try {
                return "2".equals(serverProfile("gender"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void registerByPhoneThenNameTheAccount() {
        MobileActivity mobile = openMobileLogin();
        // right_text switches the phone screen to registration.
        mobile.findViewById(R.id.right_text).performClick();
        runUntil("the register page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        // A notice dialog, if one is showing, is closed through its ok button.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        type(mobile, R.id.mobile_input, "13900000009");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the code page", 15000, () -> mobile.findViewById(R.id.code_input) != null);
        // The code is taken from the test server's record of sent codes.
        String code = server.api().sentCode("13900000009");
        type(mobile, R.id.code_input, code);
        type(mobile, R.id.password_input, "newpass9");
        mobile.findViewById(R.id.next_btn).performClick();
        // Finishing registration opens the profile editor with the user already signed in. The new
        // name is stored locally by the time the editor finishes.
        EditProfileActivity edit = follow(mobile, EditProfileActivity.class, 15000);
        assertTrue(SpipeDataManager.getInstance().isLogin());
        type(edit, R.id.username_input, "新来的人");
        edit.findViewById(R.id.finish_btn).performClick();
        runUntil("the rename", 15000, () -> edit.isFinishing());
        assertEquals("新来的人", SpipeDataManager.getInstance().getUserName());
    }

    /**
     * A number that already has an account stops at a dialog and never reaches the code page.
     */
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

    /**
     * Uses the seed session of user 1001.
     */
    private static AccountActivity2 openAccountSettings() {
        return openAccountSettings("seed-session-1001");
    }

    /** Signs in with the session, unless it is null (signed in already), and opens account settings. */
    private static AccountActivity2 openAccountSettings(String session) {
        if (session != null) {
            signIn(session);
        }
        EssayTabActivity main = launchToMain();
        runUntil("the header avatar", 10000, () -> main.findViewById(R.id.profile_avatar) != null);
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        // The same login_view opens account settings when signed in; openLoginChooser uses it to
        // reach the login chooser when signed out.
        runUntil("the account button", 10000, () -> profile.findViewById(R.id.login_view) != null);
        profile.findViewById(R.id.login_view).performClick();
        AccountActivity2 account = follow(profile, AccountActivity2.class, 10000);
        runUntil("the account settings", 10000, () -> account.findViewById(R.id.account_user_name) != null);
        return account;
    }

    /**
     * Waits up to 15 s for the latest dialog to be a showing AlertDialog and returns it. A showing
     * dialog that is not the latest is not seen.
     */
    private static AlertDialog shownAlert(String what) {
        runUntil(what, 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads user 1001's profile straight from the server, with no cookie, and returns one data
     * field as text, so gender 2 comes back as "2". A missing field makes get throw.
     */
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
        // A name already in use brings up a second dialog that asks again.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a showing dialog other than the rename dialog itself.
        runUntil("the name-taken dialog", 15000, () -> ShadowDialog.getLatestDialog() != rename
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(retry).getMessage().toString().contains("昵称已被使用"));
        ((EditText) retry.findViewById(R.id.input)).setText("小明二号");
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name must appear both on the settings screen and on the server.
        runUntil("the new name", 15000, () -> shownTexts(account).contains("小明二号"));
        assertEquals("小明二号", serverProfile("name"));

        // Choosing female is stored on the server as gender 2.
        account.findViewById(R.id.gender_famale_button).performClick();
        runUntil("the gender on the server", 15000, () -> {
            try {
                return "2".equals(serverProfile("gender"));
            } catch (Exception e) {
                return false;
            }
        });

        // Logout asks for confirmation; once it is accepted the user id drops to 0.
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
        // Picks a code that is sure to be wrong: 0001 if the sent code happens to be 0000, else
        // 0000.
        type(mobile, R.id.code_input, "0000".equals(server.api().sentCode("13800000003")) ? "0001" : "0000");
        type(mobile, R.id.password_input, "another3");
        mobile.findViewById(R.id.next_btn).performClick();
        // A wrong code leaves the screen open and shows an error toast.
        runUntil("the wrong-code error", 15000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mobile.isFinishing());

        type(mobile, R.id.code_input, server.api().sentCode("13800000003"));
        mobile.findViewById(R.id.next_btn).performClick();
        // With the right code the new password is set, the user is signed in and the screen
        // closes.
        runUntil("the sign-in with the new password", 15000, () -> mobile.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isLogin());
        // A fresh login on the server accepts the new password.
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000003&password=another3").openConnection();
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"message\":\"success\""));
    }

    @Test
    public void resumeAfterTwentyMinutesSyncsAndDropsAnEndedSession() throws Exception {
        // A session of its own (user 1002 by phone), so that ending it leaves the seed's alone.
        HttpURLConnection in = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000002&password=secret2").openConnection();
        // The session id is the value of the first cookie in Set-Cookie: for "sessionid=abc;
        // Path=/" it is "abc".
        String session = in.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
        signIn(session);
        EssayTabActivity main = launchToMain();
        // Ends the session on the server while the app still holds it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/logout/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        assertEquals(200, c.getResponseCode());
        // The app reads the real clock: the last sync is moved 21 minutes back instead of waiting.
        Field lastSync = SpipeDataManager.class.getDeclaredField("lastSyncTime");
        lastSync.setAccessible(true);
        lastSync.set(SpipeDataManager.getInstance(), System.currentTimeMillis() - Duration.ofMinutes(21).toMillis());
        runUntil("the header avatar", 10000, () -> main.findViewById(R.id.profile_avatar) != null);
        // After the profile screen opens, the test waits for the client to sign out and for its
        // user id to become 0.
        main.findViewById(R.id.profile_avatar).performClick();
        follow(main, ProfileActivity.class, 10000);
        runUntil("the session sync", 15000, () -> !SpipeDataManager.getInstance().isLogin());
        assertEquals(0L, SpipeDataManager.getInstance().getUserId());
    }

    /** A session of an account that signed in by a platform only (a new user, no number). */
    private static String platformSession(String platform, String uid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/auth/sso_callback/v2/"
                + "?platform=" + platform + "&uid=" + uid).openConnection();
        // The session id is parsed from the cookie as in the test above; a reply with no
        // Set-Cookie makes split throw a NullPointerException.
        return c.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
    }

    /**
     * Returns the raw body, and callers look for the success message in it instead of parsing it.
     */
    private static String mobileLogin(String mobile, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=" + mobile + "&password=" + password).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void bindAPhoneToAPlatformAccount() throws Exception {
        AccountActivity2 account = openAccountSettings(platformSession("qzone_sns", "qq-bind-1"));
        android.widget.LinearLayout items = account.findViewById(R.id.ss_accounts_container);
        // The first account item is taken as the phone-binding entry, and tapping it must open the
        // phone screen.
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
        // Binding ends with a success toast, and the number can then log in with the chosen
        // password.
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(mobileLogin("13900000021", "bound21").contains("\"message\":\"success\""));
    }

    /** Account settings of user 1001, the number's "change password", confirmed: the code page. */
    private static MobileActivity openChangePassword() {
        AccountActivity2 account = openAccountSettings();
        android.widget.LinearLayout items = account.findViewById(R.id.ss_accounts_container);
        tap(items.getChildAt(0).findViewById(R.id.addtion_btn));
        // The confirm dialog must be accepted before the code page opens.
        shownAlert("the change-password dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MobileActivity mobile = follow(account, MobileActivity.class, 15000);
        runUntil("the code page", 10000, () -> mobile.findViewById(R.id.code_input) != null);
        return mobile;
    }

    @Test
    public void changePasswordByTheCodeSentToTheNumber() throws Exception {
        MobileActivity mobile = openChangePassword();
        type(mobile, R.id.code_input, server.api().sentCode("13800000001"));
        type(mobile, R.id.password_input, "changed1");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the change", 15000, () -> mobile.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password now works and the old one no longer does.
        assertTrue(mobileLogin("13800000001", "changed1").contains("\"message\":\"success\""));
        assertFalse(mobileLogin("13800000001", "secret1").contains("\"message\":\"success\""));
    }

    @Test
    public void resendAfterTheCountdownReplacesTheCode() {
        MobileActivity mobile = openChangePassword();
        android.widget.TextView resend = mobile.findViewById(R.id.resend_btn);
        // Right after sending, resend is disabled and shows a countdown.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));
        String first = server.api().sentCode("13800000001");
        // Idling the main looper by 61 s runs the countdown out without a real wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick();
        // Resending replaces the code the server holds, and the countdown starts again.
        runUntil("the new code", 15000, () -> !first.equals(server.api().sentCode("13800000001")));
        runUntil("the countdown anew", 15000, () -> !resend.isEnabled());

        // The first code must now be refused, and the newest one accepted.
        type(mobile, R.id.code_input, first);
        type(mobile, R.id.password_input, "changed1");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the wrong-code error", 15000, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mobile.isFinishing());
        type(mobile, R.id.code_input, server.api().sentCode("13800000001"));
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the change", 15000, () -> mobile.isFinishing());
    }

    @Test
    public void threeWrongPasswordsThenTheCaptchaDialog() {
        MobileActivity mobile = openMobileLogin();
        type(mobile, R.id.mobile_input, "13800000003");
        // Three wrong passwords in turn, each error dialog dismissed so the next wait sees the
        // next one.
        for (int i = 0; i < 3; i++) {
            type(mobile, R.id.password_input, "wrong" + i);
            mobile.findViewById(R.id.login_btn).performClick();
            runUntil("the error dialog", 15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing() && "手机号或密码错误".equals(
                    String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The fourth try, with the right password, gets a captcha instead of a sign-in.
        type(mobile, R.id.password_input, "secret3");
        mobile.findViewById(R.id.login_btn).performClick();
        // The captcha is a DialogFragment tagged "captcha", and the wait needs both the fragment
        // and its dialog.
        runUntil("the captcha dialog", 15000, () -> mobile.getSupportFragmentManager().findFragmentByTag("captcha") != null
                && ((android.support.v4.app.DialogFragment) mobile.getSupportFragmentManager()
                        .findFragmentByTag("captcha")).getDialog() != null);
        AlertDialog captcha = (AlertDialog) ((android.support.v4.app.DialogFragment) mobile.getSupportFragmentManager()
                .findFragmentByTag("captcha")).getDialog();
        assertFalse(SpipeDataManager.getInstance().isLogin());
        String device = com.ss.android.common.applog.AppLog.getDeviceId();
        // The answer is looked up under a key built from the device id: an id x gives
        // "captcha:dx", and an absent or empty id gives "captcha:null".
        String answer = server.api().sentCode("captcha:" + (device == null || device.isEmpty() ? null : "d" + device));
        // Confirming before any answer is typed must leave the dialog showing.
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(captcha.isShowing());
        // The answer goes into the first EditText in the dialog's view tree.
        findEditText(captcha.getWindow().getDecorView()).setText(answer);
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the sign-in", 15000, () -> SpipeDataManager.getInstance().isLogin());
        // Correctly answered, the captcha lets the sign-in through as user 1003.
        assertEquals(1003L, SpipeDataManager.getInstance().getUserId());
    }

    /**
     * Depth-first search: the first EditText in child order, or null when there is none.
     */
    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * A name of spaces only is refused with a dialog that keeps the typed text, and the server
     * keeps the seeded name.
     */
    @Test
    public void renameToAnInvalidNameAsksAgain() throws Exception {
        AccountActivity2 account = openAccountSettings();
        account.findViewById(R.id.account_user_name).performClick();
        AlertDialog rename = shownAlert("the rename dialog");
        ((EditText) rename.findViewById(R.id.input)).setText("   ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the invalid-name dialog", 15000, () -> ShadowDialog.getLatestDialog() != rename
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修改失败：昵称需为1到20个字", shadowOf(retry).getMessage().toString());
        assertEquals("   ", ((EditText) retry.findViewById(R.id.input)).getText().toString());
        assertEquals("小明", serverProfile("name"));
    }

    /**
     * The dialog opens holding the current description. The saved one loses its surrounding spaces
     * on screen and on the server, and a success toast shows.
     */
    @Test
    public void editTheDescription() throws Exception {
        AccountActivity2 account = openAccountSettings();
        account.findViewById(R.id.account_user_desc).performClick();
        AlertDialog desc = shownAlert("the description dialog");
        assertEquals("每天一个段子", ((EditText) desc.findViewById(R.id.input)).getText().toString());
        ((EditText) desc.findViewById(R.id.input)).setText("  换个签名  ");
        desc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the new description", 15000, () -> shownTexts(account).contains("换个签名"));
        assertEquals("简介修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("换个签名", serverProfile("description"));
    }

    @Test
    public void uploadAnAvatarFromTheGallery() throws Exception {
        AccountActivity2 account = openAccountSettings();
        String before = serverProfile("avatar_url");
        account.findViewById(R.id.account_user_head).performClick();
        // Item 1 of the chooser starts a gallery pick; the camera test uses item 0.
        shadowOf(shownAlert("the avatar chooser")).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400x300 red JPEG in the app's files dir acts as the picked photo, and the pick result
        // carries its file uri.
        java.io.File photo = new java.io.File(account.getFilesDir(), "photo.jpg");
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        cropAndUpload(account, picture);
        // The avatar url changes on the server, and the client then holds that same url.
        assertFalse(before.equals(serverProfile("avatar_url")));
        assertEquals(serverProfile("avatar_url"), SpipeDataManager.getInstance().getAvatarUrl());
    }

    /** The crop screen that the picture went to returns it cropped, and it is uploaded. */
    private static void cropAndUpload(AccountActivity2 account, android.graphics.Bitmap picture) {
        // The crop must be started right after the pick. Its result is a 360x360 bitmap in the
        // data extra, and the upload is judged by its success toast.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createScaledBitmap(picture, 360, 360, true)));
        runUntil("the upload", 15000, () -> ShadowToast.showedToast("头像上传成功"));
    }

    @Test
    public void uploadAnAvatarTakenWithTheCamera() throws Exception {
        // The media store below is registered under the media authority before the screen opens,
        // so the capture output uri can be written.
        Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
        AccountActivity2 account = openAccountSettings();
        String before = serverProfile("avatar_url");
        tap(account.findViewById(R.id.account_user_head));
        shadowOf(shownAlert("the avatar chooser")).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo is written through the content resolver to the output uri that the app handed
        // to the camera; the capture result itself carries no data.
        android.net.Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.RED);
        try (java.io.OutputStream out = account.getContentResolver().openOutputStream(output)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(account).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        cropAndUpload(account, picture);
        assertFalse(before.equals(serverProfile("avatar_url")));
    }

    /**
     * The device's media store as the camera job meets it: it scans a file into an item and
     * takes in new images, each item a file that it opens for reading or writing.
     */
    public static class DeviceMediaStore extends PublishJobsTest.Gallery {
        /**
         * Ids are 1-based positions in this list: the first file added gets id 1, and openFile
         * looks up id - 1.
         */
        private final java.util.List<java.io.File> items = new java.util.ArrayList<>();

        private android.net.Uri add(android.net.Uri table, java.io.File file) {
            items.add(file);
            return android.content.ContentUris.withAppendedId(table, items.size());
        }

        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    add(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new java.io.File(path)));
            return out;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // A new image gets a cache file named by the count before it is added: the first is
            // media0.jpg, which becomes id 1.
            return add(uri, new java.io.File(getContext().getCacheDir(), "media" + items.size() + ".jpg"));
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // An unknown id throws IndexOutOfBoundsException.
            return android.os.ParcelFileDescriptor.open(items.get((int) android.content.ContentUris.parseId(uri) - 1),
                    android.os.ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** The account item of the platform in the settings list. */
    private static android.view.View accountItem(AccountActivity2 account, String platform) {
        // Each child's tag is an index into getPlatforms(). The first child whose platform name
        // matches is returned; otherwise the test fails.
        android.widget.LinearLayout items = account.findViewById(R.id.ss_accounts_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            Object tag = items.getChildAt(i).getTag();
            if (SpipeDataManager.getInstance().getPlatforms()[(Integer) tag].name.equals(platform)) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("no item for " + platform);
    }

    /**
     * Returns the server's raw user info for the given session.
     */
    private static String serverAccount(String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://isub.service.example/2/user/info/").openConnection();
        c.setRequestProperty("Cookie", "sessionid=" + session);
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void unbindAPlatformButNotTheLastWayIn() throws Exception {
        HttpURLConnection in = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000002&password=secret2").openConnection();
        String session = in.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
        AccountActivity2 account = openAccountSettings(session);
        // The sina_weibo link can be removed: the server drops it and the item switches to its
        // bind hint.
        accountItem(account, "sina_weibo").performClick();
        shownAlert("the unbind dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the unbind", 15000, () -> {
            try {
                return !serverAccount(session).contains("sina_weibo");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("点击绑定", ((android.widget.TextView) accountItem(account, "sina_weibo").findViewById(R.id.ss_hint)).getText().toString());

        // The phone link cannot be removed: the failure toast shows, the number stays on the
        // server, and the item keeps its unbind hint.
        accountItem(account, "mobile").performClick();
        shownAlert("the unbind dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the unbind failure", 15000, () -> "解除绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverAccount(session).contains("13800000002"));
        assertEquals("解除绑定", ((android.widget.TextView) accountItem(account, "mobile").findViewById(R.id.ss_hint)).getText().toString());
    }

    @Test
    public void bindingAPlatformOfAnotherAccountShowsTheBoundAlert() throws Exception {
        // Creates another account linked through renren_sns before user 1001 tries to bind that
        // platform.
        platformSession("renren_sns", "renren-someone-else");
        AccountActivity2 account = openAccountSettings();
        // The session cookie is set for the whole domain; the test's cookie store matches hosts only.
        CookieManager.getInstance().setCookie("http://isub.service.example/", "sessionid=seed-session-1001");
        accountItem(account, "renren_sns").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult bind = shadowOf(account).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the authorize screen is built from
        // the intent that settings started.
        AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, bind.intent).setup().get();
        // Settings is paused and later resumed by hand through its Instrumentation, read by
        // reflection, as happens while another screen covers it.
        android.app.Instrumentation system = org.robolectric.util.ReflectionHelpers.getField(account, "mInstrumentation");
        system.callActivityOnPause(account);
        AuthActivity page = follow(authorize, AuthActivity.class, 10000);
        loadPageAsWebView(page);
        shadowOf(authorize).receiveResult(shadowOf(authorize).getNextStartedActivityForResult().intent,
                shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        runUntil("the authorize screen to close", 15000, () -> authorize.isFinishing());
        // The authorize result reaches settings before settings resumes.
        shadowOf(account).receiveResult(bind.intent, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
        system.callActivityOnResume(account);
        // Searches every shown dialog, not only the latest, for the account-bound message.
        runUntil("the account-bound alert", 15000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d instanceof AlertDialog && d.isShowing()
                        && "该账号已经绑定了其他用户".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertFalse(SpipeDataManager.getInstance().isPlatformLoggedIn("renren_sns"));
    }

    /**
     * No web page or extra screen is driven: the authorize screen is expected to finish by itself
     * with RESULT_OK.
     */
    @Test
    public void weiboSignsInThroughItsApp() {
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_weibo).performClick();
        AuthorizeActivity authorize = follow(login, AuthorizeActivity.class, 10000);
        runUntil("the weibo sign-in", 15000, () -> authorize.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isPlatformLoggedIn("sina_weibo"));
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
    }

    @Test
    public void qqSignsInThroughItsAppAsItsOpenId() {
        EssayLoginActivity login = openLoginChooser();
        login.findViewById(R.id.platform_qzone).performClick();
        AuthorizeActivity authorize = follow(login, AuthorizeActivity.class, 10000);
        runUntil("the qq sign-in", 15000, () -> authorize.isFinishing());
        assertTrue(SpipeDataManager.getInstance().isPlatformLoggedIn("qzone_sns"));
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
        // The qzone_sns platform uid must start with "qq_", and the assertion message prints the
        // uid.
        for (com.ss.android.sdk.model.ChannelInfo p : SpipeDataManager.getInstance().getPlatforms()) {
            if (p.name.equals("qzone_sns")) {
                assertTrue(p.platformUid, p.platformUid.startsWith("qq_"));
            }
        }
    }

    /**
     * Collects every showing AlertDialog with exactly this message, in the order shown.
     * String.valueOf turns a null message into "null" before the comparison.
     */
    private static java.util.List<AlertDialog> shownDialogs(String message) {
        java.util.List<AlertDialog> shown = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                shown.add((AlertDialog) d);
            }
        }
        return shown;
    }

    /**
     * Waits up to 15 s, then returns the first match.
     */
    private static AlertDialog shownAlertSaying(String what, String message) {
        runUntil(what, 15000, () -> !shownDialogs(message).isEmpty());
        return shownDialogs(message).get(0);
    }

    @Test
    public void sharingAFavouriteToAnExpiredPlatformOffersToLinkItAgain() throws Exception {
        HttpURLConnection in = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000002&password=secret2").openConnection();
        String session = in.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
        // Signs in as user 1002 with a fresh session of its own.
        signIn(session);
        EssayTabActivity main = launchToMain();
        // The Weibo link ends elsewhere; this device still holds it.
        HttpURLConnection unlink = (HttpURLConnection) new URL("http://isub.service.example/2/auth/logout/?platform=sina_weibo")
                .openConnection();
        unlink.setRequestProperty("Cookie", "sessionid=" + session);
        assertEquals(200, unlink.getResponseCode());
        assertFalse(serverAccount(session).contains("sina_weibo"));

        // Opens the first recommended post's action menu and picks action2.
        android.widget.ListView list = FeedJobsTest.recommendList(main);
        FeedJobsTest.rowAfter(list, FeedJobsTest.FIRST_POST, R.id.more_action_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action2).performClick();
        // Sharing favourites is on by the server's defaults; until they arrive the app asks first.
        runUntil("the share", 15000, () -> !shownDialogs("是否同时分享到已绑定的账号？").isEmpty()
                || !shownDialogs("新浪微博授权已过期，是否重新授权？").isEmpty());
        // Any ask-first dialogs are accepted; there may be none when the server's defaults arrived
        // first.
        for (AlertDialog ask : shownDialogs("是否同时分享到已绑定的账号？")) {
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Accepting the expired-link prompt opens the authorize screen from the main screen, and
        // the link reappears on the server.
        shownAlertSaying("the expired-platform prompt", "新浪微博授权已过期，是否重新授权？")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AuthorizeActivity authorize = follow(main, AuthorizeActivity.class, 10000);
        runUntil("the new link", 15000, () -> authorize.isFinishing());
        assertTrue(serverAccount(session).contains("sina_weibo"));
    }

    /**
     * Binding a number that belongs to user 1002 stops before any code is sent: an error toast, no
     * code page and no code on record.
     */
    @Test
    public void aNumberOfAnotherAccountCannotBeBound() throws Exception {
        AccountActivity2 account = openAccountSettings(platformSession("qzone_sns", "qq-bind-2"));
        accountItem(account, "mobile").performClick();
        MobileActivity mobile = follow(account, MobileActivity.class, 10000);
        runUntil("the bind page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        type(mobile, R.id.mobile_input, "13800000002");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the already-registered error", 15000, () -> ShadowToast.showedToast("该手机号已注册"));
        assertNull(mobile.findViewById(R.id.code_input));
        assertNull(server.api().sentCode("13800000002"));
    }

    @Test
    public void accountEditsAndLogoutWaitForTheNetwork() throws Exception {
        AccountActivity2 account = openAccountSettings();
        // With no active network, the rename and the logout each stop at a notice, and nothing
        // changes locally or on the server.
        shadowOf((android.net.ConnectivityManager) account.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        account.findViewById(R.id.account_user_name).performClick();
        AlertDialog rename = shownAlert("the rename dialog");
        ((EditText) rename.findViewById(R.id.input)).setText("离线改名");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the no-network notice", 2000, () -> ShadowToast.showedToast("没有网络连接"));

        account.findViewById(R.id.logout).performClick();
        // Reset so that the second wait cannot match the first notice.
        ShadowToast.reset();
        shownAlert("the logout dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil("the no-network notice", 2000, () -> ShadowToast.showedToast("没有网络连接"));
        assertTrue(SpipeDataManager.getInstance().isLogin());
        assertEquals("小明", serverProfile("name"));
    }

    /**
     * An unregistered number gets an error toast, no code page and no code on the server.
     */
    @Test
    public void noCodeGoesToAnUnknownNumberForAForgottenPassword() {
        MobileActivity mobile = openMobileLogin();
        mobile.findViewById(R.id.forget).performClick();
        runUntil("the find-password page", 10000, () -> mobile.findViewById(R.id.next_btn) != null);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        }
        type(mobile, R.id.mobile_input, "13900000077");
        mobile.findViewById(R.id.next_btn).performClick();
        runUntil("the not-registered error", 15000, () -> ShadowToast.showedToast("该手机号未注册"));
        assertNull(mobile.findViewById(R.id.code_input));
        assertNull(server.api().sentCode("13900000077"));
    }
}
