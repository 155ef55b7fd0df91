/*
 * Robolectric tests of the discovery tab and the screens it leads to: channel pages, the banner
 * and event lists, search, subscriptions shown in a web page, people nearby, the same-city tab and
 * the following feed. Each test starts the app through the base class, often signs in with a
 * seeded session, taps through views found by their shown text or tag, and waits on what the
 * window shows. Helpers find views by text, climb to the clickable row, and drive the banner
 * pager. Results are checked both on screen and by asking the test server directly over HTTP, so a
 * change is known to have been stored.
 */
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
import com.ss.android.essay.base.activity.ActivityManager2;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.essay.base.activity.ui.ActivityDetailActivity;
import com.ss.android.essay.base.activity.ui.ActivityShowActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.nearby.NearbyActivity;
import com.ss.android.essay.base.search.SearchActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import com.ss.android.common.util.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import com.ss.android.essay.base.followfans.ui.RecommendFollowingActivity;
import com.ss.android.essay.base.message.MessageActivity;
import android.widget.CheckBox;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.essay.base.widget.SuccessDialog;
import org.robolectric.shadows.ShadowToast;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import org.junit.Test;

/** [discover]: the discovery tab, channels, search, nearby and events, from the main screen. */
public class DiscoverJobsTest extends AppTestBase {

    /**
     * Waits for a channel name the seeded list contains, so the returned main screen has its
     * channels drawn.
     */
    private static EssayTabActivity openDiscovery() {
        EssayTabActivity main = launchToMain();
        clickDiscoveryTab(main);
        waitForText(main, "搞笑图片");
        return main;
    }

    /**
     * Opens the discovery tab once the channel list that the main screen fetches at its start is
     * in: a load that ends while the tab shows leaves its tip's space above the list.
     */
    static void clickDiscoveryTab(EssayTabActivity main) {
        DiscoveryListManager channels = DiscoveryListManager.getInstance(main);
        // Both conditions must hold before the tab is opened: the request has ended, and it
        // brought at least one channel.
        runUntil("the channel list", 30000, () -> !channels.isRequesting() && !channels.channels.isEmpty());
        // The tab button is found by its tag under the content view, not by its text.
        main.findViewById(android.R.id.content).findViewWithTag("discovery").performClick();
    }

    static void waitForText(Activity activity, String text) {
        try {
            runUntil("\"" + text + "\" on screen", 30000, () -> shownTexts(activity).contains(text));
        } catch (AssertionError e) {
            // The rethrown error keeps the wait's message and adds every text on screen, which
            // shows what was there instead.
            throw new AssertionError(e.getMessage() + "; shown: " + shownTexts(activity));
        }
    }

    /** The shown TextView with this text. */
    static TextView textView(View root, String text) {
        // The same depth-first search as findText in DetailJobsTest, but it matches toString()
        // with equals and returns the TextView itself; a view that is not VISIBLE prunes its
        // subtree.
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
        // Climbs from the label to its first ancestor with a click listener; the text has to be
        // shown for the search to find it.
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
        // Its count is that of the channel's posts.
        assertTrue(shownTexts(main).contains("80人订阅 · 5条更新"));
        // The recommended channel is marked so.
        View channel = (View) textView(main.getWindow().getDecorView(), "搞笑图片").getParent();
        // The channel row is the label's parent, and the wait is for that row's recommend_label to
        // be seen.
        runUntil("the recommended mark", 5000, () -> seen(channel.findViewById(R.id.recommend_label)));
    }

    @Test
    public void activityBannerOpensTheEventWithItsPosts() {
        EssayTabActivity main = openDiscovery();
        ViewGroup pager = main.findViewById(R.id.scroll_banner);
        // Clicks child 0 of the banner pager, whose click opens the event detail.
        pager.getChildAt(0).performClick();
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        assertTrue(shownTexts(event).contains("阿花"));
    }

    @Test
    public void eventsWhosePictureHasNoWidthStillOpen() throws Exception {
        // The server holds the events with pictures of no width.
        Object store = serverStore();
        // Under the store's lock, every stored event's image loses its width field before the app
        // asks for any of them.
        synchronized (store) {
            for (com.fasterxml.jackson.databind.node.ObjectNode a : stored(store, "activities")) {
                ((com.fasterxml.jackson.databind.node.ObjectNode) a.get("image")).remove("width");
            }
        }
        EssayTabActivity main = openDiscovery();
        tap(((ViewGroup) main.findViewById(R.id.scroll_banner)).getChildAt(0));
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        assertTrue(shownTexts(event).contains("晒出你家萌宠的搞笑瞬间"));
        // The list of the other events shows them too.
        tapBanner(main, 1);
        // The second banner opens the events list, which has to show another event from the same
        // altered data.
        waitForText(follow(main, ActivityShowActivity.class, 5000), "神回复挑战");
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
        // The publish screen receives the event's id, 8001, as its activity_id extra.
        assertEquals(8001L, publish.getIntent().getLongExtra("activity_id", 0));
        assertTrue(shownTexts(publish).contains("萌宠大赛"));
    }

    @Test
    public void sharingAnEventOpensTheSharePanel() throws Exception {
        EssayTabActivity main = openDiscovery();
        ((ViewGroup) main.findViewById(R.id.scroll_banner)).getChildAt(0).performClick();
        ActivityDetailActivity event = follow(main, ActivityDetailActivity.class, 5000);
        waitForText(event, "  萌宠大赛 我家猫的表情");
        clickRowOf(event, "分享");
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel != null && panel.isShowing());
        assertTrue(shownTextsOf(panel.getWindow().getDecorView()).contains("复制"));
        // Installs the package the share item targets, so the item has an app to go to. The text
        // of the intent it starts carries a link whose page contains the event's description.
        WebJobsTest.install("com.tencent.mobileqq");
        WebJobsTest.tapShareItem(panel, R.string.action_qq_share);
        String shared = WebJobsTest.nextStarted(event).getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(WebJobsTest.linkedPage(shared).contains("晒出你家萌宠的搞笑瞬间"));
    }

    static List<String> shownTextsOf(View root) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every non-empty TextView in depth-first order; unlike textView, it
        // does not skip hidden views.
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
        // The pager is moved to its second item first, and that page's text must show before child
        // 1 is clicked.
        waitForText(main, "全部活动");
        ((ViewGroup) main.findViewById(R.id.scroll_banner)).getChildAt(1).performClick();
        // The list screen that the second banner starts.
        ActivityShowActivity list = follow(main, ActivityShowActivity.class, 5000);
        // The ongoing event is the current one, shown apart; the list holds the others.
        waitForText(list, "神回复挑战");
        assertFalse(shownTexts(list).contains("萌宠大赛"));
        // Each row on screen shows its event's banner: a bitmap of its picture's shape.
        android.widget.ListView lv = findListView(list.getWindow().getDecorView());
        // For each visible event row, the row's banner must hold a bitmap with the picture's
        // proportions, compared by cross-multiplying to avoid integer division. For example, a
        // 640x200 picture and a 320x100 bitmap give 320*200 = 64000 = 100*640. A row still without
        // a bitmap fails the round, and more than one event row has to pass.
        runUntil("each row's banner", 30000, () -> {
            int banners = 0;
            for (int i = 0; i < lv.getChildCount(); i++) {
                // Child i of the list shows adapter position first-visible + i, a count that
                // includes header rows.
                Object item = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
                if (item instanceof ActivityItem) {
                    android.graphics.drawable.Drawable banner =
                            ((android.widget.ImageView) lv.getChildAt(i).findViewById(R.id.banner)).getDrawable();
                    android.graphics.Bitmap shown = banner instanceof android.graphics.drawable.BitmapDrawable
                            ? ((android.graphics.drawable.BitmapDrawable) banner).getBitmap() : null;
                    ImageInfo picture = ((ActivityItem) item).image;
                    if (shown == null || shown.getWidth() * picture.mHeight != shown.getHeight() * picture.mWidth) {
                        return false;
                    }
                    banners++;
                }
            }
            return banners > 1;
        });
    }

    /** From the discovery tab's "all events" banner to the list of events. */
    private static ActivityShowActivity openEventList() {
        EssayTabActivity main = openDiscovery();
        tapBanner(main, 1);
        ActivityShowActivity list = follow(main, ActivityShowActivity.class, 5000);
        waitForText(list, "神回复挑战");
        return list;
    }

    private static List<String> eventTitles(android.widget.ListView lv) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter rather than the attached rows, so events scrolled off screen are
        // counted too; entries that are not ActivityItems are left out.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof com.ss.android.essay.base.activity.model.ActivityItem) {
                titles.add(((com.ss.android.essay.base.activity.model.ActivityItem) item).title);
            }
        }
        return titles;
    }

    @Test
    public void eventListPagesAndLeavesOutHiddenEvents() {
        ActivityShowActivity list = openEventList();
        android.widget.ListView lv = findListView(list.getWindow().getDecorView());
        // A page of 30: the current event is shown apart and the hidden one not at all.
        List<String> titles = eventTitles(lv);
        // A page of 30 events, less the current event shown apart and the hidden one, leaves 28
        // rows.
        assertEquals(28, titles.size());
        assertFalse(titles.contains("内部测试活动"));
        assertFalse(titles.contains("往期活动30"));
        // Scrolling to the end loads the older ones.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        runUntil("the next page of events", 30000, () -> eventTitles(lv).contains("往期活动30"));
        assertEquals(31, eventTitles(lv).size());
    }

    @Test
    public void eventListLeftWhileLoadingLoadsWhenShownAgain() {
        EssayTabActivity main = openDiscovery();
        tapBanner(main, 1);
        // Built by hand and stopped at resume, without visible(), so the screen can be paused
        // before its events arrive.
        ActivityController<ActivityShowActivity> list = Robolectric.buildActivity(
                ActivityShowActivity.class, PublishJobsTest.startedIntent(main, ActivityShowActivity.class))
                .create().start().postCreate(null).resume();
        // Another screen covers it before its events come.
        list.pause();
        // Reads the private loading flag of the ActivityManager2 singleton by reflection. Once it
        // is false, the events came in while the screen was paused, and resume().visible() must
        // then show them.
        runUntil("the events to come while it is covered", 30000, () -> !(Boolean) ReflectionHelpers
                .getField(ActivityManager2.getInstance(main), "loading"));
        list.resume().visible();
        waitForText(list.get(), "神回复挑战");
    }

    @Test
    public void anEndedEventShowsItsHottestPostsFirst() {
        ActivityShowActivity list = openEventList();
        android.widget.ListView lv = findListView(list.getWindow().getDecorView());
        View row = textView(lv, "神回复挑战");
        // performItemClick, given the row's adapter position and id, goes through the list's item
        // click listener as a tap would.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        ActivityDetailActivity event = follow(list, ActivityDetailActivity.class, 5000);
        // In time order the newer post would come first.
        runUntil("the event's posts", 30000, () -> shownTexts(event).toString().contains("神回复："));
        String shown = shownTexts(event).toString();
        // indexOf returns the first occurrence, so if the prefix first appears where the hot
        // post's text starts, that post is listed before any other post with the same prefix.
        assertTrue(shown, shown.indexOf("神回复：") == shown.indexOf("神回复：热门的那一条"));
        // The hottest post's author, shown first, wears the first place's marker.
        View marker = ProfileJobsTest.rowWith(event, "段子手", R.id.label).findViewById(R.id.label);
        assertTrue(seen(marker));
    }

    static android.widget.ListView findListView(View v) {
        // Returns the first ListView that is itself VISIBLE, depth-first; the visibility of its
        // ancestors is not checked.
        if (v instanceof android.widget.ListView && v.getVisibility() == View.VISIBLE) {
            return (android.widget.ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = findListView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void channelRowOpensTheChannelPageWithItsFeed() {
        // Signed in before launch, so the main screen starts with the session already in place.
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        clickDiscoveryTab(main);
        waitForText(main, "短视频");
        clickRowOf(main, "视频");
        ChannelActivity channel = follow(main, ChannelActivity.class, 5000);
        // The channel header shows the channel's participant and post counts.
        waitForText(channel, "60人参与 | 2帖子");
        runUntil("the channel's posts", 30000, () -> shownTexts(channel).toString().contains("小狗学走路"));
        assertTrue(shownTexts(channel).contains("短视频"));
        // Subscribing from the header.
        TextView subscribe = channel.findViewById(R.id.channel_subscribe);
        // The label is waited for after each tap: first the subscribed text, then the unsubscribed
        // one.
        subscribe.performClick();
        runUntil("the header to show the subscription", 10000, () -> "已订阅".equals(subscribe.getText().toString()));
        subscribe.performClick();
        runUntil("the header to show the unsubscription", 10000, () -> "订阅".equals(subscribe.getText().toString()));
    }

    @Test
    public void publishingFromAChannelPostsIntoIt() throws Exception {
        EssayTabActivity main = openDiscovery();
        // Banner 3 opens channel 3, whose header counts 2 posts.
        tapBanner(main, 3);
        ChannelActivity channel = follow(main, ChannelActivity.class, 5000);
        waitForText(channel, "60人参与 | 2帖子");
        // Signed out, it asks for a sign-in first.
        channel.findViewById(R.id.publish).performClick();
        // Publishing while signed out starts the login screen instead of the publish screen.
        follow(channel, EssayLoginActivity.class, 5000);
        signIn("seed-session-1001");
        channel.findViewById(R.id.publish).performClick();
        UgcPublishEssayActivity page = follow(channel, UgcPublishEssayActivity.class, 5000);
        PublishJobsTest.publish(page, "发到视频吧的一条");
        runUntil("the post to be sent", 15000, page::isFinishing);
        com.fasterxml.jackson.databind.JsonNode post = PublishJobsTest.newestPost();
        assertEquals("发到视频吧的一条", post.path("content").asText());
        // The newest post on the server carries the typed text and category 3, the channel it was
        // published from.
        assertEquals(3, post.path("category_id").asInt());
        // The channel's post count, fetched again, takes the post in.
        DiscoveryListManager.getInstance(main).startRefresh();
        // The channel list is fetched again and waited on, so the row then opens with the new
        // count of 3 posts.
        runUntil("the channel list", 30000, () -> !DiscoveryListManager.getInstance(main).isRequesting());
        clickRowOf(main, "视频");
        waitForText(follow(main, ChannelActivity.class, 5000), "60人参与 | 3帖子");
    }

    private static TextView subscribeButtonOf(Activity activity, String channel) {
        // Climbs from the label until an ancestor contains an action_btn, which is the row holding
        // both, and returns that button.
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
        // Asks the server directly: the subscribed channel has to be in my_category_list.
        JSONObject data = new JSONObject(NetworkUtils.executeGet(0, "http://api.example/2/essay/discovery/v3/"))
                .getJSONObject("data");
        assertTrue(data.getJSONArray("my_category_list").toString().contains("\"name\":\"搞笑图片\""));
    }

    @Test
    public void searchSendsTheKeywordToTheSearchPage() throws Exception {
        EssayTabActivity main = openDiscovery();
        main.findViewById(R.id.search_btn).performClick();
        SearchActivity search = follow(main, SearchActivity.class, 5000);
        WebView web = findWebView(search.getWindow().getDecorView());
        // The search screen's web view has to load its page before the keyword is sent.
        runUntil("the search page", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
        ((TextView) search.findViewById(R.id.search_input)).setText("闹钟");
        search.findViewById(R.id.search_btn).performClick();
        // After the search tap, the web view's last loaded URL is a javascript: call into the
        // page's bridge handler; the text between the prefix and the final parenthesis is the
        // event's JSON.
        String prefix = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(", sent = shadowOf(web).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith(prefix));
        org.json.JSONObject event = new org.json.JSONObject(sent.substring(prefix.length(), sent.length() - 1));
        // The page's listener for the event loads the results for the event's keyword, as its script says.
        String page = NetworkUtils.executeGet(0, "http://api.example/search/essay/");
        // Pulls from the page's script the event id its listener answers to and the path it
        // navigates to. The results are then fetched the way that listener would: the path plus
        // the URI-encoded keyword.
        java.util.regex.Matcher listener = java.util.regex.Pattern.compile("_handleMessageFromToutiao:function\\(m\\)\\{"
                + "if\\(m.__event_id==\"([^\"]+)\"\\)location.href=\"([^\"]+)\"\\+encodeURIComponent\\(m.__params.keyword\\)").matcher(page);
        assertTrue(page, listener.find());
        assertEquals(listener.group(1), event.getString("__event_id"));
        String results = NetworkUtils.executeGet(0, "http://api.example" + listener.group(2)
                + android.net.Uri.encode(event.getJSONObject("__params").getString("keyword")));
        // A tap on a result's link, as the search page gives it, opens the post.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\">今天终于把闹钟修好了").matcher(results);
        assertTrue(results, link.find());
        // The result link goes through the web view's client as a tap on it would, and openLink
        // resolves and builds the activity it starts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        waitForText(follow(openLink(search), DetailActivity.class, 10000), "今天终于把闹钟修好了，它现在再也不响了。");
    }

    /** Starts, as Android would, the activity that takes the link the given one asked to view. */
    private static Activity openLink(Activity from) throws Exception {
        // Takes the intent the activity started last and asks the package manager which activity
        // takes it. The named class is built with that intent, and a link that no activity takes
        // fails the test.
        android.content.Intent link = shadowOf(from).getNextStartedActivity();
        android.content.pm.ResolveInfo taker = from.getPackageManager().resolveActivity(link, 0);
        assertTrue("no activity takes " + link.getDataString(), taker != null);
        return org.robolectric.Robolectric.buildActivity(
                Class.forName(taker.activityInfo.name).asSubclass(Activity.class), link).setup().get();
    }

    @Test
    public void subscribedChannelsPageListsTheSubscriptionsAndOpensEach() throws Exception {
        signIn("seed-session-1002");
        // A later start with that sign-in stored and the account host's session alone in the cookie store.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // Clears every cookie and leaves only the session cookie for the account host's domain.
        // Calling the application's onCreate again then starts the app as it would after a
        // restart.
        android.webkit.CookieManager.getInstance().setCookie("http://i.service.example/",
                "sessionid=seed-session-1002; Domain=.service.example; Path=/");
        RuntimeEnvironment.getApplication().onCreate();
        EssayTabActivity main = openDiscovery();
        String[] names = {"搞笑图片", "视频"};
        for (String name : names) {
            // Subscribing to each channel removes it from the discovery list, and that removal is
            // waited on before the next channel.
            subscribeButtonOf(main, name).performClick();
            runUntil("the subscription", 10000, () -> !shownTexts(main).contains(name));
        }
        main.findViewById(R.id.dis_nearby).performClick();
        String url = "http://api.example/in_app/mybar_list/";
        // A one-element array lets the lambdas below store the web view they find.
        WebView[] web = new WebView[1];
        runUntil("the subscribed channels page", 10000, () -> (web[0] = main.getWindow().getDecorView()
                .findViewWithTag("SubscribeFragment")) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        // To 首页 and back: the page comes in a new web view.
        WebView first = web[0];
        // Switching to the home tab and back has to replace the subscribed page's web view with a
        // new instance that loads the page again.
        tap(main.findViewById(android.R.id.content).findViewWithTag("home"));
        tap(main.findViewById(android.R.id.content).findViewWithTag("discovery"));
        runUntil("the page in a new web view", 10000, () -> (web[0] = main.getWindow().getDecorView()
                .findViewWithTag("SubscribeFragment")) != first && web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        // The page as the web view loads it: with the cookies the store holds for its URL.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The request carries what the cookie store holds for this URL; String.valueOf turns a
        // missing cookie into the text null.
        c.setRequestProperty("Cookie", String.valueOf(android.webkit.CookieManager.getInstance().getCookie(url)));
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // What the page's script sends the app's bridge: its client, then the tapped channel's link.
        java.util.regex.Matcher config = java.util.regex.Pattern.compile("call\\(\"config\",(\\{.*?\\})\\)").matcher(page);
        assertTrue(page, config.find());
        // The page's own config argument is passed to the bridge as the page would pass it, and
        // the bridge's answer has to carry code 1.
        WebJobsTest.pageCalls(web[0], url, "config", config.group(1), 2);
        assertEquals(1, WebJobsTest.answerTo(web[0], "config").getInt("code"));
        for (String name : names) {
            // Each channel's link in the page calls goto_category_page with its own JSON, and
            // sending that through the bridge has to open that channel.
            java.util.regex.Matcher link = java.util.regex.Pattern.compile(
                    "call\\(\"goto_category_page\",(\\{[^}]*\\})\\)'>" + name + "<").matcher(page);
            assertTrue(page, link.find());
            WebJobsTest.pageCalls(web[0], url, "goto_category_page", link.group(1), 2);
            waitForText(follow(main, ChannelActivity.class, 10000), name);
        }
    }

    /** Shows the banner at this index and taps it, as a person taps the page on screen. */
    private static void tapBanner(EssayTabActivity main, int index) {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.scroll_banner);
        // Waits until the banner adapter has more than index items, moves to that item without
        // animation, then clicks the pager's child 0.
        runUntil("banner " + index, 30000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index, false);
        pager.getChildAt(0).performClick();
    }

    @Test
    public void bannersLeadWhereTheirKindSays() {
        EssayTabActivity main = openDiscovery();
        // bar:3 opens the channel 3 page.
        tapBanner(main, 3);
        ChannelActivity channel = follow(main, ChannelActivity.class, 5000);
        waitForText(channel, "60人参与 | 2帖子");
        // detail:6006 opens that post.
        tapBanner(main, 4);
        DetailActivity detail = follow(main, DetailActivity.class, 5000);
        waitForText(detail, "小狗学走路");
        // A web address opens the browser on it, titled with the banner's tip.
        tapBanner(main, 5);
        SimpleBrowserActivity browser = follow(main, SimpleBrowserActivity.class, 5000);
        assertEquals("http://static.example/topic/summer.html", browser.getIntent().getDataString());
        assertTrue(shownTexts(browser).contains("夏日专题"));
        // download: hands the address to the download manager, once there is storage to save to.
        tapBanner(main, 2);
        // Without mounted external storage, the download banner only shows the unavailable toast.
        // After mounting, the second tap shows its toast and makes exactly one download request.
        assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        tapBanner(main, 2);
        assertEquals("开始保存", ShadowToast.getTextOfLatestToast());
        android.app.DownloadManager dm = (android.app.DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void gameEntryOpensTheGameForSignedInUsers() {
        // The phone-state permission is granted before launch. The game URL comes with the app
        // settings, and the wait checks that it is non-empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        EssayTabActivity main = launchToMain();
        runUntil("the app settings", 30000, () -> !AppData.initAdSdkIfNeeded().getGameUrl().isEmpty());
        clickDiscoveryTab(main);
        waitForText(main, "搞笑图片");
        // The game asks for a sign-in first.
        main.findViewById(R.id.game_entry).performClick();
        // Signed out, the game entry starts the login screen.
        follow(main, EssayLoginActivity.class, 5000);
        signIn("seed-session-1001");
        main.findViewById(R.id.game_entry).performClick();
        SimpleBrowserActivity game = follow(main, SimpleBrowserActivity.class, 5000);
        String url = game.getIntent().getDataString();
        // The device_id placeholder has to be replaced in the URL the browser opens.
        assertTrue(url, url.startsWith("http://static.example/game/?device_id=") && !url.contains("${device_id}"));
    }

    static WebView findWebView(View v) {
        // Returns the first WebView found depth-first, whatever its visibility.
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

    /** Starts the program on a device with a location fix in the city. */
    private static EssayTabActivity launchInTheCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Permissions are granted and the network provider enabled before the fix is simulated, so
        // the app can read the fix at launch.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.905);
        here.setLongitude(116.405);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        EssayTabActivity main = launchToMain();
        clickDiscoveryTab(main);
        // The same fix is sent again once the tab is open, so listeners registered since launch
        // also receive a location.
        shadowOf(lm).simulateLocation(here);
        return main;
    }

    /** Signed in, from the discovery tab to the people nearby. */
    private static NearbyActivity openNearby(EssayTabActivity main) {
        signIn("seed-session-1001");
        // Waits for a person the seeded nearby list contains.
        main.findViewById(R.id.nearby_btn).performClick();
        NearbyActivity nearby = follow(main, NearbyActivity.class, 5000);
        waitForText(nearby, "阿花");
        return nearby;
    }

    private static JSONObject mySettings() throws Exception {
        // The signed-in user's settings as the server holds them.
        return new JSONObject(NetworkUtils.executeGet(0, "http://api.example/user/settings/v1/")).getJSONObject("data");
    }

    @Test
    public void clearingTheLocationHidesItAndTheSettingsShowItAgain() throws Exception {
        EssayTabActivity main = launchInTheCity();
        NearbyActivity nearby = openNearby(main);
        clickRowOf(nearby, "筛选");
        // After the clear action, the wait lasts until a SuccessDialog is the latest dialog; the
        // server's settings must then report the location as hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.location_clear).performClick();
        runUntil("the cleared location", 30000, () -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertFalse(mySettings().getBoolean("location_visibility"));
        // Its OK returns to the guide that offers to show the location.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The dialog's OK returns the nearby screen to its guide.
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.nearby_guide).getVisibility());
        // The settings screen's switch shows it again, with where the device is.
        nearby.finish();
        // Goes back to the home tab, then through avatar, profile and settings, following each
        // screen as it starts.
        main.getWindow().getDecorView().findViewWithTag("home").performClick();
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        profile.findViewById(R.id.setting).performClick();
        SettingActivity settings = follow(profile, SettingActivity.class, 10000);
        CheckBox publish = settings.findViewById(R.id.checkbox_location_publish);
        assertFalse(publish.isChecked());
        // The switch starts unchecked. A tap turns the app's location flag public, and the server
        // then reports the location as visible again.
        publish.performClick();
        runUntil("the shown location", 30000, () -> AppData.initAdSdkIfNeeded().isLocationPublic());
        assertTrue(mySettings().getBoolean("location_visibility"));
    }

    @Test
    public void withoutAFixTheLocationSettingsAreOffered() throws Exception {
        // No fix is simulated here, so the nearby screen shows its location-unavailable view;
        // tapping that view starts the system's location settings and leaves the guide visible.
        EssayTabActivity main = openDiscovery();
        signIn("seed-session-1001");
        main.findViewById(R.id.nearby_btn).performClick();
        NearbyActivity nearby = follow(main, NearbyActivity.class, 5000);
        View unable = nearby.findViewById(R.id.location_unable);
        runUntil("the location-unavailable view", 30000, () -> unable.getVisibility() == View.VISIBLE);
        unable.performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(nearby).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.nearby_guide).getVisibility());
    }

    @Test
    public void nearbyShowsPeopleNearby() throws Exception {
        NearbyActivity nearby = openNearby(launchInTheCity());
        // Only men: she leaves the list.
        clickRowOf(nearby, "筛选");
        // Choosing men only removes the seeded woman from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_man).performClick();
        runUntil("the filtered list", 30000, () -> !shownTexts(nearby).contains("阿花"));
    }

    @Test
    public void nearbyFilterChangedDuringALoadShowsTheNewFilter() throws Exception {
        NearbyActivity nearby = openNearby(launchInTheCity());
        TextView filter = textView(nearby.getWindow().getDecorView(), "筛选");
        tap(filter);
        runUntil("the filter dialog", 5000, () -> seen(ShadowDialog.getLatestDialog().findViewById(R.id.sex_man)));
        // Only men, then everyone again before the men's list is in: she is back.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sex_man));
        // Switching back to everyone right after choosing men, before the men's list arrives, has
        // to end with her shown again.
        tap(filter);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sex_all));
        waitForText(nearby, "阿花");
    }

    @Test
    public void sameCityTabShowsPostsFromTheCity() throws Exception {
        // A post sent from Shanghai, where the device is not.
        FeedJobsTest.publish("上海的朋友们好", new org.apache.http.message.BasicNameValuePair("am_latitude", "31.23"),
                new org.apache.http.message.BasicNameValuePair("am_longitude", "121.47"),
                new org.apache.http.message.BasicNameValuePair("am_city", "上海"));
        // The device is at 39.905, 116.405. The Shanghai post, published with its own city and
        // coordinates, must stay out of the same-city list while the city's own post shows.
        EssayTabActivity main = launchInTheCity();
        main.getWindow().getDecorView().findViewWithTag("home").performClick();
        runUntil("the tabs", 30000, () -> shownTexts(main).contains("同城"));
        android.widget.ListView list = FeedJobsTest.clickTab(main, "同城").getView().findViewById(R.id.listview);
        runUntil("the same-city post", 30000, () -> FeedJobsTest.texts(list).contains("同城的朋友们好"));
        assertFalse(FeedJobsTest.texts(list).contains("上海的朋友们好"));
    }

    @Test
    public void followingFeedShowsPostsOfFollowedUsers() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        // The following tab shows a followed user's post with its date formatted in the JVM's
        // default zone.
        main.findViewById(R.id.main_follow).performClick();
        waitForText(main, "今天终于把闹钟修好了，它现在再也不响了。");
        // The post's own time (seeded create_time 1765700700), not its id read as a time.
        assertTrue(shownTexts(main).contains(
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1765700700_000L))));
    }

    @Test
    public void followingTabShowsANewContentBadgeUntilOpened() {
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        View badge = main.findViewById(R.id.follow_indicator);
        // The new-content badge shows before the tab is opened and is GONE once the tab's posts
        // are drawn.
        runUntil("the new-content badge", 30000, () -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_follow).performClick();
        waitForText(main, "今天终于把闹钟修好了，它现在再也不响了。");
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void someoneWithoutCommentsIsOfferedUsersToFollow() throws Exception {
        EssayTabActivity main = launchToMain();
        // Seeded session 1004 belongs to a user without comments, so the empty comments list
        // offers users to follow.
        signIn("seed-session-1004");
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        runUntil("the message tab", 10000, () -> main.findViewById(R.id.tab_message_header_ugc) != null);
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        runUntil("the empty list's offer", 30000, () -> comments.findViewById(R.id.social_btn_update_addfriend).isShown());
        comments.findViewById(R.id.social_btn_update_addfriend).performClick();
        RecommendFollowingActivity recommended = follow(comments, RecommendFollowingActivity.class, 5000);
        waitForText(recommended, "阿花");
        subscribeButtonOf(recommended, "阿花").performClick();
        String following = "http://ib.service.example/neihan/user_relation/get_following/v1/?user_id=1004";
        // Polls the server's following list for user 1004 until it holds the followed user; a
        // failed request counts as not yet.
        runUntil("the follow", 15000, () -> {
            try {
                return NetworkUtils.executeGet(0, following).contains("阿花");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anEmptyFollowingFeedSettlesAndLeadsToUsersToFollow() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1004");
        main.findViewById(R.id.main_follow).performClick();
        runUntil("the empty following feed", 30000, () -> main.findViewById(R.id.dongtai_empty_layout).isShown());
        // The feed stays settled: no further load hides the empty view behind the spinner.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertTrue(main.findViewById(R.id.dongtai_empty_layout).isShown());
        }
        // The empty view's link opens the list of recommended users.
        main.findViewById(R.id.dongtai_click_me).performClick();
        RecommendFollowingActivity recommended = follow(main, RecommendFollowingActivity.class, 5000);
        waitForText(recommended, "阿花");
    }
}
