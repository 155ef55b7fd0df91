/*
 * Robolectric tests that drive the post detail screen and the screens next to it the way a person
 * would, against the test server the base class provides. A detail is reached in one of two ways:
 * through the feed (launch, wait for FIRST_POST, tap it), or straight by post id through an
 * intent. Each step waits on what the window shows before the next one acts. Static helpers find
 * views by their shown text, climb to the row or the clickable ancestor, and reach pager pages
 * through the CommentListController each page carries as its tag. Many tests reopen the same post
 * afterwards, so the second screen proves what the server stored and not just what the first
 * screen drew.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.essay.base.detail.comment.CommentListController;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.main.EssayTabActivity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.view.ViewPager;

import com.ss.android.essay.base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** [job-detail]: a post's detail, its comment thread and the actions on post, comments and author. */
public class DetailJobsTest extends AppTestBase {

    /**
     * Post text the tests wait for in the feed before tapping it; openFirstPost and several
     * assertions key on it, so it has to remain the text of a post the seeded feed shows.
     */
    static final String FIRST_POST = "老师问：你长大想做什么？我说：想做个孩子。";

    /** Clicks the nearest clickable view around the shown text, as a finger on it does. */
    static void clickText(Activity activity, String text) {
        // Searches only the activity's own window, so text inside a separate dialog window is not
        // found; a text that is absent, or under a hidden ancestor, fails the test at once.
        View v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        // The TextView itself often has no listener, so this climbs to the first ancestor that has
        // one; if none does, it stops at the decor view, whose parent is not a View, and clicks
        // that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first, children in order, returning the first match; a view that is not VISIBLE cuts
     * off its whole subtree, and contentEquals compares the exact characters of any CharSequence
     * the TextView holds.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static DetailActivity openFirstPost() {
        EssayTabActivity main = launchToMain();
        // The feed loads after launch, so the tap waits up to 30 seconds for the post to be drawn;
        // the detail the tap starts is what gets returned.
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        clickText(main, FIRST_POST);
        return follow(main, DetailActivity.class, 10000);
    }

    @Test
    public void feedPostOpensDetailWithItsComments() {
        DetailActivity detail = openFirstPost();
        // Waiting on one comment and then asserting the other comment and the post text shows the
        // post body and its thread on the same screen.
        runUntil("the post's comments", 20000, () -> shownTexts(detail).contains("哈哈哈哈"));
        assertTrue(shownTexts(detail).contains(FIRST_POST));
        assertTrue(shownTexts(detail).contains("太真实了"));
    }

    /** The detail of one post by its id, as a notification opens it. */
    static DetailActivity openById(long id) {
        // setup() takes the activity through create, start, resume and visible, but the post
        // itself arrives afterwards, so every caller waits on the screen before acting.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("get_detail_by_id", true)
                .putExtra("detail_id", id)
                .putExtra("from_notification", true);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** The comment row showing the text, within the current page's list. */
    static View commentRow(DetailActivity detail, String text) {
        // Climbs from the text to the ListView's direct child, which is the row view that
        // getPositionForView and the long-click listener need; the text must be shown inside a
        // ListView.
        View v = findText(detail.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void longPress(View row) {
        // Calls the list's long-click listener directly, in place of a touch gesture, with the
        // row's adapter position (which counts header views) and its item id.
        ListView list = (ListView) row.getParent();
        int pos = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
    }

    @Test
    public void notificationOpensPostById() {
        DetailActivity detail = openById(6002);
        // A prefix match: the comment row's text only has to begin with the seeded words.
        runUntil("the post and its comment", 20000, () -> shownTexts(detail).stream().anyMatch(t -> t.startsWith("这操作可以")));
        assertTrue(shownTexts(detail).contains("今天终于把闹钟修好了，它现在再也不响了。"));
    }

    @Test
    public void swipingToTheNextPostReturnsItsIndex() {
        DetailActivity detail = openFirstPost();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // Moves to the post after the opened one; on back, the detail reports the pager index in
        // the result's index extra, and the -1 default makes a missing extra fail the check.
        pager.setCurrentItem(1);
        runUntil("the next post", 20000, () -> shownTexts(detail).contains("今天终于把闹钟修好了，它现在再也不响了。"));
        detail.onBackPressed();
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void diggingACommentCountsOnTheServer() {
        DetailActivity detail = openById(6001);
        runUntil("the comments", 20000, () -> shownTexts(detail).contains("太真实了"));
        // The row is looked up once and kept, so the digg count below is read from that same row
        // view after the click.
        View row = commentRow(detail, "太真实了");
        row.findViewById(R.id.digg_layout).performClick();
        runUntil("the digg", 10000, () -> "2".equals(((TextView) row.findViewById(R.id.digg_count)).getText().toString()));
        // A second detail reloads post 6001 by id, so a count of 2 there means the server stored
        // the digg, not just the first screen.
        DetailActivity again = openById(6001);
        runUntil("the counted digg", 20000, () -> shownTexts(again).contains("太真实了")
                && "2".equals(((TextView) commentRow(again, "太真实了").findViewById(R.id.digg_count)).getText().toString()));
    }

    @Test
    public void signedInUserPostsARepliesAndDeletesAComment() {
        launchToMain();
        signIn("seed-session-1001");
        DetailActivity detail = openById(6002);
        runUntil("the comments", 20000, () -> shownTexts(detail).stream().anyMatch(t -> t.startsWith("这操作可以")));
        detail.findViewById(R.id.post_comment).performClick();
        // The composer opens as a dialog, and it is the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_editor)).setText("闹钟也累了");
        dialog.findViewById(R.id.submit_btn).performClick();
        runUntil("the new comment", 20000, () -> shownTexts(detail).contains("闹钟也累了"));

        // Long-pressing an existing comment opens its action dialog; its reply button opens a
        // second composer, which is read again as the latest dialog.
        longPress(commentRow(detail, "这操作可以"));
        ShadowDialog.getLatestDialog().findViewById(R.id.reply_btn).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.comment_editor)).setText("同感");
        reply.findViewById(R.id.submit_btn).performClick();
        runUntil("the reply", 20000, () -> shownTexts(detail).stream().anyMatch(t -> t.startsWith("同感")));

        // Deletes the comment this test posted above. The wait covers its removal from the open
        // list, and reopening checks that the server kept the reply and dropped the deleted
        // comment.
        longPress(commentRow(detail, "闹钟也累了"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        runUntil("the comment to go", 5000, () -> !shownTexts(detail).contains("闹钟也累了"));
        DetailActivity again = openById(6002);
        runUntil("the comments", 20000, () -> shownTexts(again).stream().anyMatch(t -> t.startsWith("同感")));
        assertFalse(shownTexts(again).contains("闹钟也累了"));
    }

    @Test
    public void longPressCopiesACommentsText() {
        DetailActivity detail = openById(6001);
        runUntil("the comments", 20000, () -> shownTexts(detail).contains("太真实了"));
        longPress(commentRow(detail, "太真实了"));
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_btn).performClick();
        // The copy action puts the comment's text, and only that text, as the first item of the
        // primary clip.
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("太真实了", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The header's follow button label, "" while the page is not in yet. */
    static String followLabel(DetailActivity detail) {
        // findViewById gives null before the header is inflated; returning an empty label lets the
        // waits compare labels without a null check.
        TextView follow = detail.findViewById(R.id.follow_btn);
        return follow == null ? "" : follow.getText().toString();
    }

    @Test
    public void followAndUnfollowTheAuthorFromTheHeader() {
        launchToMain();
        signIn("seed-session-1001");
        DetailActivity detail = openById(6004);
        runUntil("the header", 20000, () -> shownTexts(detail).contains("三连拍"));
        assertEquals("关注", followLabel(detail));
        // Follows the author, then a fresh detail must read the followed label back from the
        // server's relation before the unfollow is tried.
        detail.findViewById(R.id.follow_btn).performClick();
        runUntil("the follow", 10000, () -> "已关注".equals(followLabel(detail)));

        DetailActivity again = openById(6004);
        runUntil("the server's relation", 20000, () -> "已关注".equals(followLabel(again)));
        again.findViewById(R.id.follow_btn).performClick();
        // Unfollowing asks for confirmation first, and the label only changes once it is accepted.
        acceptShownDialog();
        runUntil("the unfollow", 10000, () -> "关注".equals(followLabel(again)));
    }

    /** The page of the pager that shows the post, once the pager has it attached. */
    static View pageOf(DetailActivity detail, long groupId) {
        // The pager holds only the pages it has attached around the current item, each tagged with
        // its CommentListController. The page whose thread's remoteId equals the group id is
        // returned; null means that post's page is not attached yet.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object tag = pager.getChildAt(i).getTag();
            if (tag instanceof CommentListController && ((CommentListController) tag).thread.remoteId == groupId) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void authorDeletesOwnPostFromTheFeedsDetail() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        clickText(main, FIRST_POST);
        DetailActivity detail = follow(main, DetailActivity.class, 10000);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // Steps item by item without animation, starting at 1 (the item after the opened post),
        // idling the main looper so the pager attaches the new pages. It stops once post 6008's
        // page is attached or the adapter runs out; the click below needs the page attached.
        for (int i = 1; pageOf(detail, 6008) == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        pageOf(detail, 6008).findViewById(R.id.more_action_layout).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // action3 of the menu dialog, once confirmed, is the delete this test expects; the detail
        // finishing is the sign that it went through.
        more.findViewById(R.id.action3).performClick();
        acceptShownDialog();
        runUntil("the detail to close", 5000, detail::isFinishing);

        DetailActivity again = openById(6008);
        // A fresh detail for the deleted id shows its error button instead of the post.
        runUntil("the post to be gone", 20000, () -> again.findViewById(R.id.error_btn).getVisibility() == View.VISIBLE);
        assertFalse(shownTexts(again).contains("一本正经地胡说八道，是一种能力。"));
    }

    @Test
    public void authorDeletesOwnPostFromADetailOpenedById() {
        launchToMain();
        signIn("seed-session-1001");
        DetailActivity detail = openById(6008);
        runUntil("the post", 20000, () -> pageOf(detail, 6008) != null);
        pageOf(detail, 6008).findViewById(R.id.more_action_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action3).performClick();
        acceptShownDialog();
        runUntil("the detail to close", 5000, detail::isFinishing);
        // Opened by id, the deletion also leaves the success toast.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        DetailActivity again = openById(6008);
        runUntil("the post to be gone", 20000, () -> again.findViewById(R.id.error_btn).getVisibility() == View.VISIBLE);
    }

    /** The report screen, opened from post 6002's menu. */
    private static com.ss.android.essay.base.report.ReportActivity openPostReport() {
        DetailActivity detail = openById(6002);
        runUntil("the post", 20000, () -> shownTexts(detail).stream().anyMatch(t -> t.startsWith("这操作可以")));
        // The menu label is clicked through its nearest clickable ancestor, and the report screen
        // it starts is picked up.
        clickText(detail, "举报");
        return follow(detail, com.ss.android.essay.base.report.ReportActivity.class, 5000);
    }

    @Test
    public void reportingAPostSendsTheChosenReason() {
        com.ss.android.essay.base.report.ReportActivity report = openPostReport();
        // Sending with no reason chosen keeps the screen open. After the fake-content reason is
        // picked, the same button finishes the screen, and the server records the report as item
        // 6002.
        report.findViewById(R.id.right_text).performClick();
        assertFalse(report.isFinishing());
        clickText(report, report.getString(R.string.default_report_item_fake));
        report.findViewById(R.id.right_text).performClick();
        assertTrue(report.isFinishing());
        runUntil("the report on the server", 10000, () -> server.api().reports().contains("item 6002"));
    }

    @Test
    public void reportingAPostWithoutANetworkSaysSoAndStaysOpen() {
        com.ss.android.essay.base.report.ReportActivity report = openPostReport();
        clickText(report, report.getString(R.string.default_report_item_fake));
        // The network goes away only after the reason is picked, so only the send sees it: the
        // no-connection toast shows, the screen stays open and nothing reaches the server.
        shadowOf((android.net.ConnectivityManager) report.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tap(report.findViewById(R.id.right_text));
        assertEquals(report.getString(R.string.ss_error_no_connections), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        assertFalse(server.api().reports().contains("item 6002"));
    }

    @Test
    public void godCommentsScreenListsHotCommentsWithTheirPosts() {
        launchToMain();
        // Built directly once the main screen is up; the hot-comments list has to show both the
        // comment and the text of its post.
        com.ss.android.essay.base.comment.ui.GodCommentActivity god = Robolectric.buildActivity(
                com.ss.android.essay.base.comment.ui.GodCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ss.android.essay.base.comment.ui.GodCommentActivity.class))
                .setup().get();
        runUntil("the god comment", 20000, () -> shownTexts(god).contains("哈哈哈哈"));
        assertTrue(shownTexts(god).contains(FIRST_POST));
        // The comment's own time (seeded create_time 1765700900).
        assertTrue(shownTexts(god).contains(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(1765700900_000L))));
    }

    @Test
    public void godCommentsScreenListsAHotCommentOnAVideoWithoutAMiddleCover() throws Exception {
        // The server holds the seeded video without its medium cover, and a hot comment on it.
        Object store = serverStore();
        // Locks the store while its JSON nodes are edited, so the edits do not interleave with
        // other code that locks the same object.
        synchronized (store) {
            for (com.fasterxml.jackson.databind.node.ObjectNode p : stored(store, "posts")) {
                if (p.path("group_id").asLong() == 6006) {
                    // Only post 6006 loses its medium cover. The added comment 7901 on that post,
                    // with 5 diggs, is what the hot-comments screen must still list, together with
                    // the post's text.
                    p.remove("medium_cover");
                }
            }
            stored(store, "comments").add((com.fasterxml.jackson.databind.node.ObjectNode)
                    new com.fasterxml.jackson.databind.ObjectMapper().readTree(
                    "{\"id\":7901,\"group_id\":6006,\"user_id\":1002,\"text\":\"狗子走得比我稳\","
                    + "\"create_time\":1765701000,\"digg_count\":5,\"bury_count\":0}"));
        }
        // The store is edited before launch, so every request the screens make sees the changed
        // data.
        launchToMain();
        com.ss.android.essay.base.comment.ui.GodCommentActivity god = Robolectric.buildActivity(
                com.ss.android.essay.base.comment.ui.GodCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.ss.android.essay.base.comment.ui.GodCommentActivity.class))
                .setup().get();
        runUntil("the video's god comment", 20000, () -> shownTexts(god).contains("狗子走得比我稳"));
        assertTrue(shownTexts(god).contains("小狗学走路"));
    }

    @Test
    public void postWithoutCommentsShowsTheEmptyThread() {
        DetailActivity detail = openById(6007);
        // pageOf is checked first because the page may not be attached yet; ss_sofa is the view
        // the empty thread shows.
        runUntil("the empty thread", 20000, () -> pageOf(detail, 6007) != null
                && pageOf(detail, 6007).findViewById(R.id.ss_sofa).getVisibility() == View.VISIBLE);
        assertTrue(shownTexts(detail).contains("同城的朋友们好"));
    }

    static com.ss.android.essay.base.report.ReportActivity startReport(int type, long id) {
        // The report target is given only by type and id. As the test below uses them, type 2 is a
        // comment and type 1 a user, and the server records them as comment 7001 and user 1003.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.ss.android.essay.base.report.ReportActivity.class)
                .putExtra("bundle_id", id)
                .putExtra("bundle_type", type);
        return Robolectric.buildActivity(com.ss.android.essay.base.report.ReportActivity.class, intent).setup().get();
    }

    @Test
    public void commentAndUserReportsNeedTextForTheOtherReason() {
        launchToMain();
        com.ss.android.essay.base.report.ReportActivity comment = startReport(2, 7001);
        // With the other reason chosen, sending without text keeps the screen open; once text is
        // typed, the same button finishes it.
        clickText(comment, comment.getString(R.string.default_report_item_other));
        comment.findViewById(R.id.right_text).performClick();
        assertFalse(comment.isFinishing());
        ((EditText) comment.findViewById(R.id.content)).setText("广告");
        comment.findViewById(R.id.right_text).performClick();
        assertTrue(comment.isFinishing());

        com.ss.android.essay.base.report.ReportActivity user = startReport(1, 1003);
        clickText(user, user.getString(R.string.default_report_item_other));
        ((EditText) user.findViewById(R.id.content)).setText("冒充他人");
        user.findViewById(R.id.right_text).performClick();
        // Both reports, the comment's and the user's, have to be on the server, not only the last
        // one sent.
        runUntil("both reports on the server", 10000, () -> server.api().reports().contains("comment 7001")
                && server.api().reports().contains("user 1003"));
    }

    /** The comment list screen for a post the feed shows, as its intent names it. */
    static com.ss.android.sdk.activity.CommentActivity openCommentList(long groupId) {
        EssayTabActivity main = launchToMain();
        // The feed is waited for first, because the comment screen finishes at once when no loaded
        // feed holds the post, as commentListScreenClosesWithoutAPostTheFeedsHold shows.
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        Intent intent = new Intent(main, com.ss.android.sdk.activity.CommentActivity.class)
                .putExtra("intent_fake_groupid", groupId)
                .putExtra("intent_fake_itemtype", 1);
        return Robolectric.buildActivity(com.ss.android.sdk.activity.CommentActivity.class, intent).setup().get();
    }

    @Test
    public void commentListScreenShowsTheFeedPostsComments() {
        com.ss.android.sdk.activity.CommentActivity comments = openCommentList(6001);
        assertFalse(comments.isFinishing());
        runUntil("the comments", 20000, () -> shownTexts(comments).contains("哈哈哈哈"));
        assertTrue(shownTexts(comments).contains("太真实了"));
    }

    /** Scrolls the post's comment list to its last comment, as a finger does. */
    static void scrollToEnd(View page) {
        ListView list = (ListView) page.findViewById(R.id.detail_page_listview);
        // Selects the last row that is not a footer: with 21 rows of which 1 is the footer, that
        // is position 21 - 1 - 1 = 19.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Idling runs the scroll callbacks queued on the main thread, where the list notices that
        // its end was reached.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void longThreadLoadsItsNextPageAtItsEnd() {
        DetailActivity detail = openById(6110);
        runUntil("the first page", 20000, () -> shownTexts(detail).contains("第23楼"));
        View page = pageOf(detail, 6110);
        ListView list = (ListView) page.findViewById(R.id.detail_page_listview);
        int firstPageRows = list.getCount();
        // Reaching the end of the first 20 asks for the rest: three more, and no further page.
        runUntil("the next page", 20000, () -> {
            // The scroll is repeated on each check until the oldest comment is shown.
            scrollToEnd(page);
            return shownTexts(detail).contains("第1楼");
        });
        // Exactly three more rows and a hidden ss_more footer mean the second page was the last
        // one.
        assertEquals(firstPageRows + 3, list.getCount());
        assertFalse(page.findViewById(R.id.ss_more).isShown());
    }

    @Test
    public void threadOfAPostGoneFromTheServerShowsTheErrorWithRetry() throws Exception {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        // The author deletes the post elsewhere while the feed still shows it.
        postElsewhere(com.ss.android.sdk.app.SpipeDataManager.UGC_DELETE_URL, "group_id", "6001");
        // The feed still shows the post that was deleted on the server, so the detail opens for it
        // and then fails to load its thread.
        clickText(main, FIRST_POST);
        DetailActivity detail = follow(main, DetailActivity.class, 10000);
        String error = detail.getString(R.string.ss_error_unknown);
        // The thread shows the unknown-error text, none of the post's comments, and its retry
        // view.
        runUntil("the error footer", 20000, () -> shownTexts(detail).contains(error));
        assertFalse(shownTexts(detail).contains("哈哈哈哈"));
        assertTrue(pageOf(detail, 6001).findViewById(R.id.ss_retry).isShown());
    }

    /** A request another device of the same person sends, changing what the server holds. */
    static void postElsewhere(String url, String... keyValues) throws Exception {
        // Pairs consecutive arguments as name then value, so ("group_id", "6001") becomes one form
        // field.
        java.util.List<org.apache.http.message.BasicNameValuePair> params = new java.util.ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new org.apache.http.message.BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        // The response has to contain success, so a rejected request fails here rather than in a
        // later step.
        assertTrue(com.ss.android.common.util.NetworkUtils.executePost(4096, url, params).contains("success"));
    }

    @Test
    public void detailFromTheFeedRefreshesThePostsCounts() throws Exception {
        EssayTabActivity main = launchToMain();
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        // Someone diggs the post after the feed was loaded: 12 diggs become 13.
        postElsewhere(com.ss.android.sdk.app.SpipeDataManager.ITEM_ACTION_URL, "action", "digg", "group_id", "6001");
        // The feed still holds the old count of 12, so the detail opened from it has to fetch the
        // post again to show 13.
        clickText(main, FIRST_POST);
        DetailActivity detail = follow(main, DetailActivity.class, 10000);
        runUntil("the refreshed count", 20000, () -> pageOf(detail, 6001) != null
                && "13".equals(((TextView) pageOf(detail, 6001).findViewById(R.id.digg)).getText().toString()));
    }

    @Test
    public void commentListScreenClosesWithoutAPostTheFeedsHold() {
        EssayTabActivity main = launchToMain();
        runUntil("the feed", 30000, () -> shownTexts(main).contains(FIRST_POST));
        // 6999 is in no feed; 6001 is, but as an essay, not an article.
        Intent notHeld = new Intent(main, com.ss.android.sdk.activity.CommentActivity.class)
                .putExtra("intent_fake_groupid", 6999L).putExtra("intent_fake_itemtype", 1);
        Intent otherType = new Intent(main, com.ss.android.sdk.activity.CommentActivity.class)
                .putExtra("intent_fake_groupid", 6001L);
        // Both screens finish during setup: one names a post no feed holds, and the other names
        // 6001 without the item type extra that the held post needs.
        assertTrue(Robolectric.buildActivity(com.ss.android.sdk.activity.CommentActivity.class, notHeld).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(com.ss.android.sdk.activity.CommentActivity.class, otherType).setup().get().isFinishing());
    }

    @Test
    public void commentListScreenPagesTheRecentComments() {
        com.ss.android.sdk.activity.CommentActivity comments = openCommentList(6110);
        runUntil("the first page", 20000, () -> shownTexts(comments).contains("第23楼"));
        // The comment screen's list id comes from the newmedia resources, not the essay ones.
        ListView list = (ListView) comments.findViewById(com.ss.android.newmedia.R.id.ss_list);
        int firstPageRows = list.getCount();
        runUntil("the next page", 20000, () -> {
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return shownTexts(comments).contains("第1楼");
        });
        // As in the detail's thread, the second page adds exactly three rows.
        assertEquals(firstPageRows + 3, list.getCount());
    }
}
