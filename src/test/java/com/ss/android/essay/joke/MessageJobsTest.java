package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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
import static org.robolectric.Shadows.shadowOf;

/** [job-messages]: the message tab, notification lists, private messages, push and daily sign-in. */
public class MessageJobsTest extends AppTestBase {

    /** The text of the dialog on screen, or "". */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (String t : textsOf(d.getWindow().getDecorView())) {
            b.append(t).append('|');
        }
        return b.toString();
    }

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
        launchToMain();
        signIn("seed-session-1001");
        EssayTabActivity main = launchToMain();
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        runUntil("the message tab", 10000, () -> shownTexts(main).contains("评论"));
        return main;
    }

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
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        runUntil("the comment notification", 15000, () -> shownTexts(comments).contains("哈哈哈哈"));
    }

    private static PMSessionActivity openChatWithAHua() {
        EssayTabActivity main = openMessageTab();
        ListView list = (ListView) main.findViewById(R.id.message_list);
        runUntil("the conversation row", 10000, () -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        PMSessionActivity chat = follow(main, PMSessionActivity.class, 5000);
        runUntil("the history", 15000, () -> shownTexts(chat).contains("你好呀，段子写得真好"));
        return chat;
    }

    @Test
    public void commentNotificationRowRepliesAndOpensThePost() throws Exception {
        EssayTabActivity main = openMessageTab();
        main.findViewById(R.id.tab_message_header_ugc).performClick();
        MessageActivity comments = follow(main, MessageActivity.class, 5000);
        runUntil("the comment notification", 15000, () -> shownTexts(comments).contains("哈哈哈哈"));
        // Tapping the comment answers it: 阿花's comment 7001 on post 6001.
        comments.findViewById(R.id.update_text).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.comment_editor)).setText("谢谢捧场");
        reply.findViewById(R.id.submit_btn).performClick();
        runUntil("the reply on the server", 15000, () -> {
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
        PMBlockActivity block = Robolectric.buildActivity(PMBlockActivity.class).setup().get();
        assertTrue(((RadioButton) block.findViewById(R.id.checkbox_all)).isChecked());
        block.findViewById(R.id.checkbox_following).performClick();
        runUntil("the setting on the server", 15000, () -> {
            try {
                return NetworkUtils.executeGet(-1, "http://api.example/user/settings/v1/").contains("\"block_type\":1");
            } catch (Exception e) {
                return false;
            }
        });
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
        ArrayList<View> rows = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        menu.getContentView().findViewsWithText(items, action, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
    }

    @Test
    public void chatMessageCopiedAndDeleted() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        messageMenu(chat, "你好呀，段子写得真好", chat.getString(R.string.action_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好呀，段子写得真好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        messageMenu(chat, "你好呀，段子写得真好", chat.getString(R.string.action_del));
        runUntil("the message gone here and on the server", 15000, () -> {
            try {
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
        chat.findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_toolbar_add_blacklist).performClick();
        acceptShownDialog();
        runUntil("the chat to close", 15000, chat::isFinishing);
        assertTrue(NetworkUtils.executeGet(-1, SpipeDataManager.BLOCKING_LIST_URL).contains("阿花"));
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        PMSessionActivity chat = openChatWithAHua();
        ((EditText) chat.findViewById(R.id.pm_send_edit)).setText("   ");
        chat.findViewById(R.id.pm_send).performClick();
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String conversation = NetworkUtils.executeGet(-1, "http://api.example/message/get/v1/?from_id=1002&count=20");
        assertEquals(2, conversation.split("\"from_id\"").length - 1);
    }

    @Test
    public void loggedOutMessageTabShowsNoBadges() {
        EssayTabActivity main = launchToMain();
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        runUntil("the message tab", 10000, () -> shownTexts(main).contains("评论"));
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
        runUntil("the daily sign-in dialog", 15000, () -> dialogText().contains("签到成功"));
        assertTrue(dialogText().contains("现有积分15"));
        runUntil("the dialog to close", 5000, () -> dialogText().isEmpty());
        // The same day, opening the app again signs in no more.
        launchToMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("", dialogText());
    }

    /** What a push channel hands the app: its message service started with the message. */
    private static void push(String message) {
        Intent intent = new Intent("com.ss.android.xiaomi.message")
                .putExtra("message_type", 1)
                .putExtra("message_obj", message)
                .putExtra("message_from", 1);
        Robolectric.buildService(MessageHandler.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushedMessageShowsOnceAsNotificationAndInTheAppAsDialog() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String hot = "{\"id\":501,\"title\":\"新段子\",\"text\":\"今天的热门段子来了\",\"open_url\":\"sslocal://detail?id=6001\"}";
        push(hot);
        push(hot);
        runUntil("the notification", 5000, () -> shadowOf(nm).getAllNotifications().size() > 0);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("今天的热门段子来了", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        // With the app on screen, the next one asks in a dialog instead.
        launchToMain();
        push("{\"id\":502,\"title\":\"新段子\",\"text\":\"又一个段子\",\"open_url\":\"sslocal://detail?id=6001\"}");
        runUntil("the in-app dialog", 5000, () -> dialogText().contains("又一个段子"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
