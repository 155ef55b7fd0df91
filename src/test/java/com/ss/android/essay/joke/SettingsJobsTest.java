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

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.feedback.SubmitFeedbackActivity;
import com.ss.android.sdk.activity.UpdateActivity;

import org.json.JSONObject;
import org.junit.Test;

/** [job-settings]: the settings and feedback screens, reached from the main screen through the profile. */
public class SettingsJobsTest extends AppTestBase {

    private static ProfileActivity openProfile(EssayTabActivity main) {
        main.findViewById(R.id.profile_avatar).performClick();
        return follow(main, ProfileActivity.class, 10000);
    }

    private static SettingActivity openSettings(EssayTabActivity main) {
        ProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.setting).performClick();
        return follow(profile, SettingActivity.class, 10000);
    }

    private static boolean serverAllowsPush() throws Exception {
        String answer = NetworkUtils.executeGet(512000, "http://api.example/user/settings/v1/");
        return new JSONObject(answer).getJSONObject("data").getBoolean("allow_push");
    }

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

    private static void click(Activity activity, int textRes) {
        withText(activity.getWindow().getDecorView(), activity.getString(textRes)).performClick();
    }

    @Test
    public void localToggleIsKeptWhenTheScreenIsOpenedAgain() {
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        CheckBox gif = settings.findViewById(R.id.checkbox_auto_play_gif);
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
        assertTrue(serverAllowsPush());
        push.setChecked(true);
        push.performClick();
        runUntil("the server to hold the switch", 10000, () -> {
            try {
                return !serverAllowsPush();
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(push.isChecked());
    }

    @Test
    public void pushSwitchGoesBackWhenTheSessionHasEnded() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox push = settings.findViewById(R.id.checkbox_allow_pm_push);
        boolean before = push.isChecked();
        CookieManager.getInstance().removeAllCookies(null);
        push.performClick();
        runUntil("the switch to go back", 10000, () -> push.isChecked() == before);
    }

    @Test
    public void clearingTheCacheShowsItEmpty() {
        SettingActivity settings = openSettings(launchToMain());
        TextView size = settings.findViewById(R.id.cache_size);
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
    }

    @Test
    public void feedbackThreadShowsTheSentMessage() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        ProfileActivity profile = openProfile(main);
        profile.findViewById(R.id.profile_toolbar_right_layout).performClick();
        FeedbackActivity feedback = follow(profile, FeedbackActivity.class, 10000);
        runUntil("the thread", 10000, () -> shownTexts(feedback).contains("感谢反馈，下个版本会修正。"));
        click(feedback, R.string.ss_confirm);
        SubmitFeedbackActivity submit = follow(feedback, SubmitFeedbackActivity.class, 10000);
        Button send = (Button) withText(submit.getWindow().getDecorView(), submit.getString(R.string.ss_confirm));
        send.performClick();
        assertFalse(submit.isFinishing());
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("分享到微信没有反应");
        send.performClick();
        runUntil("the message to be sent", 10000, submit::isFinishing);
        FeedbackActivity again = reopenFeedback(profile);
        runUntil("the sent message in the thread", 10000, () -> shownTexts(again).contains("分享到微信没有反应"));
    }

    private static FeedbackActivity reopenFeedback(ProfileActivity profile) {
        profile.findViewById(R.id.profile_toolbar_right_layout).performClick();
        return follow(profile, FeedbackActivity.class, 10000);
    }
    private static JSONObject serverSettings() throws Exception {
        return new JSONObject(NetworkUtils.executeGet(512000, "http://api.example/user/settings/v1/")).getJSONObject("data");
    }

    @Test
    public void nightModeRestartsTheAppAndStaysOn() {
        EssayTabActivity main = launchToMain();
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.checkbox_night_mode).performClick();
        assertTrue(settings.isFinishing());
        // The app starts again from its first screen.
        assertTrue(org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity() != null);
        SettingActivity again = openSettings(launchToMain());
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox_night_mode)).isChecked());
    }

    @Test
    public void hidingTheLocationIsSentToTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox location = settings.findViewById(R.id.checkbox_location_publish);
        assertTrue(serverSettings().getBoolean("location_visibility"));
        location.setChecked(false);
        runUntil("the server to hide the location", 10000, () -> {
            try {
                return !serverSettings().getBoolean("location_visibility");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void privateMessagesFromFollowedOnlyIsSentToTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        settings.findViewById(R.id.pm_permission).performClick();
        com.ss.android.essay.base.pm.ui.PMBlockActivity block =
                follow(settings, com.ss.android.essay.base.pm.ui.PMBlockActivity.class, 10000);
        ((android.widget.RadioButton) block.findViewById(R.id.checkbox_following)).setChecked(true);
        runUntil("the server to hold the choice", 10000, () -> {
            try {
                return serverSettings().getInt("block_type") == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void helpAndLicenceOpenInTheBrowser() {
        SettingActivity settings = openSettings(launchToMain());
        settings.findViewById(R.id.use_help).performClick();
        com.ss.android.essay.base.web.SimpleBrowserActivity help =
                follow(settings, com.ss.android.essay.base.web.SimpleBrowserActivity.class, 10000);
        assertEquals(settings.getString(R.string.url_for_use_help), help.getIntent().getDataString());
        settings.findViewById(R.id.user_license).performClick();
        android.content.Intent licence = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        assertTrue(licence.getDataString(), licence.getDataString().startsWith("http"));
    }
    @Test
    public void changedSettingsAreSentToTheServerWhenLeavingTheScreen() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        SettingActivity settings = openSettings(main);
        CheckBox shareWhenFavor = settings.findViewById(R.id.checkbox_share_when_favor);
        // Off, where the server's default is on.
        shareWhenFavor.performClick();
        if (shareWhenFavor.isChecked()) {
            shareWhenFavor.performClick();
        }
        new android.app.Instrumentation().callActivityOnStop(settings);
        runUntil("the server to hold the setting", 10000, () -> {
            try {
                return new JSONObject(NetworkUtils.executeGet(512000, "http://api.example/service/settings/v2/"))
                        .getJSONObject("data").getJSONObject("default").getInt("repost_favor") == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void publishScreenShowsThePlaceholderFromTheAppSettings() {
        com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity publish = PublishJobsTest.openPublish();
        assertEquals("说点什么吧",
                String.valueOf(((EditText) publish.findViewById(R.id.ugc_publish_essay_input_text)).getHint()));
    }
}
