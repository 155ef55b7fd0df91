/*
 * Drives the app under Robolectric through its in-app browser, share panel, pay service and
 * deep-link entry, and checks what reaches the page, the clipboard, toasts, started intents and
 * the test server. A page's call to the app is played by feeding bridge urls to the browser's
 * WebViewClient: a dispatch url makes the app load a fetch-queue script, then a setresult url
 * carries the queued calls as Base64 JSON. The app's answers and events are read back from the
 * last javascript: url the shadow WebView recorded. After each call the shadow's page url is put
 * back to the contact page, because the shadow otherwise takes the script url as the page url.
 * Share tests open the panel from the feed's newest post and tap its grid items through their
 * AdapterView, and deep-link tests build the link activity and read the intent it starts.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * Starts from a freshly launched main screen; tests that must keep using the main screen
     * afterwards pass theirs to the overload below.
     */
    private static SimpleBrowserActivity openContactPage() {
        return openContactPage(launchToMain());
    }

    /**
     * Walks avatar, then profile, then settings, then the contact row, each time following from
     * the activity just reached to the class expected next, with a limit of 10000 per step, so the
     * browser returned is the one the contact row starts.
     */
    private static SimpleBrowserActivity openContactPage(EssayTabActivity main) {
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
        // findWebView searches the whole decor tree depth-first and returns the first WebView. If
        // there is none, the cast of null yields null and the later shadowOf calls fail.
        WebView web = (WebView) findWebView(browser.getWindow().getDecorView());
        // The contact row must hand the browser exactly this page as its intent data.
        assertEquals(page, browser.getIntent().getDataString());
        // Once loaded, the page hears the reader's day mode and font size (standard) as an app event.
        runUntil("the page's settings event", 5000,
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        // Read again after the wait because the lambda's read is not kept.
        String event = shadowOf(web).getLastLoadedUrl();
        // The checks are substring matches on the JSON text, so they depend on the app writing
        // keys and values with no space after the colon, e.g. "day_mode":1 and not "day_mode": 1.
        assertTrue(event, event.startsWith("javascript:") && event.contains("\"app_setting_change\"")
                && event.contains("\"day_mode\":1") && event.contains("\"font_size\":1"));
    }

    /**
     * The page's script calls the app as its bridge does: it asks the app to fetch its queue, and
     * hands over the queued call when the app asks.
     */
    static void pageCalls(WebView web, String page, String func, String params, int jssdk) throws Exception {
        // Builds one call message whose callback id is func plus "-1", the id answerTo waits for;
        // for func "toast" the id is "toast-1". params is inserted unquoted, so the caller must
        // pass valid JSON text, and jssdk goes into the JSSDK field; calls that need client
        // permissions use 2 after configAsContactPage.
        pageQueues(web, page, "{\"__msg_type\":\"call\",\"__callback_id\":\"" + func + "-1\",\"func\":\"" + func
                + "\",\"params\":" + params + ",\"JSSDK\":" + jssdk + "}");
    }

    /**
     * Plays the page's half of the bridge handshake for one message, then restores the page url so
     * the next call is again seen as coming from the page.
     */
    private static void pageQueues(WebView web, String page, String message) throws Exception {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The dispatch url tells the app the page has something queued; the app must answer by
        // loading the fetch-queue script before shouldOverrideUrlLoading returns, since the next
        // line checks it at once.
        client.shouldOverrideUrlLoading(web, "bytedance://dispatch_message/");
        assertEquals("javascript:ToutiaoJSBridge._fetchQueue()", shadowOf(web).getLastLoadedUrl());
        // The queue is a one-element JSON array, so a message {...} becomes [{...}].
        String queue = "[" + message + "]";
        // The array's UTF-8 bytes are Base64-encoded with the standard alphabet and appended after
        // '&' to the setresult url for the fetch-queue scene; encoding as UTF-8 keeps non-ASCII
        // params such as the toast text intact.
        client.shouldOverrideUrlLoading(web, "bytedance://private/setresult/SCENE_FETCHQUEUE&"
                + java.util.Base64.getEncoder().encodeToString(queue.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        // Without this the shadow would report the last script url as the page, and the next call
        // would not be seen as coming from the contact page.
        stayOn(web, page);
    }

    /**
     * A real WebView stays on its page while a script runs; Robolectric's takes the script's url
     * for the page's.
     */
    private static void stayOn(WebView web, String page) throws Exception {
        // Reaches Robolectric's private field by reflection; if the shadow has no field of this
        // name, getDeclaredField throws NoSuchFieldException and every caller fails.
        java.lang.reflect.Field url = org.robolectric.shadows.ShadowWebView.class.getDeclaredField("originalUrl");
        url.setAccessible(true);
        url.set(shadowOf(web), page);
    }

    /** The contact page's client, which the server lets copy and open the app's screens. */
    private static void configAsContactPage(WebView web, String page) throws Exception {
        // Sends config with JSSDK 2 and the contact page's client id; code 1 is the accepted
        // answer, while the refusal test shows an unknown client id answered with 0.
        pageCalls(web, page, "config", "{\"client_id\":\"contact-page\"}", 2);
        assertEquals(1, answerTo(web, "config").getInt("code"));
    }

    /** The last event the app sent the page. */
    private static org.json.JSONObject lastEventTo(WebView web, String event) throws Exception {
        // Every app-to-page message is a call of this bridge function with a single JSON argument.
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(";
        // Only the last loaded url is polled, so an event that is followed by another load before
        // a poll is missed; the limit here is 10000.
        runUntil("the event " + event, 10000, () -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .contains("\"__event_id\":\"" + event + "\""));
        String js = shadowOf(web).getLastLoadedUrl();
        // Cuts the prefix and the final character, the closing parenthesis, leaving the JSON
        // argument, e.g. "...(" + "{...}" + ")" gives "{...}"; the event's fields are in its
        // __params object.
        return new org.json.JSONObject(js.substring(prefix.length(), js.length() - 1)).getJSONObject("__params");
    }

    /** What the app answered the page's call of func. */
    static org.json.JSONObject answerTo(WebView web, String func) throws Exception {
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(";
        // Waits, with a limit of 5000, until the last loaded url carries this call's callback id,
        // as built by pageCalls.
        runUntil("the answer to " + func, 5000, () -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .contains("\"__callback_id\":\"" + func + "-1\""));
        String js = shadowOf(web).getLastLoadedUrl();
        // Same cut as in lastEventTo: the script must end with the closing parenthesis and nothing
        // after it.
        return new org.json.JSONObject(js.substring(prefix.length(), js.length() - 1)).getJSONObject("__params");
    }

    /**
     * The page the contact row opens, as asserted in the first test; calls are made as from this
     * page.
     */
    private static final String CONTACT = "http://www.joke-community.example/contact/";

    private static WebView webViewOf(SimpleBrowserActivity browser) {
        WebView web = (WebView) findWebView(browser.getWindow().getDecorView());
        // The first javascript: load is the settings event the app sends once the page has loaded,
        // so waiting for it means the page is ready before a test queues calls.
        runUntil("the page", 5000, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        return web;
    }

    @Test
    public void pageReadsTheAppInfo() throws Exception {
        WebView web = webViewOf(openContactPage());
        // appInfo is sent with JSSDK 1 and no config, and still gets an answer.
        pageCalls(web, CONTACT, "appInfo", "{}", 1);
        org.json.JSONObject info = answerTo(web, "appInfo");
        assertEquals("JokeEssay", info.getString("appName"));
        // supportList is checked by substring, so it passes if "login" appears anywhere in the
        // array's text.
        assertTrue(info.toString(), info.getJSONArray("supportList").toString().contains("\"login\""));
    }

    @Test
    public void pageCallsBeyondItsClientsPermissionsAreRefused() throws Exception {
        WebView web = webViewOf(openContactPage());
        // Before any config, a JSSDK 2 call that needs permissions is answered with code -1.
        pageCalls(web, CONTACT, "copyToClipboard", "{\"content\":\"x\"}", 2);
        assertEquals(-1, answerTo(web, "copyToClipboard").getInt("code"));
        // A client the server does not know gets no permissions.
        pageCalls(web, CONTACT, "config", "{\"client_id\":\"someone-else\"}", 2);
        assertEquals(0, answerTo(web, "config").getInt("code"));
    }

    @Test
    public void pageCopiesToTheClipboard() throws Exception {
        WebView web = webViewOf(openContactPage());
        // Config must come first, or copyToClipboard is refused with -1 as in the test above.
        configAsContactPage(web, CONTACT);
        pageCalls(web, CONTACT, "copyToClipboard", "{\"content\":\"feedback@joke-community.example\"}", 2);
        assertEquals(1, answerTo(web, "copyToClipboard").getInt("code"));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if the app put nothing there, getPrimaryClip
        // returns null and the test fails with a NullPointerException.
        assertEquals("feedback@joke-community.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pageShowsAToastAndHearsWhenItIsDone() throws Exception {
        WebView web = webViewOf(openContactPage());
        // Unlike the permission calls, toast is answered with an error field of 0, not a code.
        pageCalls(web, CONTACT, "toast", "{\"content\":\"已收到你的反馈\",\"duration\":3000}", 1);
        assertEquals(0, answerTo(web, "toast").getInt("error"));
        assertEquals("已收到你的反馈", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The page asked for 3000 and the toast shows with LENGTH_LONG, one of the two durations
        // Toast offers.
        assertEquals(android.widget.Toast.LENGTH_LONG, org.robolectric.shadows.ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void pageLogsInThroughTheAppAndHearsTheResult() throws Exception {
        SimpleBrowserActivity browser = openContactPage();
        WebView web = webViewOf(browser);
        pageCalls(web, CONTACT, "login", "{}", 1);
        // getNextStartedActivity removes each intent it returns, so intents started before the
        // login screen are dropped one per poll until the login intent appears.
        runUntil("the login screen", 5000, () -> {
            android.content.Intent i = shadowOf(browser).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(
                    com.ss.android.essay.base.user.EssayLoginActivity.class.getName());
        });
        // Pausing, signing in and resuming plays a user leaving for the login screen and coming
        // back; the pending login call is answered only after the resume, with code 1 when a
        // session now exists.
        new android.app.Instrumentation().callActivityOnPause(browser);
        signIn("seed-session-1001");
        new android.app.Instrumentation().callActivityOnResume(browser);
        assertEquals(1, answerTo(web, "login").getInt("code"));
    }

    @Test
    public void pageHearsWhenTheUserSignsIn() throws Exception {
        WebView web = webViewOf(openContactPage());
        signIn("seed-session-1001");
        // Signing in while the page is open makes the app send user_state_change with state
        // "login", without the page asking.
        assertEquals("login", lastEventTo(web, "user_state_change").getString("state"));
    }

    @Test
    public void pageClosesTheBrowser() throws Exception {
        SimpleBrowserActivity browser = openContactPage();
        pageCalls(webViewOf(browser), CONTACT, "close", "{}", 1);
        // The close call must make the browser finish; isFinishing is polled as the condition.
        runUntil("the browser to close", 5000, browser::isFinishing);
    }

    @Test
    public void pageOpensAnAppLink() throws Exception {
        SimpleBrowserActivity browser = openContactPage();
        pageCalls(webViewOf(browser), CONTACT, "open", "{\"type\":\"detail\",\"args\":{\"groupid\":6001}}", 1);
        android.content.Intent[] link = new android.content.Intent[1];
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        runUntil("the link", 5000, () -> (link[0] = shadowOf(browser).getNextStartedActivity()) != null);
        assertEquals("sslocal://detail?groupid=6001", link[0].getDataString());
        // Resolving the link through the package manager shows it is handled by AdsAppActivity,
        // the activity the deep-link tests build directly.
        assertEquals(com.ss.android.essay.base.app.AdsAppActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link[0], 0).activityInfo.name);
    }

    @Test
    public void pageGoesToAPostAUserAndAChannel() throws Exception {
        SimpleBrowserActivity browser = openContactPage();
        WebView web = webViewOf(browser);
        // The goto_* calls use JSSDK 2 and need the contact page's permissions, so config comes
        // first.
        configAsContactPage(web, CONTACT);
        pageCalls(web, CONTACT, "goto_detail_page", "{\"group_id\":6001}", 2);
        // Each screen is followed from the browser, since the browser starts all three.
        com.ss.android.essay.base.detail.ui.DetailActivity detail =
                follow(browser, com.ss.android.essay.base.detail.ui.DetailActivity.class, 10000);
        // The detail screen must show the text of post 6001, the same text openSharePanel looks
        // for.
        runUntil("the post", 15000, () -> shownTexts(detail).contains("老师问：你长大想做什么？我说：想做个孩子。"));
        pageCalls(web, CONTACT, "goto_user_page", "{\"user_id\":1002}", 2);
        com.ss.android.essay.base.profile.ui.OtherHomePageActivity user =
                follow(browser, com.ss.android.essay.base.profile.ui.OtherHomePageActivity.class, 10000);
        runUntil("the user", 15000, () -> shownTexts(user).contains("阿花"));
        pageCalls(web, CONTACT, "goto_category_page", "{\"category_id\":2}", 2);
        com.ss.android.essay.base.channel.ui.ChannelActivity channel =
                follow(browser, com.ss.android.essay.base.channel.ui.ChannelActivity.class, 10000);
        runUntil("the channel", 15000, () -> shownTexts(channel).contains("搞笑图片"));
    }

    @Test
    public void pageSubscribesToAChannelAndHearsIt() throws Exception {
        EssayTabActivity main = launchToMain();
        // clickDiscoveryTab comes from DiscoverJobsTest; the channel's name must be shown before
        // the test subscribes to it.
        DiscoverJobsTest.clickDiscoveryTab(main);
        runUntil("the channels", 30000, () -> shownTexts(main).contains("搞笑图片"));
        // Clicks the view tagged "home" under the content view before opening the contact page
        // from the same main screen.
        main.findViewById(android.R.id.content).findViewWithTag("home").performClick();
        WebView web = webViewOf(openContactPage(main));
        configAsContactPage(web, CONTACT);
        // The page wants no answer, only to hear the change as an event.
        pageQueues(web, CONTACT, "{\"__msg_type\":\"call\",\"func\":\"page_state_change\","
                + "\"params\":{\"id\":2,\"type\":\"user_action:subscribe\"},\"JSSDK\":2}");
        // The app answers the change by sending item_state_change with the same type and id the
        // page gave.
        org.json.JSONObject event = lastEventTo(web, "item_state_change");
        assertEquals("user_action:subscribe", event.getString("type"));
        assertEquals(2, event.getInt("id"));
        DiscoverJobsTest.clickDiscoveryTab(main);
        // Back on the discovery tab, the subscribed channel's name must leave the list of channels
        // offered for subscribing.
        runUntil("the channel to leave the list to subscribe to", 10000, () -> !shownTexts(main).contains("搞笑图片"));
    }

    @Test
    public void pageFromAnotherSiteCannotStartADownload() throws Exception {
        // Storage is reported as mounted so that a zero request count cannot come from missing
        // storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        SimpleBrowserActivity browser = openContactPage();
        WebView web = webViewOf(browser);
        stayOn(web, CONTACT);
        // The download url is percent-encoded inside the bridge url's query.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bytedance://download_app?app_name=game"
                + "&download_url=http%3A%2F%2Fd.download.example%2Fapps%2Fhappy-game.apk");
        // Idling the main looper runs any work the url posted before the download requests are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DownloadManager dm = (android.app.DownloadManager) browser
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Zero requests queued with the DownloadManager means no download was started.
        assertEquals(0, shadowOf(dm).getRequestCount());
    }

    @Test
    public void pageLoginAnswersNoWhenThePersonComesBackWithoutSigningIn() throws Exception {
        SimpleBrowserActivity browser = openContactPage();
        WebView web = webViewOf(browser);
        pageCalls(web, CONTACT, "login", "{}", 1);
        new android.app.Instrumentation().callActivityOnPause(browser);
        new android.app.Instrumentation().callActivityOnResume(browser);
        // Paused and resumed with no sign-in in between, the pending login is answered with code
        // 0.
        assertEquals(0, answerTo(web, "login").getInt("code"));
    }

    /** The feed's newest post (group 6001) opens the share panel from its more-actions button. */
    private static android.app.Dialog openSharePanel(EssayTabActivity main) {
        // The feed's newest post, group 6001, whose text is also checked by the detail, share and
        // copy tests.
        String text = "老师问：你长大想做什么？我说：想做个孩子。";
        runUntil("the feed", 30000, () -> shownTexts(main).contains(text));
        android.view.View view = withText(main.getWindow().getDecorView(), text);
        // Climbs from the text view to the first ancestor holding the more-actions button; the
        // loop relies on some ancestor of the text holding it.
        while (view.findViewById(R.id.more_action_layout) == null) {
            view = (android.view.View) view.getParent();
        }
        view.findViewById(R.id.more_action_layout).performClick();
        // The panel is taken to be the latest dialog Robolectric saw shown.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Taps one of the panel's grid items by its label resource, the way a finger would reach the
     * grid's item click listener.
     */
    static void tapShareItem(android.app.Dialog panel, int labelRes) {
        android.view.View decor = panel.getWindow().getDecorView();
        // Measures the panel at 720 wide exactly and at most 1280 tall, lays it out and idles,
        // twice, so the adapter-backed grid has created and placed its item views before the label
        // search.
        for (int i = 0; i < 2; i++) {
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // withText needs an exact match of the whole label, found depth-first in the decor tree.
        android.view.View item = withText(panel.getWindow().getDecorView(), panel.getContext().getString(labelRes));
        android.view.View child = item;
        // Climbs from the label to the item view that is a direct child of the AdapterView, since
        // item clicks are given for those children.
        while (!(child.getParent() instanceof android.widget.AdapterView)) {
            child = (android.view.View) child.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) child.getParent();
        int position = grid.getPositionForView(child);
        // performItemClick with the child's position and item id calls the grid's
        // OnItemClickListener as a tap would.
        grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
    }

    /** The page that the link in a shared text opens, as the server serves it. */
    static String linkedPage(String shared) throws Exception {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("http://\\S+").matcher(shared);
        assertTrue(shared, link.find());
        // Fetches the link with the app's own NetworkUtils, so the test sees what the server
        // serves for it.
        return com.ss.android.common.util.NetworkUtils.executeGet(-1, link.group());
    }

    private static int serverShareCount() throws Exception {
        String answer = com.ss.android.common.util.NetworkUtils.executeGet(-1,
                "http://ib.service.example/2/essay/zone/detail/?group_id=6001");
        // The server's count is read from data.share_count of post 6001's detail answer.
        return new org.json.JSONObject(answer).getJSONObject("data").getInt("share_count");
    }

    @Test
    public void sharingToWeixinIsCountedByTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        android.content.pm.PackageInfo weixin = new android.content.pm.PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Registers a package with this name so the app finds the weixin app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        int before = serverShareCount();
        tapShareItem(openSharePanel(main), R.string.action_weixin_share);
        // Polls the server until the count rises by exactly one; a failed request counts as not
        // yet.
        runUntil("the share to be counted", 10000, () -> {
            try {
                return serverShareCount() == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
        // WeChat answers through the app's callback activity.
        android.content.Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The callback start may be recorded on the application or on the main activity, so both
        // are checked, the application first.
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
        // Without the package installed, the app must only show this toast.
        runUntil("the toast", 3000, () -> main.getString(R.string.login_no_weixin_app_toast)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The server's count must stay as it was, so nothing was shared.
        assertEquals(before, serverShareCount());
    }

    /**
     * Makes the package manager report an app with this package name as installed.
     */
    static void install(String packageName) {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    static android.content.Intent nextStarted(android.app.Activity from) {
        android.content.Intent[] next = new android.content.Intent[1];
        // Polls the activity first and, only when it has nothing, the application, because a start
        // can be recorded on either; each poll removes what it returns.
        runUntil("an activity to start", 10000, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void sharingToMomentsIsConfirmedWhenWeixinAnswers() throws Exception {
        EssayTabActivity main = launchToMain();
        install("com.tencent.mm");
        tapShareItem(openSharePanel(main), R.string.action_weixin_timeline);
        android.content.Intent answer = nextStarted(main);
        // Builds the callback activity with the intent the share started, which plays the weixin
        // app's answer; its setup must show the send-success toast.
        org.robolectric.Robolectric.buildActivity(com.ss.android.essay.joke.wxapi.WXEntryActivity.class, answer).setup();
        assertEquals(main.getString(R.string.ss_send_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToQqGoesToTheQqAppAndIsCounted() throws Exception {
        EssayTabActivity main = launchToMain();
        install("com.tencent.mobileqq");
        int before = serverShareCount();
        tapShareItem(openSharePanel(main), R.string.action_qq_share);
        android.content.Intent send = nextStarted(main);
        // The send intent must target the QQ package and carry the post's text in EXTRA_TEXT.
        assertEquals("com.tencent.mobileqq", send.getPackage());
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("想做个孩子"));
        // The link inside the shared text must lead to a page that the server serves with the
        // post's text.
        assertTrue(linkedPage(send.getStringExtra(android.content.Intent.EXTRA_TEXT)).contains("想做个孩子"));
        runUntil("the share to be counted", 10000, () -> {
            try {
                return serverShareCount() == before + 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void sharingToQzoneGoesToTheZoneApp() {
        EssayTabActivity main = launchToMain();
        install("com.tencent.mobileqq");
        // Both packages are installed, and the share must go to the zone app's package rather than
        // QQ's.
        install("com.qzone");
        tapShareItem(openSharePanel(main), R.string.action_qzone_share);
        android.content.Intent send = nextStarted(main);
        assertEquals("com.qzone", send.getPackage());
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("想做个孩子"));
    }

    @Test
    public void qqShareWithoutTheAppSendsNothing() {
        EssayTabActivity main = launchToMain();
        android.app.Dialog panel = openSharePanel(main);
        // Drains the intents the main screen started before, so the check after the tap sees only
        // what the tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before
        }
        tapShareItem(panel, R.string.action_qq_share);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without the QQ package installed, the tap must start no activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void weiboRepostIsPostedThroughTheBoundAccount() throws Exception {
        EssayTabActivity main = launchToMain();
        // This test signs in with session 1002 and the authorize test with session 1001; only with
        // 1002 does the repost get sent.
        signIn("seed-session-1002");
        int before = serverShareCount();
        tapShareItem(openSharePanel(main), R.string.action_weibo_share);
        com.ss.android.essay.base.share.base.ui.RepostActivity repost =
                follow(main, com.ss.android.essay.base.share.base.ui.RepostActivity.class, 10000);
        ((android.widget.EditText) repost.findViewById(R.id.ss_share_text)).setText("转给大家看看");
        // Sending must finish the repost screen, show the post-ok toast and raise the server's
        // count by one, which is read once with no polling.
        repost.findViewById(R.id.ss_share_btn).performClick();
        runUntil("the repost to be sent", 10000, repost::isFinishing);
        assertEquals(repost.getString(R.string.ss_post_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, serverShareCount());
    }

    @Test
    public void weiboRepostWithoutABoundAccountAsksToAuthorize() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        tapShareItem(openSharePanel(main), R.string.action_weibo_share);
        com.ss.android.essay.base.share.base.ui.RepostActivity repost =
                follow(main, com.ss.android.essay.base.share.base.ui.RepostActivity.class, 10000);
        repost.findViewById(R.id.ss_share_btn).performClick();
        // With session 1001 the send button starts AuthorizeActivity instead of sending, and the
        // repost screen stays open.
        assertEquals(com.ss.android.sdk.activity.AuthorizeActivity.class.getName(),
                shadowOf(repost).getNextStartedActivity().getComponent().getClassName());
        assertFalse(repost.isFinishing());
    }

    @Test
    public void favouritingSharesToTheBoundWeiboWhenTheSettingIsOn() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1002");
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        profile.findViewById(R.id.setting).performClick();
        SettingActivity settings = follow(profile, SettingActivity.class, 10000);
        android.widget.CheckBox shareWhenFavor = settings.findViewById(R.id.checkbox_share_when_favor);
        // Clicks only when unchecked, so the setting is on whatever state it was stored in.
        if (!shareWhenFavor.isChecked()) {
            shareWhenFavor.performClick();
        }
        android.app.Dialog panel = openSharePanel(main);
        withText(panel.getWindow().getDecorView(), main.getString(R.string.action_favorite)).performClick();
        // Formatting the success pattern with an empty argument gives the text the auto-share
        // toast must start with; this only matches while the placeholder ends the pattern.
        String shared = main.getString(R.string.ss_send_success_pattern, "");
        runUntil("the auto-share", 10000, () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .startsWith(shared));
        // The toast must also name the weibo target.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("微博"));
    }

    @Test
    public void copyFromThePanelPutsThePostOnTheClipboard() throws Exception {
        EssayTabActivity main = launchToMain();
        android.app.Dialog panel = openSharePanel(main);
        // The copy action is clicked by its label directly, without the grid item click used in
        // tapShareItem.
        withText(panel.getWindow().getDecorView(), main.getString(R.string.action_copy)).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("想做个孩子"));
        assertTrue(linkedPage(copied).contains("想做个孩子"));
    }

    /**
     * A pay client binds the app's pay service and sends its request, each character XORed as the
     * service reads it. The trade's signature is not the pay server's, so nothing is paid.
     */
    @Test
    public void payServiceRefusesARequestThatThePayServerDidNotSign() throws Exception {
        launchToMain();
        // Creates the service and wraps the IBinder from onBind in a Messenger, as a pay client
        // would after binding.
        android.os.Messenger service = new android.os.Messenger(org.robolectric.Robolectric
                .buildService(com.ss.android.newmedia.pay.WXPayService.class).create().get()
                .onBind(new android.content.Intent()));
        java.util.List<android.os.Bundle> answers = new java.util.ArrayList<>();
        // Replies arrive on the main looper, and each reply's obj is collected as a Bundle.
        android.os.Messenger client = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                answers.add((android.os.Bundle) msg.obj);
            }
        });
        String request = "{\"data\":{\"sdk_info\":{\"prepayid\":\"wx-1\",\"sign\":\"s\"},"
                + "\"trade_info\":{\"way\":1,\"tt_sign\":\"bm90IHNpZ25lZA==\"}}}";
        StringBuilder xored = new StringBuilder();
        // XORs each char with 5, which the service undoes by XORing again; for example '{' (0x7B)
        // becomes 0x7E, '~'.
        for (char c : request.toCharArray()) {
            xored.append((char) (c ^ 5));
        }
        android.os.Bundle data = new android.os.Bundle();
        data.putString("prepayid", "wx-1");
        data.putString("request", xored.toString());
        android.os.Message ask = android.os.Message.obtain(null, 0);
        ask.obj = data;
        // replyTo tells the service where to answer; without it the service has no client
        // Messenger to reply to.
        ask.replyTo = client;
        service.send(ask);
        runUntil("the pay service's answer", 5000, () -> !answers.isEmpty());
        assertEquals("wx-1", answers.get(0).getString("prepayid"));
        // The refusal keeps the request's prepayid and gives result "-1", with the error_param
        // toast shown.
        assertEquals("-1", answers.get(0).getString("result"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_param),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
        // The detail screen it starts must show post 6001's text.
        runUntil("the post", 15000, () -> shownTexts(detail).contains("老师问：你长大想做什么？我说：想做个孩子。"));
    }

    @Test
    public void deepLinksPickTheScreenFromTheirHostAndQuery() {
        launchToMain();
        // my_tab with a uid opens that user's page; without one, it opens the own profile.
        assertEquals(com.ss.android.essay.base.profile.ui.OtherHomePageActivity.class.getName(),
                deepLinkTarget("sslocal://my_tab?uid=1002").getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(),
                deepLinkTarget("sslocal://my_tab").getComponent().getClassName());
        // A detail link without a usable post id, and an unknown host, open the app from its launcher.
        assertEquals(com.ss.android.essay.joke.activity.SplashActivity.class.getName(),
                deepLinkTarget("sslocal://detail?groupid=abc").getComponent().getClassName());
        assertEquals(com.ss.android.essay.joke.activity.SplashActivity.class.getName(),
                deepLinkTarget("sslocal://my_comments").getComponent().getClassName());
        // The links that pushes carry.
        assertEquals(10, deepLinkTarget("sslocal://notification").getIntExtra("message_list_type", 0));
        android.content.Intent system = deepLinkTarget("sslocal://system_notification");
        assertEquals(com.ss.android.essay.base.message.MessageActivity.class.getName(), system.getComponent().getClassName());
        assertEquals(11, system.getIntExtra("message_list_type", 0));
        assertEquals(com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity.class.getName(),
                deepLinkTarget("sslocal://post_joke").getComponent().getClassName());
        assertEquals(com.ss.android.essay.base.settings.recommend.RecommendActivity.class.getName(),
                deepLinkTarget("sslocal://applist").getComponent().getClassName());
        // activity_id is read as a long; without it the target gets -1, not the getLongExtra
        // default 0, so the link code sets -1 itself.
        assertEquals(8001L, deepLinkTarget("sslocal://activity?activity_id=8001").getLongExtra("activity_id", 0));
        assertEquals(-1L, deepLinkTarget("sslocal://activity").getLongExtra("activity_id", 0));
        assertEquals(com.ss.android.essay.base.followfans.ui.FollowFansActivity.class.getName(),
                deepLinkTarget("sslocal://relation").getComponent().getClassName());
        // Private messages are on the main screen's message tab.
        EssayTabActivity main = org.robolectric.Robolectric.buildActivity(EssayTabActivity.class,
                deepLinkTarget("sslocal://private_message")).setup().get();
        // The main screen built from the private-message target must show its fragment tagged
        // "message".
        runUntil("the message tab", 10000, () -> main.getSupportFragmentManager().findFragmentByTag("message") != null
                && main.getSupportFragmentManager().findFragmentByTag("message").isVisible());
        // The review link selects the main screen's review tab.
        EssayTabActivity review = org.robolectric.Robolectric.buildActivity(EssayTabActivity.class,
                deepLinkTarget("sslocal://review_joke")).setup().get();
        // Likewise the review link's target must show the fragment tagged "audit".
        runUntil("the review tab", 10000, () -> review.getSupportFragmentManager().findFragmentByTag("audit") != null
                && review.getSupportFragmentManager().findFragmentByTag("audit").isVisible());
    }

    /**
     * Builds AdsAppActivity from the link, asserts it finished after handing off, and returns the
     * intent it started; if it started none this returns null and the caller fails.
     */
    private static android.content.Intent deepLinkTarget(String uri) {
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        com.ss.android.essay.base.app.AdsAppActivity ads = org.robolectric.Robolectric
                .buildActivity(com.ss.android.essay.base.app.AdsAppActivity.class, link).setup().get();
        assertTrue(ads.isFinishing());
        return shadowOf(ads).getNextStartedActivity();
    }

    /**
     * Depth-first search for a TextView whose whole text equals text, in child order; returns the
     * first match or null.
     */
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

    /**
     * Same depth-first walk as withText, matching the first WebView; returns null when the tree
     * has none.
     */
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
