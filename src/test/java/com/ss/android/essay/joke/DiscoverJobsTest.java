package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ui.ActivityDetailActivity;
import com.ss.android.essay.base.activity.ui.ActivityShowActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.nearby.NearbyActivity;
import com.ss.android.essay.base.search.SearchActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import com.ss.android.common.util.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Test;
import com.ss.android.essay.base.channel.DiscoveryListManager;

/** [discover]: the discovery tab, channels, search, nearby and events, from the main screen. */
public class DiscoverJobsTest extends AppTestBase {

    /**
     * The discovery list is a process-wide singleton too: it keeps the channels (with what a test
     * subscribed) and its last refresh time, so the next test would show them instead of the
     * freshly seeded server's.
     */
    @After
    public void forgetDiscoveryList() throws Exception {
        java.lang.reflect.Field field = DiscoveryListManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static EssayTabActivity openDiscovery() {
        EssayTabActivity main = launchToMain();
        main.findViewById(android.R.id.content).findViewWithTag("discovery").performClick();
        waitForText(main, "搞笑图片");
        return main;
    }

    static void waitForText(Activity activity, String text) {
        try {
            runUntil("\"" + text + "\" on screen", 30000, () -> shownTexts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + shownTexts(activity));
        }
    }

    /** The shown TextView with this text. */
    static TextView textView(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row (the nearest clickable ancestor) that shows the text. */
    static void clickRowOf(Activity activity, String text) {
        View v = textView(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            ViewParent p = v.getParent();
            v = (View) p;
        }
        v.performClick();
    }

    @Test
    public void discoveryTabShowsChannelsAndBanner() {
        EssayTabActivity main = openDiscovery();
        assertTrue(shownTexts(main).contains("萌宠大赛"));
        assertTrue(shownTexts(main).contains("看图笑一笑"));
    }

    @Test
    public void activityBannerOpensTheEventWithItsPosts() {
        EssayTabActivity main = openDiscovery();
        ViewGroup pager = main.findViewById(R.id.scroll_banner);
        pager.getChildAt(0).performClick();
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        assertTrue(shownTexts(event).contains("阿花"));
    }

    @Test
    public void joiningAnEventOpensThePublishScreenForIt() {
        EssayTabActivity main = openDiscovery();
        signIn("seed-session-1001");
        ViewGroup pager = main.findViewById(R.id.scroll_banner);
        pager.getChildAt(0).performClick();
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        event.findViewById(R.id.join).performClick();
        UgcPublishEssayActivity publish = follow(event, UgcPublishEssayActivity.class, 5000);
        assertEquals(8001L, publish.getIntent().getLongExtra("activity_id", 0));
        assertTrue(shownTexts(publish).contains("萌宠大赛"));
    }

    @Test
    public void sharingAnEventOpensTheSharePanel() {
        EssayTabActivity main = openDiscovery();
        ((ViewGroup) main.findViewById(R.id.scroll_banner)).getChildAt(0).performClick();
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        clickRowOf(event, "分享");
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel != null && panel.isShowing());
        assertTrue(shownTextsOf(panel.getWindow().getDecorView()).contains("复制"));
    }

    static List<String> shownTextsOf(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTextsOf(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void eventsBannerOpensTheListOfCurrentEvents() {
        EssayTabActivity main = openDiscovery();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.scroll_banner)).setCurrentItem(1);
        waitForText(main, "全部活动");
        ((ViewGroup) main.findViewById(R.id.scroll_banner)).getChildAt(1).performClick();
        ActivityShowActivity list = follow(main, ActivityShowActivity.class, 5000);
        // The ongoing event is the current one, shown apart; the list holds the others.
        waitForText(list, "神回复挑战");
        assertFalse(shownTexts(list).contains("萌宠大赛"));
    }

    @Test
    public void channelRowOpensTheChannelPageWithItsFeed() {
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        main.findViewById(android.R.id.content).findViewWithTag("discovery").performClick();
        waitForText(main, "短视频");
        clickRowOf(main, "视频");
        ChannelActivity channel = follow(main, ChannelActivity.class, 5000);
        waitForText(channel, "60人参与 | 2帖子");
        runUntil("the channel's posts", 30000, () -> shownTexts(channel).toString().contains("小狗学走路"));
        assertTrue(shownTexts(channel).contains("短视频"));
        // Subscribing from the header.
        TextView subscribe = channel.findViewById(R.id.channel_subscribe);
        subscribe.performClick();
        runUntil("the header to show the subscription", 10000, () -> "已订阅".equals(subscribe.getText().toString()));
        subscribe.performClick();
        runUntil("the header to show the unsubscription", 10000, () -> "订阅".equals(subscribe.getText().toString()));
    }

    private static TextView subscribeButtonOf(Activity activity, String channel) {
        View row = textView(activity.getWindow().getDecorView(), channel);
        while (row.findViewById(R.id.action_btn) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.action_btn);
    }

    @Test
    public void subscribeButtonSubscribesTheChannel() throws Exception {
        signIn("seed-session-1001");
        EssayTabActivity main = openDiscovery();
        subscribeButtonOf(main, "搞笑图片").performClick();
        // Subscribed channels leave the list of channels to discover.
        runUntil("the subscription", 10000, () -> !shownTexts(main).contains("搞笑图片"));
        JSONObject data = new JSONObject(NetworkUtils.executeGet(0, "http://api.example/2/essay/discovery/v3/"))
                .getJSONObject("data");
        assertTrue(data.getJSONArray("my_category_list").toString().contains("\"name\":\"搞笑图片\""));
    }

    @Test
    public void searchSendsTheKeywordToTheSearchPage() {
        EssayTabActivity main = openDiscovery();
        main.findViewById(R.id.search_btn).performClick();
        SearchActivity search = follow(main, SearchActivity.class, 5000);
        WebView web = findWebView(search.getWindow().getDecorView());
        runUntil("the search page", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
        ((TextView) search.findViewById(R.id.search_input)).setText("闹钟");
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("闹钟"));
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void nearbyShowsPeopleNearby() throws Exception {
        // The location provider of an earlier test in this process would skip asking for a fix.
        java.lang.reflect.Field provider = com.ss.android.common.location.LocationProvider.class.getDeclaredField("sInstance");
        provider.setAccessible(true);
        provider.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.905);
        here.setLongitude(116.405);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        EssayTabActivity main = openDiscovery();
        shadowOf(lm).simulateLocation(here);
        signIn("seed-session-1001");
        main.findViewById(R.id.nearby_btn).performClick();
        NearbyActivity nearby = follow(main, NearbyActivity.class, 5000);
        waitForText(nearby, "阿花");
        // Only men: she leaves the list.
        clickRowOf(nearby, "筛选");
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man).performClick();
        runUntil("the filtered list", 30000, () -> !shownTexts(nearby).contains("阿花"));
    }

    @Test
    public void sameCityTabShowsPostsFromTheCity() {
        EssayTabActivity main = launchToMain();
        runUntil("the tabs", 30000, () -> shownTexts(main).contains("同城"));
        clickRowOf(main, "同城");
        waitForText(main, "同城的朋友们好");
    }

    @Test
    public void followingFeedShowsPostsOfFollowedUsers() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        main.findViewById(R.id.main_follow).performClick();
        waitForText(main, "今天终于把闹钟修好了，它现在再也不响了。");
    }
}
