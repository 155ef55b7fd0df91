/*
 * Robolectric tests that drive the app's message features from its screens and check the results
 * on screen, in local state, in the notification manager or in the stub server's HTTP answers.
 * Most tests start from openMessageTab or openChatWithAHua, tap through real views, then poll with
 * runUntil until the expected text or state appears. requestAs and aHuasSession act as user 1002
 * from outside the app, push and pushFromServer deliver push messages, and startedService reads
 * the queue of services the app asked Android to start. startedService consumes that queue as it
 * reads, so the order of calls in a test matters. The shared stub server is stopped in one test
 * and must always be restarted before that test ends.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.message.MessageActivity;
import com.ss.android.essay.base.pm.ui.PMSessionActivity;

import android.content.ClipboardManager;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowToast;
import android.widget.RadioButton;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.pm.ui.PMBlockActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.ss.android.newmedia.message.MessageHandler;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.server.ApiServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import android.os.Looper;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.essay.lib.media.chooser.MediaChooserActivity;
import android.widget.GridView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import java.net.HttpURLConnection;
import java.net.URL;
import android.app.Application;
import android.content.ComponentName;
import org.robolectric.android.controller.ServiceController;
import com.ss.android.common.applog.AppLog;
import com.ss.android.message.NotifyService;
import com.ss.android.common.applog.LogDbHelper;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import java.util.function.Predicate;
import com.ss.android.newmedia.AppConfig;
import java.net.URLEncoder;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import static org.robolectric.Shadows.shadowOf;

/** [job-messages]: the message tab, notification lists, private messages, push and daily sign-in. */
public class MessageJobsTest extends AppTestBase {

    /** The text of the dialog on screen, or "". */
    private static String dialogText() {
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing is
        // checked too; returning "" lets callers wait for a dialog to close with isEmpty().
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        // Each text is followed by '|', so "签到" and "成功" in two views give "签到|成功|", and a
        // contains check can never match across two views.
        StringBuilder b = new StringBuilder();
        for (String t : textsOf(d.getWindow().getDecorView())) {
            b.append(t).append('|');
        }
        return b.toString();
    }

    /**
     * Walks the tree depth first, a view's own text before its children's; visibility is not
     * checked, so hidden TextViews count, and only views currently attached to the tree are
     * reached.
     */
    private static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Signed in, the person opens the app and taps the message tab. */
    private static EssayTabActivity openMessageTab() {
        // Launch, sign in, then launch again: the returned main screen is the one created after
        // sign-in, not the first.
        launchToMain();
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        // The tab is found by its view tag "message", not by an id.
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        // The "评论" text in the message header marks the tab as built and ready for the badge
        // lookups.
        runUntil("the message tab", 10000, () -> shownTexts(main).contains("评论"));
        return main;
    }

    /**
     * A badge that is not VISIBLE reads as "" even if it still holds old text, so concatenating
     * three badges gives "" only when all three are hidden.
     */
    private static String badge(EssayTabActivity main, int entry) {
        TextView badge = (TextView) main.findViewById(entry).findViewById(R.id.tab_message_header_item_badge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void messageTabShowsBadgesFromTheServersCounts() {
        EssayTabActivity main = openMessageTab();
        // The seed: one comment on 小明's post, one system message, one new fan.
        runUntil("the three badges", 15000, () -> "1".equals(badge(main, R.id.tab_message_header_ugc))
                && "1".equals(badge(main, R.id.tab_message_header_system))
                && "1".equals(badge(main, R.id.tab_message_header_fans)));
        // Only after all three counts have arrived is the comment entry tapped, which opens
        // MessageActivity.
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        runUntil("the comment notification", 15000, () -> shownTexts(comments).contains("哈哈哈哈"));
    }

    /**
     * Waits for more than one row so that child 1 exists; the conversation is the row at position
     * 1, and the child index equals the adapter position only while the list is still at its top.
     */
    private static PMSessionActivity openChatWithAHua() {
        EssayTabActivity main = openMessageTab();
        ListView list = (ListView) main.findViewById(R.id.message_list);
        runUntil("the conversation row", 10000, () -> list.getChildCount() > 1);
        // performItemClick takes the row view, its position and its adapter id, the same arguments
        // a real tap on row 1 would produce.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        PMSessionActivity chat = follow(main, PMSessionActivity.class, 5000);
        runUntil("the history", 15000, () -> shownTexts(chat).contains("你好呀，段子写得真好"));
        return chat;
    }

    @Test
    public void conversationStoredOnTheDeviceShowsItsPeerAndLastTextAfterARestart() {
        openChatWithAHua();
        // A later start of the app lists the conversation from its database.
        RuntimeEnvironment.getApplication().onCreate();
        EssayTabActivity main = launchToMain();
        tap(main.getWindow().getDecorView().findViewWithTag("message"));
        ListView list = (ListView) main.findViewById(R.id.message_list);
        runUntil("the stored conversation", 10000, () -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        // The row's title must be the peer's name and its content the last message of the seeded
        // history.
        assertEquals("阿花", ((TextView) row.findViewById(R.id.pm_session_title)).getText().toString());
        assertEquals("谢谢！", ((TextView) row.findViewById(R.id.pm_session_content)).getText().toString());
    }

    @Test
    public void commentNotificationRowRepliesAndOpensThePost() throws Exception {
        EssayTabActivity main = openMessageTab();
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        runUntil("the comment notification", 15000, () -> shownTexts(comments).contains("哈哈哈哈"));
        // Tapping the comment answers it: 阿花's comment 7001 on post 6001.
        comments.findViewById(R.id.update_text).performClick();
        // The tap on the comment text shows a reply dialog, which is the latest one when this line
        // runs.
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.comment_editor)).setText("谢谢捧场");
        reply.findViewById(R.id.submit_btn).performClick();
        runUntil("the reply on the server", 15000, () -> {
            // executeGet throwing, whether because the reply is still in flight or for any other
            // reason, counts as "not yet", so the poll keeps waiting instead of failing at once.
            try {
                return NetworkUtils.executeGet(-1, "http://api.example/2/data/v4/get_comments/?group_id=6001&count=20")
                        .contains("谢谢捧场");
            } catch (Exception e) {
                return false;
            }
        });
        // Tapping the post preview opens the post.
        comments.findViewById(R.id.update_content_wrapper).performClick();
        follow(comments, DetailActivity.class, 5000);
    }

    @Test
    public void privateMessagePermissionIsSavedOnTheServer() throws Exception {
        launchToMain();
        signIn("seed-session-1001");
        // The settings screen is built directly rather than reached by taps, which works only
        // because signIn has already run.
        PMBlockActivity block = Robolectric.buildActivity(PMBlockActivity.class).setup().get();
        // "All" must be the checked choice before the change, so the later check proves the tap
        // changed it.
        assertTrue(((RadioButton) block.findViewById(R.id.checkbox_all)).isChecked());
        block.findViewById(R.id.checkbox_following).performClick();
        runUntil("the setting on the server", 15000, () -> {
            try {
                // The server's settings JSON must contain "block_type":1 after "following" is
                // chosen.
                return NetworkUtils.executeGet(-1, "http://api.example/user/settings/v1/").contains("\"block_type\":1");
            } catch (Exception e) {
                return false;
            }
        });
        // Besides the server, the app's own stored value read through initAdSdkIfNeeded() must
        // also become 1, so both sides agree.
        runUntil("the saved choice", 5000, () -> AppData.initAdSdkIfNeeded().getPmReceiveType() == 1);
    }

    @Test
    public void chatShowsHistoryAndSendsAText() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        ((EditText) chat.findViewById(R.id.pm_send_edit)).setText("周末一起吃饭");
        chat.findViewById(R.id.pm_send).performClick();
        runUntil("the sent message on the server", 15000, () -> {
            try {
                return NetworkUtils.executeGet(-1, "http://api.example/message/get/v1/?from_id=1002&count=20")
                        .contains("周末一起吃饭");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Long-presses the chat row showing text and taps the menu entry labelled action. */
    private static void messageMenu(PMSessionActivity chat, String text, String action) {
        // findViewsWithText collects every view whose text contains the given string, ignoring
        // case; rows.get(0) throws if the message is not on screen, which fails the test.
        ArrayList<View> rows = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performLongClick();
        // The long press must open a popup menu; it is read back as the latest popup window
        // recorded by Robolectric's shadow application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        // The menu entry is looked up by its label, so the label passed in must be the localized
        // string the menu shows.
        menu.getContentView().findViewsWithText(items, action, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }

    @Test
    public void chatMessageCopiedAndDeleted() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        messageMenu(chat, "你好呀，段子写得真好", chat.getString(R.string.action_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好呀，段子写得真好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying leaves the message in place, so the same row can be long-pressed again for
        // delete.
        messageMenu(chat, "你好呀，段子写得真好", chat.getString(R.string.action_del));
        runUntil("the message gone here and on the server", 15000, () -> {
            try {
                // Both conditions must hold in the same poll: gone from the chat screen and gone
                // from the server's copy of the conversation.
                return !shownTexts(chat).contains("你好呀，段子写得真好") && !NetworkUtils.executeGet(-1,
                        "http://api.example/message/get/v1/?from_id=1002&count=20").contains("你好呀，段子写得真好");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void blacklistFromTheChatBlocksThePeerAndClosesTheChat() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        // The toolbar's right text opens a dialog of chat actions; blacklisting asks again, and
        // acceptShownDialog confirms that second dialog.
        chat.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_toolbar_add_blacklist).performClick();
        acceptShownDialog();
        runUntil("the chat to close", 15000, chat::isFinishing);
        // The blocking list is read once, with no polling, after the chat has finished, so the
        // server must have recorded the block by the time the chat closes.
        assertTrue(NetworkUtils.executeGet(-1, SpipeDataManager.BLOCKING_LIST_URL).contains("阿花"));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        ((EditText) chat.findViewById(R.id.pm_send_edit)).setText("   ");
        chat.findViewById(R.id.pm_send).performClick();
        // A text of only spaces counts as blank: the toast must appear at once, within the same
        // click.
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        // Idling the main looper for two seconds gives any send the click might have started time
        // to reach the server before the conversation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String conversation = NetworkUtils.executeGet(-1, "http://api.example/message/get/v1/?from_id=1002&count=20");
        // Splitting on the "from_id" key yields one more piece than it has matches: the two seeded
        // messages give 3 pieces, so 3 - 1 = 2 proves no third message was added.
        assertEquals(2, conversation.split("\"from_id\"").length - 1);
    }

    @Test
    public void loggedOutMessageTabShowsNoBadges() {
        // No signIn here, so the tab is opened while logged out.
        EssayTabActivity main = launchToMain();
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        runUntil("the message tab", 10000, () -> shownTexts(main).contains("评论"));
        // Three seconds of idling give any count request time to finish, so empty badges are not
        // just badges that have not loaded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", badge(main, R.id.tab_message_header_ugc) + badge(main, R.id.tab_message_header_system)
                + badge(main, R.id.tab_message_header_fans));
    }

    @Test
    public void dailySignInShowsTheServersAnswerOnceADay() {
        launchToMain();
        signIn("seed-session-1001");
        // Signed in, the person opens the app again: the day's sign-in gives 5 points to the seed's 10.
        launchToMain();
        // The sign-in happens on this launch, the first one after signIn, not on the launch before
        // it.
        runUntil("the daily sign-in dialog", 15000, () -> dialogText().contains("签到成功"));
        assertTrue(dialogText().contains("现有积分15"));
        // The dialog is not tapped; the test waits until no showing dialog remains.
        runUntil("the dialog to close", 5000, () -> dialogText().isEmpty());
        // The same day, opening the app again signs in no more.
        launchToMain();
        // Five seconds of idling on the third launch must pass with no dialog at all, proving the
        // same day gives no second sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", dialogText());
    }

    /** What a push channel hands the app: its message service started with the message. */
    private static void push(String message) {
        // The JSON message travels in the message_obj extra; the action and the two integer extras
        // are fixed and are the same for every push in these tests.
        Intent intent = new Intent("com.ss.android.xiaomi.message")
                .putExtra("message_type", 1)
                .putExtra("message_obj", message)
                .putExtra("message_from", 1);
        // Every call builds and creates a new MessageHandler and starts it with flags 0 and start
        // id 1, so two calls are two separate deliveries.
        Robolectric.buildService(MessageHandler.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessageShowsOnceAsNotificationAndInTheAppAsDialog() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes below carry the same id 501.
        String hot = "{\"id\":501,\"title\":\"新段子\",\"text\":\"今天的热门段子来了\",\"open_url\":\"sslocal://detail?id=6001\"}";
        push(hot);
        push(hot);
        runUntil("the notification", 5000, () -> shadowOf(nm).getAllNotifications().size() > 0);
        // Two deliveries of the same message must leave exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's content text is the message's "text" field.
        assertEquals("今天的热门段子来了", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        // With the app on screen, the next one asks in a dialog instead.
        launchToMain();
        // A new id, 502, sent while the main screen is on screen.
        push("{\"id\":502,\"title\":\"新段子\",\"text\":\"又一个段子\",\"open_url\":\"sslocal://detail?id=6001\"}");
        runUntil("the in-app dialog", 5000, () -> dialogText().contains("又一个段子"));
        // The count stays at one: the second message went to the in-app dialog, not to a new
        // notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    /** A session of 阿花 (user 1002), signed in by phone as her own device would. */
    private static String aHuasSession() throws Exception {
        HttpURLConnection in = (HttpURLConnection) new URL("http://isub.service.example/2/user/mobile/login/"
                + "?mobile=13800000002&password=secret2").openConnection();
        // The session is the value of the first cookie: "sessionid=abc; Path=/" splits at ';' into
        // "sessionid=abc", then at the first '=' only, limit 2, into "abc", so an '=' inside the
        // value is kept.
        return in.getHeaderField("Set-Cookie").split(";")[0].split("=", 2)[1];
    }

    /** A request to the server made from another person's device (session). */
    private static String requestAs(String session, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The cookie carries the given session, so the server treats the request as coming from
        // that person, not from the signed-in app.
        c.setRequestProperty("Cookie", "sessionid=" + session);
        // The whole body is read and decoded as UTF-8; getInputStream throws on an error status,
        // failing the caller.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static MessageActivity openCommentNotifications(EssayTabActivity main) {
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        return comments;
    }

    /**
     * 阿花 comments 20 times on 小明's post (a first page of 20 notifications, the seed's one
     * behind it); 小明 then opens his comment notifications on the given network.
     */
    private static ListView commentNotificationsAfterTwentyComments(int networkType) throws Exception {
        String session = aHuasSession();
        // Twenty comments, each with a distinct text "第i条评论" for i from 1 to 20, all on the seeded
        // post.
        for (int i = 1; i <= 20; i++) {
            requestAs(session, "http://api.example/2/data/v2/post_message/?group_id=6001&text="
                    + URLEncoder.encode("第" + i + "条评论", "UTF-8"));
        }
        EssayTabActivity main = openMessageTab();
        // The active network is set before the notification screen opens, so that screen starts
        // out on the given network type.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0,
                        true, NetworkInfo.State.CONNECTED));
        MessageActivity comments = openCommentNotifications(main);
        ListView list = (ListView) comments.findViewById(R.id.listview);
        // With 20 new comments the first page brings the adapter to 21; after the next page it
        // must reach 22, one more for the older seeded notification.
        runUntil("the first page", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        return list;
    }

    @Test
    public void commentNotificationsLoadTheNextPageFromTheFooter() throws Exception {
        ListView list = commentNotificationsAfterTwentyComments(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the footer offers the next page when the person scrolls to it.
        runUntil("the load-more footer", 5000, () -> {
            // The list is scrolled near its end inside every poll, because rows near the end are
            // attached only after a layout pass between polls.
            list.setSelection(list.getAdapter().getCount() - 2);
            View more = list.findViewById(R.id.ss_more);
            // isShown is true only if the footer and all its ancestors are visible.
            return more != null && more.isShown();
        });
        list.findViewById(R.id.ss_more).performClick();
        runUntil("the older notification at the end", 15000, () -> {
            list.setSelection(list.getAdapter().getCount() - 2);
            // textsOf sees only attached rows, which is why each poll scrolls to the end before
            // searching.
            return textsOf(list).contains("哈哈哈哈");
        });
        assertEquals(22, list.getAdapter().getCount());
    }

    @Test
    public void onWifiScrollingToTheEndLoadsTheNextPageByItself() throws Exception {
        // Same setup on Wi-Fi: no footer tap here, only scrolling.
        ListView list = commentNotificationsAfterTwentyComments(ConnectivityManager.TYPE_WIFI);
        runUntil("the older notification at the end", 15000, () -> {
            list.setSelection(list.getAdapter().getCount() - 2);
            return textsOf(list).contains("哈哈哈哈");
        });
        assertEquals(22, list.getAdapter().getCount());
    }

    @Test
    public void commentNotificationAvatarOpensTheCommentersProfile() {
        EssayTabActivity main = openMessageTab();
        MessageActivity comments = openCommentNotifications(main);
        runUntil("the comment notification", 15000, () -> shownTexts(comments).contains("哈哈哈哈"));
        comments.findViewById(R.id.avatar).performClick();
        OtherHomePageActivity profile = follow(comments, OtherHomePageActivity.class, 5000);
        // The profile screen gets the commenter's user id; the default -1 makes a missing extra
        // fail the assert.
        assertEquals(1002L, profile.getIntent().getLongExtra("user_id", -1));
    }

    /** Picks the gallery's picture in the chooser the chat's image button opens, and returns to the chat. */
    private static void sendGalleryPicture(PMSessionActivity chat) {
        // Robolectric records the chooser's start but does not launch it, so the test builds the
        // chooser from the recorded intent itself.
        chat.findViewById(R.id.pm_send_img).performClick();
        Intent started = PublishJobsTest.startedIntent(chat, MediaChooserActivity.class);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, started).setup().get();
        GridView grid = (GridView) PublishJobsTest.findFirst(chooser.getWindow().getDecorView(), GridView.class);
        // The wait for more than one cell makes sure cell 1, the cell that gets picked, exists.
        runUntil("the gallery in the chooser", 5000, () -> grid.getAdapter().getCount() > 1);
        PublishJobsTest.chooserCell(chooser, 1).findViewById(com.ss.android.essaybase.lib.R.id.media_selected_indicator)
                .performClick();
        PublishJobsTest.clickText(chooser, chooser.getString(com.ss.android.essaybase.lib.R.string.label_ok));
        // The chooser's result goes back to the chat as the answer to the intent the chat started.
        PublishJobsTest.returnResult(chat, started, chooser);
    }

    /**
     * Any exception reads as false, so this can be polled while the server is stopped or still
     * updating; it reads the conversation with user 1002.
     */
    private static boolean conversationHas(String text) {
        try {
            return NetworkUtils.executeGet(-1, "http://api.example/message/get/v1/?from_id=1002&count=20").contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void chatSendsAPictureWithItsUploadProgress() throws Exception {
        PublishJobsTest.galleryPictures(1);
        PMSessionActivity chat = openChatWithAHua();
        List<Integer> progress = new ArrayList<>();
        // The receiver is registered before the picture is sent, so no progress broadcast is
        // missed; a broadcast without a progress extra is recorded as -1.
        LocalBroadcastManager.getInstance(chat).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("pm.action.progress"));
        sendGalleryPicture(chat);
        // The test waits for an entry with "type":2 in the server's conversation as the sign that
        // the picture arrived.
        runUntil("the picture in the conversation on the server", 15000, () -> conversationHas("\"type\":2"));
        // Only the arrival of at least one progress broadcast is checked, not the values or their
        // order.
        assertTrue(!progress.isEmpty());
    }

    /** The shown send-status marks of the chat. */
    private static List<View> shownRetryIcons(View v) {
        List<View> found = new ArrayList<>();
        // Matches on the pm_status id and isShown, which also requires every ancestor to be
        // visible; children are searched whether or not the parent matched.
        if (v.getId() == R.id.pm_status && v.isShown()) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(shownRetryIcons(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    @Test
    public void messagesThatFailedWhileTheServerWasUnreachableAreResentFromTheirRetryIcons() throws Exception {
        PublishJobsTest.galleryPictures(1);
        PMSessionActivity chat = openChatWithAHua();
        // With the server stopped both sends must fail; the finally block restarts it on ports 80
        // and 443 with the keystore named by a system property, even if the wait times out.
        server.stop();
        try {
            sendGalleryPicture(chat);
            ((EditText) chat.findViewById(R.id.pm_send_edit)).setText("没发出去的话");
            chat.findViewById(R.id.pm_send).performClick();
            // Each failed message shows its mark at the failed level.
            runUntil("the retry icons", 15000, () -> shownRetryIcons(chat.getWindow().getDecorView()).stream()
                    .map(v -> ((ImageView) v).getDrawable()).filter(d -> d != null && d.getLevel() == 5).count() == 2);
        } finally {
            server.start(80, 443, System.getProperty("stub.server.keystore"));
        }
        // The marks are looked up again after the restart, and each shown one is tapped to resend
        // its message.
        for (View icon : shownRetryIcons(chat.getWindow().getDecorView())) {
            tap(icon);
        }
        runUntil("the picture and the text in the conversation on the server", 15000,
                () -> conversationHas("\"type\":2") && conversationHas("没发出去的话"));
    }

    @Test
    public void deletingTheConversationClosesTheChatAndEmptiesItOnTheServer() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        chat.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_toolbar_delete).performClick();
        acceptShownDialog();
        runUntil("the chat to close", 5000, chat::isFinishing);
        // Both seeded messages must be gone from the server's copy, not only from the chat screen.
        runUntil("the conversation gone on the server", 15000, () -> !conversationHas("你好呀，段子写得真好")
                && !conversationHas("谢谢！"));
    }

    @Test
    public void reportingTheChatReportsThePeer() {
        PMSessionActivity chat = openChatWithAHua();
        chat.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_toolbar_report).performClick();
        ReportActivity report = follow(chat, ReportActivity.class, 5000);
        // A tap on the reason's text lands on its cell.
        View reason = PublishJobsTest.findText(report.getWindow().getDecorView(), report.getString(R.string.default_report_item_other));
        // The reason's text view may not take taps itself, so the loop climbs parents to the first
        // clickable one, which is the cell.
        while (!reason.isClickable()) {
            reason = (View) reason.getParent();
        }
        reason.performClick();
        ((EditText) report.findViewById(R.id.content)).setText("骚扰私信");
        report.findViewById(R.id.right_text).performClick();
        // The success toast is checked right after submit; the server is then polled separately
        // for a report naming user 1002.
        assertEquals(report.getString(R.string.report_activity_toast_success), ShadowToast.getTextOfLatestToast());
        runUntil("the report on the server", 10000, () -> server.api().reports().contains("user 1002"));
    }

    @Test
    public void pictureToSomeoneWhoBlockedYouIsRefusedAndKeptForRetry() throws Exception {
        PublishJobsTest.galleryPictures(1);
        // Acting as user 1002, the peer blocks user 1001, the signed-in person, before the chat is
        // opened.
        requestAs(aHuasSession(), "http://isub.service.example/neihan/user_relation/add_blocking/v1/?user_ids=1001");
        PMSessionActivity chat = openChatWithAHua();
        sendGalleryPicture(chat);
        // The refused picture stays in the chat with a shown retry mark, the toast explains the
        // refusal, and the server's conversation gains no picture.
        runUntil("the retry icon", 15000, () -> !shownRetryIcons(chat.getWindow().getDecorView()).isEmpty());
        assertEquals("你们之间有拉黑关系，无法发送", ShadowToast.getTextOfLatestToast());
        assertTrue(!conversationHas("\"type\":2"));
    }

    /** The push server sends a message down the device's connection; an answer's text. */
    private static String pushFromServer(String message) throws Exception {
        // The push target is named by this device's id and the app's aid from AppConfig, and the
        // message is URL-encoded into the query of an empty POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://push.example/push/send/?device_id="
                + AppLog.getDeviceId() + "&app_id=" + AppConfig.getInstance().getCommonConfig().getAid()
                + "&message=" + URLEncoder.encode(message, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void serverPushReachesTheAppThroughItsPushServiceAndShowsInTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The push service the app binds (Robolectric runs no service by itself).
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotifyService.class), service.get().onBind(null));
        service.create();
        launchToMain();
        // The push is retried until the push server answers with "success", since the app's
        // connection may not be up when the first attempt is made.
        runUntil("the push connection", 15000, () -> {
            try {
                return pushFromServer("{\"id\":601,\"title\":\"新段子\",\"text\":\"服务器推来的段子\","
                        + "\"open_url\":\"sslocal://detail?id=6001\"}").contains("success");
            } catch (Exception e) {
                return false;
            }
        });
        // One-slot arrays let the lambdas store a result, since lambdas can only use effectively
        // final locals.
        Intent[] pushed = new Intent[1];
        runUntil("the pushed message", 15000, () -> {
            // getNextStartedService removes each intent it returns, so non-matching intents read
            // here are gone for later calls; the loop stops at the first intent with the message
            // action.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && pushed[0] == null;
                    i = shadowOf(app).getNextStartedService()) {
                if ("com.ss.android.message".equals(i.getAction())) {
                    pushed[0] = i;
                }
            }
            return pushed[0] != null;
        });
        // Robolectric does not start the message service, so the test starts MessageHandler with
        // the captured intent.
        Robolectric.buildService(MessageHandler.class, pushed[0]).create().startCommand(0, 1);
        runUntil("the in-app dialog", 5000, () -> dialogText().contains("服务器推来的段子"));
    }

    /** The first of the services the app asked Android to start since the last look that matches, or null. */
    private static Intent startedService(Predicate<Intent> which) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (which.test(i)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Counts rows of the app log database's event table with the given tag and label;
     * try-with-resources closes the cursor, and no row gives 0.
     */
    private static int events(String tag, String label) {
        try (Cursor c = LogDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM event WHERE tag = ? AND label = ?", new String[] {tag, label})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void pushServiceWakesTheServersPartnerAppAndCountsWakeUpsBothWays() {
        Application app = RuntimeEnvironment.getApplication();
        // Installing the partner package lets the app find it through the package manager.
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.dailynews";
        shadowOf(app.getPackageManager()).installPackage(partner);
        launchToMain();
        // Android starts the push service with the intent the app sent when it started.
        Intent[] start = new Intent[1];
        // The assignment inside the condition keeps the matching start intent of NotifyService.
        runUntil("the push service's start", 5000, () -> (start[0] = startedService(i -> i.getComponent() != null
                && NotifyService.class.getName().equals(i.getComponent().getClassName()))) != null);
        // The service is created and started with the captured intent, flags 0 and start id 1.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, start[0]).create()
                .startCommand(0, 1);
        // Ten minutes on, it wakes the seed's partner by its push service, naming the app as the source.
        Intent[] woken = new Intent[1];
        runUntil("the partner's wake-up", 15000, () -> {
            // Each poll advances the main looper by one simulated minute, so the ten minutes pass
            // in poll steps rather than in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            return (woken[0] = startedService(i -> "com.example.dailynews".equals(i.getPackage()))) != null;
        });
        assertEquals("com.example.dailynews.PushService", woken[0].getComponent().getClassName());
        assertEquals(app.getPackageName(), woken[0].getStringExtra("source"));
        // The success count must be exactly 1: a single wake-up, counted once.
        runUntil("the wake-up counted", 5000, () -> events("push_wakeup", "toutiao_wakeup_daily_news_count_success") == 1);
        // The partner's push service wakes the app's in turn, naming itself as the source.
        Intent wake = new Intent("com.ss.android.message.action.PUSH_SERVICE").setPackage(app.getPackageName())
                .putExtra("source", "com.example.dailynews");
        // resolveService proves the app's package routes this action to NotifyService before the
        // intent is delivered by hand.
        assertEquals(NotifyService.class.getName(), app.getPackageManager().resolveService(wake, 0).serviceInfo.name);
        // The same service instance gets the partner's wake as a second start, with start id 2.
        service.withIntent(wake).startCommand(0, 2);
        runUntil("the partner's wake-up counted", 5000, () -> events("push_wakeup", "daily_news_wakeup_toutiao_count") == 1);
    }
}
