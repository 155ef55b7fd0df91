/*
 * Drives the settings, feedback, update, message-permission and recommended-app screens under
 * Robolectric, starting each test from the main screen and reaching settings through the profile.
 * The helpers chain activities: openProfile clicks the avatar and follows to the profile,
 * openSettings continues through its setting row, and openSettingsKept builds the settings screen
 * with its own controller so a test can pause and stop it. Server-side effects are checked by GET
 * requests parsed with org.json, mostly inside runUntil conditions that treat a failed request as
 * not yet true. Views without ids are found by their visible text through a depth-first search of
 * the window.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.util.Log;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.feedback.SubmitFeedbackActivity;
import com.ss.android.sdk.activity.UpdateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import com.ss.android.essay.base.app.AdsAppActivity;
import com.ss.android.essay.base.settings.recommend.RecommendActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.lib.media.chooser.MediaChooserActivity;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.pm.ui.PMBlockActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import org.junit.Test;

/** [job-settings]: the settings and feedback screens, reached from the main screen through the profile. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Clicking the avatar is expected to start ProfileActivity. follow is given the launching
     * activity, the class to wait for and a 10000 limit, and its result is the profile screen that
     * the other helpers click through.
     */
    private static ProfileActivity openProfile(EssayTabActivity main) {
        main.findViewById(R.id.profile_avatar).performClick();
        return follow(main, ProfileActivity.class, 10000);
    }

    /**
     * Each call opens a fresh profile and settings pair from the same main screen. Tests that
     * reopen settings therefore see only what the app stored, not the state of the earlier
     * instance.
     */
    private static SettingActivity openSettings(EssayTabActivity main) {
        ProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.setting).performClick();
        return follow(profile, SettingActivity.class, 10000);
    }

    /**
     * Reads the allow_push flag from the data object of the user settings answer. A missing key or
     * a malformed body throws, and callers inside runUntil turn that into false.
     */
    private static boolean serverAllowsPush() throws Exception {
        String answer = NetworkUtils.executeGet(512000, "http://api.example/user/settings/v1/");
        return new JSONObject(answer).getJSONObject("data").getBoolean("allow_push");
    }

    /**
     * Searches depth-first in pre-order: the view itself is tested before its children, and
     * children in index order. The first view whose whole text equals the given text wins, and the
     * result is null when nothing matches, including for an empty group.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Finds the view showing the string resource anywhere in the window and clicks it. If no view
     * shows that text, withText returns null and the click ends the test with a
     * NullPointerException.
     */
    private static void click(Activity activity, int textRes) {
        withText(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
    }

    @Test
    public void localToggleIsKeptWhenTheScreenIsOpenedAgain() {
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        CheckBox gif = settings.findViewById(R.id.checkbox_auto_play_gif);
        // The starting state is read rather than assumed, so the test holds whichever default the
        // app has. For example, if the box is unchecked before the click, the reopened screen must
        // show it checked.
        boolean before = gif.isChecked();
        gif.performClick();
        SettingActivity again = openSettings(main);
        assertEquals(!before, ((CheckBox) again.findViewById(R.id.checkbox_auto_play_gif)).isChecked());
    }

    @Test
    public void pushSwitchIsSentToTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox push = settings.findViewById(R.id.checkbox_allow_pm_push);
        // The server must start out allowing push, or the later wait for false would pass without
        // the click having any effect.
        assertTrue(serverAllowsPush());
        // Forcing the box on first means the following click always turns it off, which matches
        // the false the server is then waited for.
        push.setChecked(true);
        push.performClick();
        runUntil("the server to hold the switch", 10000, () -> {
            try {
                return !serverAllowsPush();
            } catch (Exception e) {
                return false;
            }
        });
        // Once the server has accepted the change, the switch must stay off rather than be put
        // back.
        assertFalse(push.isChecked());
    }

    @Test
    public void pushSwitchGoesBackWhenTheSessionHasEnded() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox push = settings.findViewById(R.id.checkbox_allow_pm_push);
        boolean before = push.isChecked();
        // Dropping all cookies ends the signed-in session, so the request sent by the click fails.
        // The app is then expected to undo the flip and return the box to its earlier state.
        CookieManager.getInstance().removeAllCookies(null);
        push.performClick();
        runUntil("the switch to go back", 10000, () -> push.isChecked() == before);
    }

    @Test
    public void clearingTheCacheShowsItEmpty() {
        SettingActivity settings = openSettings(launchToMain());
        TextView size = settings.findViewById(R.id.cache_size);
        // The size is shown with an M suffix; after clearing, the exact text 0.0M is awaited.
        assertTrue(size.getText().toString().endsWith("M"));
        settings.findViewById(R.id.clear).performClick();
        runUntil("the cleared size", 10000, () -> "0.0M".equals(size.getText().toString()));
    }

    @Test
    public void updateCheckOffersThePublishedVersion() {
        SettingActivity settings = openSettings(launchToMain());
        settings.findViewById(R.id.update).performClick();
        UpdateActivity update = follow(settings, UpdateActivity.class, 10000);
        assertTrue(shownTexts(update).contains("发现新版本"));
        // The published version's name and what's new, as the server answered them.
        assertTrue(shownTexts(update).contains("1.1"));
        assertTrue(shownTexts(update).contains("修正夜间模式的评论区颜色"));
    }

    @Test
    public void feedbackThreadShowsTheSentMessage() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        ProfileActivity profile = openProfile(main);
        // Opened by a finger: the screen comes up in touch mode.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Unlike reopenFeedback, which uses performClick, this path goes through tap with touch
        // mode switched on just before it.
        tap(profile.findViewById(R.id.profile_toolbar_right_layout));
        FeedbackActivity feedback = follow(profile, FeedbackActivity.class, 10000);
        runUntil("the thread", 10000, () -> shownTexts(feedback).contains("感谢反馈，下个版本会修正。"));
        // The confirm text on the thread screen opens the form for a new message.
        click(feedback, R.string.ss_confirm);
        SubmitFeedbackActivity submit = follow(feedback, SubmitFeedbackActivity.class, 10000);
        // The send button is found by its confirm label in the form's window rather than by an id.
        Button send = (Button) withText(submit.getWindow().getDecorView(), submit.getString(R.string.ss_confirm));
        // Sending while the text field is still empty must leave the form open.
        send.performClick();
        assertFalse(submit.isFinishing());
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("分享到微信没有反应");
        send.performClick();
        // The form finishing is the sign that the message was sent.
        runUntil("the message to be sent", 10000, submit::isFinishing);
        // The settings' feedback row opens the same thread.
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.feedback).performClick();
        FeedbackActivity again = follow(settings, FeedbackActivity.class, 10000);
        runUntil("the sent message in the thread", 10000, () -> shownTexts(again).contains("分享到微信没有反应"));
    }

    /**
     * Takes the same route as the tap in feedbackThreadShowsTheSentMessage, but through
     * performClick and without setting touch mode.
     */
    private static FeedbackActivity reopenFeedback(ProfileActivity profile) {
        profile.findViewById(R.id.profile_toolbar_right_layout).performClick();
        return follow(profile, FeedbackActivity.class, 10000);
    }

    /**
     * Returns the whole data object of the user settings answer, so callers can read
     * location_visibility or block_type from a single request.
     */
    private static JSONObject serverSettings() throws Exception {
        String answer = NetworkUtils.executeGet(512000, "http://api.example/user/settings/v1/");
        return new JSONObject(answer).getJSONObject("data");
    }

    @Test
    public void nightModeRestartsTheMainScreenDark() {
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.checkbox_night_mode).performClick();
        // Switching night mode finishes the settings screen at once and starts a new main screen,
        // which must use the night theme resource.
        assertTrue(settings.isFinishing());
        EssayTabActivity restarted = follow(settings, EssayTabActivity.class, 10000);
        assertEquals(R.style.DayNightTheme_Night, restarted.getThemeResId());
        SettingActivity again = openSettings(restarted);
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_night_mode)).isChecked());
    }

    @Test
    public void largeFontShowsTheFeedInLargerTextAndImageModeIsKept() {
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        // Large font and never loading images are both chosen before a fresh main screen is
        // launched to read the feed.
        settings.findViewById(R.id.rb_font_size_large).performClick();
        settings.findViewById(R.id.rb_load_image_never).performClick();
        ListView list = FeedJobsTest.recommendList(launchToMain());
        TextView content = (TextView) FeedJobsTest.rowAfter(list, FeedJobsTest.FIRST_POST, R.id.content);
        // getTextSize reports pixels; the first post's content row must measure 21 within 0.01.
        assertEquals(21f, content.getTextSize(), 0.01f);
        // Settings are reopened from the first main screen to check that both radio choices were
        // stored.
        SettingActivity again = openSettings(main);
        assertTrue(((RadioButton) again.findViewById(R.id.rb_load_image_never)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_font_size_large)).isChecked());
    }

    @Test
    public void hidingTheLocationIsSentToTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox location = settings.findViewById(R.id.checkbox_location_publish);
        // The location must start visible, so that the click has something to hide.
        assertTrue(serverSettings().getBoolean("location_visibility"));
        // As with the push switch, forcing the box on makes the click always turn it off.
        location.setChecked(true);
        location.performClick();
        // The app keeps the setting once the server's answer is in.
        runUntil("the server to hold the hidden location", 10000, () -> {
            try {
                // The wait ends only when both the server answer and the app's stored flag show
                // the location hidden; either one alone keeps it waiting.
                return !serverSettings().getBoolean("location_visibility")
                        && !AppData.initAdSdkIfNeeded().isLocationPublic();
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(((CheckBox) openSettings(main).findViewById(R.id.checkbox_location_publish)).isChecked());
    }

    @Test
    public void messagePermissionChosenOnItsScreenIsShownInSettings() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.pm_permission).performClick();
        PMBlockActivity block = follow(settings, PMBlockActivity.class, 10000);
        // Choosing following only is expected to store block_type 1 on the server, and the
        // reopened settings row must then name that choice.
        block.findViewById(R.id.checkbox_following).performClick();
        runUntil("the server to hold the permission", 10000, () -> {
            try {
                return serverSettings().getInt("block_type") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        SettingActivity again = openSettings(main);
        assertEquals(again.getString(R.string.pm_allow_following),
                ((TextView) again.findViewById(R.id.permission_user)).getText().toString());
    }

    @Test
    public void helpContactAndLicenceOpenInTheBrowser() throws Exception {
        SettingActivity settings = openSettings(launchToMain());
        // Each pair is a row id and the title string that its browser page must show.
        int[][] rows = {{R.id.use_help, R.string.setting_use_help}, {R.id.contact_us, R.string.setting_contact_us},
                {R.id.user_license, R.string.setting_user_license}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            SimpleBrowserActivity page = follow(settings, SimpleBrowserActivity.class, 10000);
            // The page must show the row's title, and its data URL must answer HTTP 200. The URL
            // is passed as the assertion message, so a failure names it.
            assertTrue(shownTexts(page).contains(settings.getString(row[1])));
            String url = page.getIntent().getDataString();
            assertEquals(url, 200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        }
    }

    @Test
    public void resetGuidesShowsTheSlideHintAgain() {
        // Debug logging is enabled for the Logger tag before the app is launched.
        ShadowLog.setLoggable("Logger", Log.DEBUG);
        EssayTabActivity main = launchToMain();
        // Marking the hint as shown first gives the reset something to undo; afterwards the flag
        // must read false and the reset toast must be the latest one.
        AppData.initAdSdkIfNeeded().setSlideHintShowed(main, true);
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.reset_app_guide).performClick();
        assertEquals(settings.getString(R.string.reset_guide_app_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(AppData.initAdSdkIfNeeded().isSlideHintShowed());
    }

    @Test
    public void eventHostIsKeptOnlyWithAPort() {
        ShadowLog.setLoggable("Logger", Log.DEBUG);
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        EditText host = settings.findViewById(R.id.host_input);
        // A host without a port is refused with the error toast.
        host.setText("events.example");
        settings.findViewById(R.id.host_ok).performClick();
        assertEquals(settings.getString(R.string.event_host_error), ShadowToast.getTextOfLatestToast());
        // With a host and port it is accepted, and it is shown again in a reopened settings
        // screen.
        host.setText("events.example:8080");
        settings.findViewById(R.id.host_ok).performClick();
        assertEquals(settings.getString(R.string.event_host_success), ShadowToast.getTextOfLatestToast());
        SettingActivity again = openSettings(main);
        EditText kept = again.findViewById(R.id.host_input);
        assertEquals("events.example:8080", kept.getText().toString());
        // Whitespace only counts as empty: it turns the host off with its own toast, and the next
        // settings screen shows an empty field.
        kept.setText("  ");
        again.findViewById(R.id.host_ok).performClick();
        assertEquals(again.getString(R.string.event_host_close), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) openSettings(main).findViewById(R.id.host_input)).getText().toString());
    }

    /** Opens settings from the profile and keeps its controller, so the test can leave the screen as Android does. */
    private static ActivityController<SettingActivity> openSettingsKept(EssayTabActivity main) {
        // The intent that the profile's click started is replayed through buildActivity and setup,
        // so the test, not the click, owns the lifecycle of this settings screen.
        ProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.setting).performClick();
        Intent started = PublishJobsTest.startedIntent(profile, SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, started).setup();
    }

    /**
     * Reads data.default.repost_favor from the service settings answer as an int; the share test
     * compares it with 0 or 1.
     */
    private static int repostFavorOnServer() throws Exception {
        String answer = NetworkUtils.executeGet(512000, "http://api.example/service/settings/v2/");
        return new JSONObject(answer).getJSONObject("data").getJSONObject("default").getInt("repost_favor");
    }

    @Test
    public void publishScreenShowsThePlaceholderFromTheAppSettings() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        // The placeholder arrives with the app settings after sign-in, so the test waits for
        // AppData to hold it before opening the publish screen.
        runUntil("the app settings", 10000, () -> "说点什么吧".equals(AppData.initAdSdkIfNeeded().getUgcPlaceholder()));
        main.findViewById(R.id.publish_btn).performClick();
        UgcPublishEssayActivity publish = follow(main, UgcPublishEssayActivity.class, 10000);
        assertEquals("说点什么吧",
                ((EditText) publish.findViewById(R.id.ugc_publish_essay_input_text)).getHint().toString());
    }

    @Test
    public void feedbackIsSentWithAScreenshotFromTheGallery() throws Exception {
        // One gallery picture is prepared before launch, so the chooser has a cell to pick.
        PublishJobsTest.galleryPictures(1);
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        ProfileActivity profile = openProfile(main);
        FeedbackActivity feedback = reopenFeedback(profile);
        runUntil("the thread", 10000, () -> shownTexts(feedback).contains("感谢反馈，下个版本会修正。"));
        click(feedback, R.string.ss_confirm);
        SubmitFeedbackActivity submit = follow(feedback, SubmitFeedbackActivity.class, 10000);
        click(submit, R.string.media_take_pic_chooser);
        // The first item of the picture dialog is chosen, which is expected to start
        // MediaChooserActivity.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent started = PublishJobsTest.startedIntent(submit, MediaChooserActivity.class);
        // The chooser is built from the intent the form started, a cell is tapped, and its result
        // is handed back to the form before the message is sent.
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        PublishJobsTest.tapCell(chooser, 1);
        PublishJobsTest.returnResult(submit, started, chooser);
        Button send = (Button) withText(submit.getWindow().getDecorView(), submit.getString(R.string.ss_confirm));
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("截图里的按钮点不动");
        send.performClick();
        runUntil("the message to be sent", 10000, submit::isFinishing);
        String answer = NetworkUtils.executeGet(512000, "http://api.example/feedback/2/list/");
        JSONArray thread = new JSONObject(answer).getJSONArray("data");
        // The newest message is taken as the last entry of the thread list; it must carry the sent
        // text and a non-empty image URL.
        JSONObject sent = thread.getJSONObject(thread.length() - 1);
        assertEquals("截图里的按钮点不动", sent.getString("content"));
        assertTrue(sent.getString("image_url").length() > 0);
    }

    @Test
    public void updatePromptDownloadsThePackageAndOpensTheInstaller() {
        SettingActivity settings = openSettings(launchToMain());
        settings.findViewById(R.id.update).performClick();
        UpdateActivity update = follow(settings, UpdateActivity.class, 10000);
        update.findViewById(com.ss.android.newmedia.R.id.update_start).performClick();
        Intent[] installer = new Intent[1];
        // getNextStartedActivity consumes started intents one at a time, so intents other than
        // ACTION_VIEW are skipped until the installer appears. The one-slot array lets the lambda
        // keep the match. The limit is 20000 because the package has to download first.
        runUntil("the installer", 20000, () -> {
            Intent i = shadowOf(update).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                installer[0] = i;
            }
            return installer[0] != null;
        });
        // The installer intent must carry the package-archive type and point at a non-empty file,
        // and the update screen must be closing.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertTrue(new java.io.File(installer[0].getData().getPath()).length() > 0);
        assertTrue(update.isFinishing());
    }

    /**
     * Waits for the next ACTION_VIEW intent started from the activity and returns its data string;
     * other started intents are consumed and skipped along the way.
     */
    private static String openedAddress(Activity from) {
        String[] address = new String[1];
        runUntil("the download page", 10000, () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                address[0] = i.getDataString();
            }
            return address[0] != null;
        });
        return address[0];
    }

    @Test
    public void recommendedAppsShowTheirBannerAndRowsAndATapOpensTheDownload() {
        launchToMain();
        // The sslocal link is opened through AdsAppActivity, which must go on to start
        // RecommendActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://applist"));
        AdsAppActivity ads = Robolectric.buildActivity(AdsAppActivity.class, link).setup().get();
        RecommendActivity recommend = follow(ads, RecommendActivity.class, 10000);
        runUntil("the recommended apps", 10000, () -> shownTexts(recommend).contains("每日新闻"));
        ViewGroup pager = recommend.findViewById(com.ss.android.newmedia.R.id.pager);
        runUntil("the banner", 10000, () -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
        // The banner's first page must open one download address, and a list row must open
        // another.
        pager.getChildAt(0).performClick();
        assertEquals("http://d.download.example/apk/funny-gallery.apk", openedAddress(recommend));
        View row = withText(recommend.getWindow().getDecorView(), "每日新闻");
        // The text view itself may have no click listener, so the walk climbs its parents until
        // one does.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals("http://d.download.example/apk/daily-news.apk", openedAddress(recommend));
    }

    @Test
    public void messagePermissionGoesBackWhenTheSessionHasEnded() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.pm_permission).performClick();
        PMBlockActivity block = follow(settings, PMBlockActivity.class, 10000);
        CookieManager.getInstance().removeAllCookies(null);
        // With the cookies dropped, choosing following fails. The choice must return to all, the
        // failure toast must show, and settings must still name all.
        block.findViewById(R.id.checkbox_following).performClick();
        runUntil("the choice to go back", 10000,
                () -> ((RadioButton) block.findViewById(R.id.checkbox_all)).isChecked());
        assertEquals(block.getString(R.string.handle_falid), ShadowToast.getTextOfLatestToast());
        SettingActivity again = openSettings(main);
        assertEquals(again.getString(R.string.pm_allow_all),
                ((TextView) again.findViewById(R.id.permission_user)).getText().toString());
    }

    @Test
    public void feedbackIsNotSentWithoutANetwork() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        FeedbackActivity feedback = reopenFeedback(openProfile(main));
        runUntil("the thread", 10000, () -> shownTexts(feedback).contains("感谢反馈，下个版本会修正。"));
        click(feedback, R.string.ss_confirm);
        SubmitFeedbackActivity submit = follow(feedback, SubmitFeedbackActivity.class, 10000);
        Button send = (Button) withText(submit.getWindow().getDecorView(), submit.getString(R.string.ss_confirm));
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("没有网络时发送");
        ConnectivityManager connectivity = (ConnectivityManager) submit.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the send must be refused with the no-connection toast, leave the
        // form open, and never reach the server's thread.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(submit.getString(R.string.ss_error_no_connections), ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
        String answer = NetworkUtils.executeGet(512000, "http://api.example/feedback/2/list/");
        assertFalse(answer.contains("没有网络时发送"));
    }

    /** A changed share setting is sent when the settings are left; a later send keeps it. */
    @Test
    public void aLaterSettingsSendKeepsWhatWasSentBefore() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        ActivityController<SettingActivity> settings = openSettingsKept(main);
        CheckBox share = settings.get().findViewById(R.id.checkbox_share_when_favor);
        // This is the value the server should hold after one click. If the box is checked now, the
        // click unchecks it and 0 is expected; if it is unchecked, 1 is expected.
        int expected = share.isChecked() ? 0 : 1;
        share.performClick();
        // Leaving through back and then pausing and stopping the controller reproduces how Android
        // leaves the screen, which is when the changed settings go out.
        settings.get().findViewById(R.id.back).performClick();
        settings.pause().stop();
        runUntil("the share setting on the server", 10000, () -> {
            try {
                return repostFavorOnServer() == expected;
            } catch (Exception e) {
                return false;
            }
        });
        ActivityController<SettingActivity> again = openSettingsKept(main);
        // A second, unrelated change is sent the same way. Once the settings collected for 1001
        // contain night_mode, the share value on the server must still equal the one sent before.
        again.get().findViewById(R.id.checkbox_night_mode).performClick();
        again.pause().stop();
        runUntil("the night mode on the server", 10000, () -> {
            String sent = server.api().collectedSettings("1001");
            return sent != null && sent.contains("night_mode");
        });
        assertEquals(expected, repostFavorOnServer());
    }
}
