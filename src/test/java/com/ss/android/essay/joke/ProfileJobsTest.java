/*
 * Robolectric tests of the profile screens, driven through the real activities: the own profile,
 * another user's profile, their following and fans lists, the blacklist, and the own post and
 * comment history. Most tests reach a screen through a helper that starts the main screen, signs
 * in with a seeded session and taps through; the next screen is then picked up with follow. Views
 * are located by the text they show: rowShowing finds a visible TextView, and rowWith or
 * listShowing climb from it to the enclosing row or list. Server-side effects are checked by
 * building a fresh activity, which loads its data again, and looking for the changed text there.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.CookieManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.followfans.ui.BlackListActivity;
import com.ss.android.essay.base.followfans.ui.FollowFansActivity;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.pm.ui.PMSessionActivity;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.report.ReportActivity;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [job-profile]: own and others' profiles, following and fans, blacklist, comment history.
 * Pictures are real (native graphics), as the profile header shows the avatar blurred.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {

    /** Signs in as user 1001 and opens the own profile from the main screen's avatar. */
    private ProfileActivity openMyProfile() {
        EssayTabActivity main = launchToMain();
        // Signing in only after the main screen is up means the avatar tap below opens the
        // signed-in profile rather than the logged-out one that
        // loggedOutProfileOffersLoginAndFollowAsksForIt expects.
        signIn("seed-session-1001");
        main.findViewById(R.id.profile_avatar).performClick();
        return follow(main, ProfileActivity.class, 10000);
    }

    /** Signs in as 1001 and opens 阿花's profile from her name on her post in the feed. */
    private OtherHomePageActivity openOtherProfile() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        // The feed must show her name before the tap, because rowShowing returns null for text
        // that is not yet on screen.
        runUntil("the feed", 30000, () -> shownTexts(main).contains("阿花"));
        rowShowing(main.getWindow().getDecorView(), "阿花").performClick();
        return follow(main, OtherHomePageActivity.class, 10000);
    }

    /** The shown text view with the given text. */
    static View rowShowing(View view, String text) {
        // A hidden view prunes its whole subtree, so a matching TextView inside a GONE or
        // INVISIBLE parent is never returned even if its own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text and is exact; findText does prefix matching instead. The
        // search is depth-first in child order, so the first match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowShowing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row around the shown text: its nearest ancestor holding a view with the given id. */
    static View rowWith(Activity activity, String text, int id) {
        View row = rowShowing(activity.getWindow().getDecorView(), text);
        // The TextView itself is tested first, then each parent in turn. The text must be on
        // screen and some ancestor must hold the id. Because the climb stops at the first ancestor
        // whose subtree has the id, inside a list it stops at the row that owns that button, not
        // at the list, provided each row carries its own copy of the id.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void myProfileShowsServerHeaderAndItsCommentsTab() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("每天一个段子"));
        assertTrue(shownTexts(profile).containsAll(Arrays.asList("小明", "关注1", "粉丝2", "积分10", "投稿 3")));
        // The header shows the avatar (solid 4a90d9) blurred, so of the same colour.
        View header = profile.findViewById(R.id.header_image);
        // The bitmap takes the header's size as laid out at this point, and the same bitmap is
        // redrawn on every check, so a later picture overwrites an earlier one.
        Bitmap shown = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        runUntil("the blurred header picture", 20000, () -> {
            header.draw(new Canvas(shown));
            // The centre pixel is compared exactly, alpha included, so a translucent or tinted
            // header fails even when its hue is close.
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == 0xff4a90d9;
        });
        profile.findViewById(R.id.comment_tab).performClick();
        runUntil("the own comment", 20000, () -> shownTexts(profile).contains("这操作可以"));
    }

    @Test
    public void otherProfileUnfollowIsSentAndReturned() {
        OtherHomePageActivity other = openOtherProfile();
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("已关注"));
        // On someone already followed, the left toolbar button opens a confirmation dialog; the
        // follow state flips only after that dialog is accepted.
        other.findViewById(R.id.profile_toolbar_left_layout).performClick();
        acceptShownDialog();
        runUntil("the follow button", 20000, () -> shownTexts(other).contains("关注"));
        // The fan count is read once the button has flipped, so it reflects the count after the
        // unfollow.
        assertTrue(shownTexts(other).contains("粉丝0"));
        other.findViewById(R.id.back).performClick();
        Intent result = shadowOf(other).getResultIntent();
        // The default values are the opposite of what is expected, 0 for the id and true for
        // following, so a result without these extras fails the check.
        assertEquals(1002L, result.getLongExtra("user_id", 0));
        assertFalse(result.getBooleanExtra("is_following", true));
    }

    @Test
    public void unfollowedUsersPostsLeaveTheMomentsList() {
        EssayTabActivity main = launchToMain();
        signIn("seed-session-1001");
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("动态"));
        View page = FeedJobsTest.clickTab(main, "动态").getView();
        android.widget.ListView list = page.findViewById(R.id.listview);
        String herPost = "今天终于把闹钟修好了，它现在再也不响了。";
        runUntil("her post in the moments", 30000, () -> FeedJobsTest.texts(list).contains(herPost));
        // The post must be in the device cache before the unfollow; otherwise the later check that
        // it left the cache would pass without proving anything.
        assertTrue("kept on the device", storedMoments(main).contains(herPost));
        tap(rowShowing(list, "阿花"));
        OtherHomePageActivity other = follow(main, OtherHomePageActivity.class, 10000);
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("已关注"));
        tap(other.findViewById(R.id.profile_toolbar_left_layout));
        acceptShownDialog();
        runUntil("the follow button", 20000, () -> shownTexts(other).contains("关注"));
        tap(other.findViewById(R.id.back));
        // The on-screen list is checked once, right after returning, while the stored copy is
        // given up to ten seconds to disappear.
        assertFalse(FeedJobsTest.texts(list).contains(herPost));
        runUntil("her post off the device", 10000, () -> !storedMoments(main).contains(herPost));
    }

    /** The texts of the moments kept on the device, which the list shows when offline. */
    private static List<String> storedMoments(Context context) {
        List<String> texts = new ArrayList<>();
        // Only the essay text of each cached item is collected, in the order the cache returns
        // them, so callers can only test for presence.
        for (FeedItem item : ChannelCache.getInstance(context).queryList(AppData.composeId(3, 8), Long.MAX_VALUE, 100)) {
            texts.add(item.essay.content);
        }
        return texts;
    }

    @Test
    public void fansListFromMyProfileShowsMyFans() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("粉丝2"));
        profile.findViewById(R.id.follower).performClick();
        FollowFansActivity fans = follow(profile, FollowFansActivity.class, 10000);
        runUntil("the fans", 20000, () -> shownTexts(fans).containsAll(Arrays.asList("阿花", "老王")));
        // Follow back 老王, the fan not yet followed; the own profile then counts two followings.
        rowWith(fans, "老王", R.id.action_btn).findViewById(R.id.action_btn).performClick();
        // A newly built profile loads its header again, so the count reflects what the server now
        // holds. The stale header on the first screen would not show it.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        runUntil("the new following count", 20000, () -> shownTexts(again).contains("关注2"));
    }

    @Test
    public void followingListShowsWhomIFollow() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("关注1"));
        profile.findViewById(R.id.following).performClick();
        FollowFansActivity following = follow(profile, FollowFansActivity.class, 10000);
        runUntil("the followed user", 20000, () -> shownTexts(following).contains("阿花"));
    }

    @Test
    public void commentHistoryRowOpensThePost() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("每天一个段子"));
        profile.findViewById(R.id.comment_tab).performClick();
        runUntil("the own comment", 20000, () -> shownTexts(profile).contains("这操作可以"));
        // The click goes to the preview text inside the comment's row; the test expects that
        // target to open the commented post.
        rowWith(profile, "这操作可以", R.id.update_content_text_prev).findViewById(R.id.update_content_text_prev).performClick();
        DetailActivity detail = follow(profile, DetailActivity.class, 10000);
        runUntil("the post", 20000, () -> shownTexts(detail).contains("今天终于把闹钟修好了，它现在再也不响了。"));
    }

    @Test
    public void commentHistoryEditModeDeletesOnTheServer() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("每天一个段子"));
        profile.findViewById(R.id.comment_tab).performClick();
        runUntil("the own comment", 20000, () -> shownTexts(profile).contains("这操作可以"));
        profile.findViewById(R.id.edit_action).performClick();
        // In edit mode each row shows a delete button that marks the row. The bottom button's
        // label then counts the marks, so "删除(1)" only appears after exactly one comment is
        // marked.
        rowWith(profile, "这操作可以", R.id.delete_btn).findViewById(R.id.delete_btn).performClick();
        rowShowing(profile.getWindow().getDecorView(), "删除(1)").performClick();
        acceptShownDialog();
        runUntil("the comment to go", 10000, () -> !shownTexts(profile).contains("这操作可以"));
        // A later visit loads the history from the server again.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        runUntil("the profile header", 20000, () -> shownTexts(again).contains("每天一个段子"));
        again.findViewById(R.id.comment_tab).performClick();
        // "评论 0" has to appear on the reloaded tab, which shows the server itself dropped the
        // comment; the local list removal above would not prove that.
        runUntil("the emptied history", 20000, () -> shownTexts(again).contains("评论 0"));
        assertFalse(shownTexts(again).contains("这操作可以"));
    }

    @Test
    public void otherProfileButtonsOpenChatReportAndAvatar() {
        OtherHomePageActivity other = openOtherProfile();
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("爱笑的女孩"));
        other.findViewById(R.id.profile_toolbar_right_layout).performClick();
        // Each getNextStartedActivity call consumes the oldest recorded start, so reading it right
        // after each click pairs every intent with the button that caused it.
        Intent chat = shadowOf(other).getNextStartedActivity();
        assertEquals(PMSessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1002L, chat.getLongExtra("user_id", 0));
        other.findViewById(R.id.report).performClick();
        Intent report = shadowOf(other).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the value 1 under bundle_type, with 0 as the default, so a
        // missing extra fails.
        assertEquals(1, report.getIntExtra("bundle_type", 0));
        other.findViewById(R.id.profile_avatar).performClick();
        // The avatar of another user opens a dialog in place rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myProfileButtonsOpenTheirScreens() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("每天一个段子"));
        // The toolbar's two buttons say what they open.
        assertTrue(shownTexts(profile).containsAll(Arrays.asList("投稿", "反馈")));
        // Both arrays are paired by index: the button at position i must start the screen at
        // position i. Each loop pass consumes exactly one started intent, so one extra start from
        // any button would offset every later comparison.
        int[] buttons = {R.id.profile_toolbar_left_layout, R.id.profile_toolbar_right_layout, R.id.setting,
                R.id.profile_avatar, R.id.score};
        Class<?>[] screens = {UgcPublishEssayActivity.class, FeedbackActivity.class, SettingActivity.class,
                AccountActivity2.class, BrowserActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(profile.findViewById(buttons[i]));
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // Night mode switches on and restarts the app from its launcher, closing the profile.
        profile.findViewById(R.id.checkbox_night_mode).performClick();
        // The night-mode flag is read back through the AppData call that returns the shared
        // settings object.
        assertTrue(AppData.initAdSdkIfNeeded().isNightMode());
        assertTrue(profile.isFinishing());
        // The only check is that some activity was started, not which one.
        assertTrue(shadowOf(profile).getNextStartedActivity() != null);
    }

    @Test
    public void loggedOutProfileOffersLoginAndFollowAsksForIt() {
        // No signIn call is made, so every screen below runs logged out.
        EssayTabActivity main = launchToMain();
        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        runUntil("the logged-out header", 10000, () -> shownTexts(profile).contains("我的"));
        profile.findViewById(R.id.login_view).performClick();
        assertEquals(EssayLoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        runUntil("the feed", 30000, () -> shownTexts(main).contains("阿花"));
        rowShowing(main.getWindow().getDecorView(), "阿花").performClick();
        OtherHomePageActivity other = follow(main, OtherHomePageActivity.class, 10000);
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("爱笑的女孩"));
        other.findViewById(R.id.profile_toolbar_left_layout).performClick();
        assertEquals(EssayLoginActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the login screen, the follow attempt leaves this toast as the latest
        // one.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockFromChatThenUnblockFromBlacklist() {
        OtherHomePageActivity other = openOtherProfile();
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("爱笑的女孩"));
        other.findViewById(R.id.profile_toolbar_right_layout).performClick();
        PMSessionActivity chat = follow(other, PMSessionActivity.class, 10000);
        chat.findViewById(R.id.right_text).performClick();
        // The chat's right button opens a menu dialog. The block entry is inside that dialog, and
        // a second confirmation dialog follows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.pm_toolbar_add_blacklist).performClick();
        acceptShownDialog();
        runUntil("the chat to close on the block", 20000, chat::isFinishing);

        EssayTabActivity main = launchToMain();
        // The message tab is found by its tag, since it is looked up on the decor view rather than
        // by id.
        main.getWindow().getDecorView().findViewWithTag("message").performClick();
        // The blacklist entry only exists once the message tab's content is inflated, so its
        // presence is waited for and not assumed.
        runUntil("the blacklist entry", 10000, () -> main.findViewById(R.id.black_list) != null);
        main.findViewById(R.id.black_list).performClick();
        BlackListActivity blacklist = follow(main, BlackListActivity.class, 10000);
        runUntil("the blocked user", 20000, () -> shownTexts(blacklist).contains("阿花"));
        rowWith(blacklist, "阿花", R.id.action_btn).findViewById(R.id.action_btn).performClick();
        acceptShownDialog();
        // A later visit asks the server again: nobody is blocked now.
        BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // A new BlackListActivity asks the server again; its empty-state layout becoming visible
        // is the sign that the list came back empty.
        runUntil("the empty blacklist", 20000,
                () -> again.findViewById(R.id.no_content_layout).getVisibility() == View.VISIBLE);
        assertFalse(shownTexts(again).contains("阿花"));
    }

    @Test
    public void myPostsEditModeBatchDeletesOnTheServer() {
        ProfileActivity profile = openMyProfile();
        String post = "老师问：你长大想做什么？我说：想做个孩子。";
        runUntil("the own posts", 20000, () -> shownTexts(profile).contains(post));
        profile.findViewById(R.id.edit_action).performClick();
        // The selectors turn visible only after edit mode is on, so the tap waits for that first.
        runUntil("the selectors", 5000, () -> rowWith(profile, post, R.id.btn_selector)
                .findViewById(R.id.btn_selector).getVisibility() == View.VISIBLE);
        tap(rowWith(profile, post, R.id.btn_selector).findViewById(R.id.btn_selector));
        rowShowing(profile.getWindow().getDecorView(), "删除(1)").performClick();
        acceptShownDialog();
        runUntil("the post to go", 10000, () -> !shownTexts(profile).contains(post));
        // A later visit loads the own posts from the server again.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting for another own post first ensures the reloaded list has loaded before the
        // absence check, which would otherwise pass on an empty screen.
        runUntil("the other own posts", 20000, () -> shownTexts(again).contains("会动的表情"));
        assertFalse(shownTexts(again).contains(post));
    }

    @Test
    public void commentHistoryReplyIsPostedUnderThePost() {
        ProfileActivity profile = openMyProfile();
        runUntil("the profile header", 20000, () -> shownTexts(profile).contains("每天一个段子"));
        profile.findViewById(R.id.comment_tab).performClick();
        runUntil("the own comment", 20000, () -> shownTexts(profile).contains("这操作可以"));
        rowWith(profile, "这操作可以", R.id.update_text).findViewById(R.id.update_text).performClick();
        android.app.Dialog reply = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) reply.findViewById(R.id.comment_editor)).setText("再补一句");
        reply.findViewById(R.id.submit_btn).performClick();
        runUntil("the reply to be sent", 20000, () -> !reply.isShowing());
        // The detail screen is opened by post id 6002, through the get_detail_by_id path,
        // independently of the profile, so the reply is read back from the server.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(profile, DetailActivity.class)
                .putExtra("get_detail_by_id", true).putExtra("detail_id", 6002L)).setup().get();
        // A prefix match is used because the reply's row text may carry more after the typed
        // words.
        runUntil("the reply under the post", 20000, () -> shownTexts(detail).stream().anyMatch(t -> t.startsWith("再补一句")));
    }

    @Test
    public void otherProfilesCommentHistoryOpensThePost() {
        OtherHomePageActivity other = openOtherProfile();
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("爱笑的女孩"));
        other.findViewById(R.id.comment_tab).performClick();
        runUntil("her comment", 20000, () -> shownTexts(other).contains("哈哈哈哈"));
        rowWith(other, "哈哈哈哈", R.id.update_content_text_prev).findViewById(R.id.update_content_text_prev).performClick();
        DetailActivity detail = follow(other, DetailActivity.class, 10000);
        runUntil("the post", 20000, () -> shownTexts(detail).contains("老师问：你长大想做什么？我说：想做个孩子。"));
    }

    /** The list holding the shown text. */
    static android.widget.ListView listShowing(Activity activity, String shownText) {
        // The shown text must lie inside a ListView, otherwise the climb runs past the root.
        View v = rowShowing(activity.getWindow().getDecorView(), shownText);
        while (!(v instanceof android.widget.ListView)) {
            v = (View) v.getParent();
        }
        return (android.widget.ListView) v;
    }

    /** Scrolls the list to its last row above the footer, as a finger does. */
    static void scrollToEnd(android.widget.ListView list) {
        // ListView.getCount includes header and footer rows. With 20 posts and one footer, for
        // example, the count is 21 and the selection goes to position 19, the last post.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // Idling the main looper runs the scroll and whatever the list posts in response, such as
        // a load of the next page, before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void myPostsLoadTheirNextPageAtTheEnd() throws Exception {
        // 18 posts more make 21 own posts: a page of 20, and the oldest seeded one on the next.
        for (int i = 1; i <= 18; i++) {
            // Each post goes through the publish screen, so the seeded posts plus these eighteen
            // exceed one page.
            FeedJobsTest.publish("我的第" + i + "条");
            // A person posts no faster than the server allows.
            server.api().passTime(60);
        }
        ProfileActivity profile = openMyProfile();
        runUntil("the first page", 20000, () -> shownTexts(profile).contains("我的第18条"));
        android.widget.ListView list = listShowing(profile, "我的第18条");
        // The row count before scrolling is kept, so the final check can see rows were added, not
        // just replaced.
        int firstPageRows = list.getCount();
        runUntil("the next page", 20000, () -> {
            // The scroll is repeated on each check because the next page may attach only after the
            // list is laid out with the first one.
            scrollToEnd(list);
            return shownTexts(profile).contains("一本正经地胡说八道，是一种能力。");
        });
        // Its rows came with a second page.
        assertTrue(list.getCount() > firstPageRows);
    }

    /**
     * Depth-first, the view itself counts first, so a root of the requested type is returned as
     * is; returns null when nothing in the tree matches.
     */
    static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of the pager's page on screen. */
    static android.widget.ListView listOnScreen(Activity activity) {
        // Assumes the activity holds a ViewPager somewhere in its window.
        android.support.v4.view.ViewPager pager = firstOf(activity.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays its pages side by side and scrolls itself, so the page whose left
            // edge equals the pager's scrollX is the one on screen. Mid-scroll, no page lines up
            // and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return firstOf(pager.getChildAt(i), android.widget.ListView.class);
            }
        }
        return null;
    }

    static boolean listShows(android.widget.ListView list, String text) {
        // A null list counts as not showing, which lets callers poll before the pager has settled.
        return list != null && rowShowing(list, text) != null;
    }

    /** Opens 段子手's following or fans list (eleven each, ten a page) and scrolls to its end. */
    private void pageThroughRelations(int countId) {
        EssayTabActivity main = launchToMain();
        // User 1004's profile is opened by its intent, not through the feed, so no sign-in takes
        // place.
        OtherHomePageActivity other = Robolectric.buildActivity(OtherHomePageActivity.class,
                OtherHomePageActivity.createIntent(main, 1004, "", "", "")).setup().get();
        runUntil("the profile header", 20000, () -> shownTexts(other).contains("老段子"));
        other.findViewById(countId).performClick();
        FollowFansActivity relations = follow(other, FollowFansActivity.class, 10000);
        // The list on screen is looked up again on each check, since the pager may show another
        // page while it loads.
        runUntil("the first page", 20000, () -> listShows(listOnScreen(relations), "读者11"));
        android.widget.ListView list = listOnScreen(relations);
        int firstPageRows = list.getCount();
        runUntil("the next page", 20000, () -> {
            scrollToEnd(list);
            return listShows(list, "读者01");
        });
        // Eleven people at ten per page leave one row for the second page, so the list must grow
        // by exactly one.
        assertEquals(firstPageRows + 1, list.getCount());
    }

    @Test
    public void fansListLoadsItsNextPageAtTheEnd() {
        pageThroughRelations(R.id.follower);
    }

    @Test
    public void followingListLoadsItsNextPageAtTheEnd() {
        pageThroughRelations(R.id.following);
    }
}
