/*
 * Drives the app's home feed end to end under Robolectric with native graphics. Each test launches
 * the main screen and works its channel tabs, rows, dialogs and video players the way a person
 * would. It then checks both what the screen shows and what the server answers to later HTTP
 * requests. Static helpers find views by their shown text, force list layout so that rows far down
 * exist as children, and fire private listeners or surface callbacks directly. Server-side setup
 * goes through publish and upload, which send user 1001's session cookie and remove all cookies
 * once their request returns.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.loader.ChannelTabsTask;
import com.ss.android.essay.base.channel.model.ChannelTabs;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment2;
import com.ss.android.essay.base.feed.ui.DislikeGuideFeedFragment;
import com.ss.android.essay.base.feed.ui.DongtaiFragment;
import com.ss.android.essay.base.feed.ui.SameCityFragment;
import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.base.main.MainFragment;
import com.ss.android.essay.base.main.WebTabFragment;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.feed.ui.ShareHotCommentActivity;
import com.ss.android.sdk.model.Comment;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.feed.adapter.LoginCardViewHolder;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.essay.base.widget.ImageViewerDialog;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.essay.base.profile.ui.ProfileActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * [job-feed]: the home feed's jobs, from the launcher on, against the server stand-in. Pictures
 * show through the image pipeline, which decodes with Android's own graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest extends AppTestBase {

    /**
     * Text of the newest seeded post. recommendList waits for it before returning, and rowAfter
     * uses it to reach the buttons of post 6001. The detail, favourites and font checks also look
     * for it.
     */
    static final String FIRST_POST = "老师问：你长大想做什么？我说：想做个孩子。";

    @Test
    public void channelTabsOpenTheirPagesAndKeepTheServersEtag() throws Exception {
        EssayTabActivity main = launchToMain();
        runUntil("the server's tabs", 30000, () -> shownTexts(main).contains("段子吧"));
        // Opened while the server has not answered yet, a page shows that its empty list is loading.
        synchronized (serverStore()) {
            View loading = clickTab(main, "段子吧").getView().findViewById(R.id.loading_view);
            runUntil("the loading mark", 10000, () -> seen(loading));
        }
        // clickTab returns the fragment at the pager's current position, so if a tap did not
        // switch pages, the instanceof check sees the previous page's class and fails.
        assertTrue(clickTab(main, "推荐") instanceof DislikeGuideFeedFragment);
        assertTrue(clickTab(main, "段子吧") instanceof BaseFeedFragment2);
        assertTrue(clickTab(main, "动态") instanceof DongtaiFragment);
        assertTrue(clickTab(main, "精华") instanceof WebTabFragment);
        assertTrue(clickTab(main, "同城") instanceof SameCityFragment);

        // The ETag the app kept makes the server answer "not modified".
        runUntil("the kept ETag", 20000, () -> !AppData.initAdSdkIfNeeded().getCategoryEtag().isEmpty());
        String etag = AppData.initAdSdkIfNeeded().getCategoryEtag();
        ChannelTabs tabs = new ChannelTabs();
        tabs.etag = etag;
        // The task runs directly on the test thread with a handler that ignores every message. The
        // assertion therefore reads the ChannelTabs object the task filled in, not the screen.
        // Sending back the kept ETag must set notModified.
        new ChannelTabsTask(main, new WeakHandler(msg -> { }), tabs).run();
        assertTrue(tabs.notModified);
    }

    @Test
    public void feedRefreshesByPullTabAndTitleButtonAndLoadsMoreAtTheEnd() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);
        BaseFeedFragment2 page = (BaseFeedFragment2) clickTab(main, "推荐");

        // The end of the list loads the next page, older than the last post shown.
        list.setSelection(list.getCount() - 1);
        runUntil("the next page", 20000, () -> texts(list).contains("旧段子第14条"));

        // A post published now shows on each kind of refresh, once the list is done loading.
        runUntil("the end of loading", 20000, () -> !page.dataLoading);
        publish("刚发的第一条");
        // androidx_pull calls the swipe layout's refresh listener directly, without simulating a
        // drag gesture.
        androidx_pull(page);
        runUntil("the pulled refresh", 20000, () -> texts(list).contains("刚发的第一条"));
        runUntil("the end of loading", 20000, () -> !page.dataLoading);
        publish("刚发的第二条");
        tabView(main, "推荐").performClick();
        runUntil("the refresh by the tab", 20000, () -> texts(list).contains("刚发的第二条"));
        runUntil("the end of loading", 20000, () -> !page.dataLoading);
        publish("刚发的第三条");
        main.findViewById(R.id.refresh).performClick();
        runUntil("the refresh by the title button", 20000, () -> texts(list).contains("刚发的第三条"));
        runUntil("the end of loading", 20000, () -> !page.dataLoading);
        publish("刚发的第四条");
        // The last-read row has no content id, so it is found by its text among all views under
        // the list.
        tap(PublishJobsTest.findText(list, "上次看到这里"));
        runUntil("the refresh by the last-read row", 20000, () -> texts(list).contains("刚发的第四条"));
    }

    @Test
    public void categoryTabTellsHowManyPostsAreNew() throws Exception {
        EssayTabActivity main = launchToMain();
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("段子吧"));
        ListView list = clickTab(main, "段子吧").getView().findViewById(R.id.listview);
        runUntil("the channel's posts", 30000, () -> texts(list).contains("旧段子第1条"));
        publish("段子吧的新段子");
        // The tip check runs every few minutes while the tab is shown.
        runUntil("the new count tip", 60000, () -> {
            // Each poll moves the main looper's clock 2 seconds forward, so a check timed minutes
            // apart comes due without real waiting. For example, a 3-minute interval is reached
            // after 90 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return shownTexts(main).contains("1条新内容");
        });
    }

    @Test
    public void diggBuryAndFavouriteReachTheServer() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);

        // Counts are read from the server before the click, so the check holds for any seeded
        // value. With 12 diggs, the server must reach 13 and the button must then read "13".
        int diggs = post(6001).getInt("digg_count");
        TextView digg = (TextView) rowAfter(list, FIRST_POST, R.id.digg);
        digg.performClick();
        runUntil("the digg on the server", 20000, () -> post(6001).optInt("digg_count") == diggs + 1);
        assertEquals(String.valueOf(diggs + 1), digg.getText().toString());

        int buries = post(6002).getInt("bury_count");
        // rowAfter searches from the row whose content holds the text toward later rows. The bury
        // button comes from that post's row, or from the first later row that has one.
        rowAfter(list, "今天终于把闹钟修好了，它现在再也不响了。", R.id.bury).performClick();
        runUntil("the bury on the server", 20000, () -> post(6002).optInt("bury_count") == buries + 1);

        // Favourites are kept per account.
        signIn("seed-session-1001");
        rowAfter(list, FIRST_POST, R.id.more_action_layout).performClick();
        // The more-actions dialog is the latest dialog shown. Its action2 slot toggles the
        // favourite: the first press must set user_repin to 1. After that, the reopened dialog
        // labels the same slot with action_unfavorite, and pressing it must set user_repin back to
        // 0.
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.action2).performClick();
        runUntil("the favourite on the server", 20000, () -> post(6001).optInt("user_repin") == 1);
        rowAfter(list, FIRST_POST, R.id.more_action_layout).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.action_unfavorite), ((TextView) again.findViewById(R.id.action2)).getText().toString());
        again.findViewById(R.id.action2).performClick();
        runUntil("the unfavourite on the server", 20000, () -> post(6001).optInt("user_repin") == 0);
    }

    @Test
    public void dislikedPostLeavesTheListAndLaterFeeds() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);
        signIn("seed-session-1001");

        // A post that passed review shows its mark instead of the dislike button.
        assertTrue(seen(rowAt(list, "一本正经地胡说八道", R.id.audit_pass_notify, -1)));
        rowAt(list, "同城的朋友们好", R.id.dislike_btn, -1).performClick();
        // Requiring ok_btn inside a showing dialog tells the reason dialog apart from any earlier
        // dialog that ShadowDialog still reports as the latest.
        runUntil("the reason dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView reasonList = reasons.findViewById(R.id.list);
        // The first reason row is picked before confirming. The post must then leave the on-screen
        // list, and separately the mixed stream the server serves to later requests.
        reasonList.getChildAt(0).performClick();
        reasons.findViewById(R.id.ok_btn).performClick();
        runUntil("the post to leave the list", 20000, () -> !texts(list).contains("同城的朋友们好"));
        runUntil("the server to drop it from the feed", 20000,
                () -> !get("http://api.example/stream/mix/v1/?mix_type=-101").contains("同城的朋友们好"));
    }

    @Test
    public void quickCommentAsksForLoginThenSkipsEmptyTextThenPosts() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);

        int comments = post(6001).getInt("comment_count");
        // Before sign-in, submitting non-empty text must show the login_first toast. The server's
        // comment count is checked at once and must be unchanged.
        rowAfter(list, FIRST_POST, R.id.quick_comment_et).performClick();
        runUntil("the comment dialog", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.comment_editor) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_editor)).setText("哈哈");
        dialog.findViewById(R.id.submit_btn).performClick();
        assertEquals(main.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(comments, post(6001).getInt("comment_count"));

        signIn("seed-session-1001");
        // Sharing to Weibo: linked through its app, it shows its mark, which a tap switches.
        tap(platformItem(dialog, "新浪微博"));
        // Linking the platform opens AuthorizeActivity. The test waits for that activity to finish
        // on its own before looking for the item's indicator.
        AuthorizeActivity weibo = follow(main, AuthorizeActivity.class, 10000);
        runUntil("the weibo link", 15000, weibo::isFinishing);
        runUntil("the weibo mark", 15000, () -> seen(platformItem(dialog, "新浪微博").findViewById(R.id.ss_indicator)));
        ImageView mark = platformItem(dialog, "新浪微博").findViewById(R.id.ss_indicator);
        // The indicator drawable's current state is compared by identity: a second tap on the item
        // must switch it to a different current drawable.
        android.graphics.drawable.Drawable state = mark.getDrawable().getCurrent();
        tap(platformItem(dialog, "新浪微博"));
        assertTrue(state != mark.getDrawable().getCurrent());
        ((EditText) dialog.findViewById(R.id.comment_editor)).setText("   ");
        dialog.findViewById(R.id.submit_btn).performClick();
        ((EditText) dialog.findViewById(R.id.comment_editor)).setText("哈哈");
        dialog.findViewById(R.id.submit_btn).performClick();
        runUntil("the comment on the server", 20000, () -> post(6001).optInt("comment_count") == comments + 1);
        // The server counts the comment before its answer reaches the app.
        runUntil("the sent toast", 5000, () -> main.getString(R.string.ss_post_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The comment dialog's share item of the named platform. */
    static View platformItem(Dialog dialog, String name) {
        // Only the direct children of platform_layout are scanned, and their name text must match
        // exactly. A missing platform raises an AssertionError instead of returning null.
        ViewGroup platforms = dialog.findViewById(R.id.platform_layout);
        for (int i = 0; i < platforms.getChildCount(); i++) {
            if (name.contentEquals(((TextView) platforms.getChildAt(i).findViewById(R.id.name)).getText())) {
                return platforms.getChildAt(i);
            }
        }
        throw new AssertionError("no share item " + name);
    }

    @Test
    public void favouritesListShowsTheFavouriteAndEditModeDeletesIt() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);
        signIn("seed-session-1001");
        rowAfter(list, FIRST_POST, R.id.more_action_layout).performClick();
        // The favourite is set from the feed first, so the profile's favourites tab has this post
        // to list.
        ShadowDialog.getLatestDialog().findViewById(R.id.action2).performClick();
        runUntil("the favourite on the server", 20000, () -> post(6001).optInt("user_repin") == 1);

        main.findViewById(R.id.profile_avatar).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class, 10000);
        profile.findViewById(R.id.fav_tab).performClick();
        runUntil("the favourite in the list", 20000, () -> shownTexts(profile).contains(FIRST_POST));
        profile.findViewById(R.id.edit_action).performClick();
        View row = ProfileJobsTest.rowWith(profile, FIRST_POST, R.id.btn_selector);
        // Each row's selector becomes visible only after edit mode is switched on by the
        // edit_action tap.
        runUntil("the selectors", 5000, () -> row.findViewById(R.id.btn_selector).getVisibility() == View.VISIBLE);
        tap(row.findViewById(R.id.btn_selector));
        // The delete button's label carries the selected count, so 删除(1) is found only after
        // exactly one row is selected. acceptShownDialog then confirms the deletion question.
        ProfileJobsTest.rowShowing(profile.getWindow().getDecorView(), "删除(1)").performClick();
        acceptShownDialog();
        runUntil("the favourite to leave the list", 10000, () -> !shownTexts(profile).contains(FIRST_POST));
        runUntil("the unfavourite on the server", 20000, () -> post(6001).optInt("user_repin") == 0);
    }

    @Test
    public void hotCommentUnderAPostDiggsOpensAndSharesAsAnImage() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);
        View hot = hotComment(list, "哈哈哈哈");
        // The hot comment row sits two levels below the view that holds hot_comment_image, so the
        // picture is looked up from that grandparent.
        assertTrue(seen(((View) hot.getParent().getParent()).findViewById(R.id.hot_comment_image)));
        hot.findViewById(R.id.digg_count).performClick();
        // A single digg must bring this comment's count to 4 on the server and on the row, so the
        // check relies on the seeded count being 3.
        runUntil("the digg on the server", 20000,
                () -> post(6001).optJSONArray("comments").optJSONObject(0).optInt("digg_count") == 4);
        assertEquals("4", ((TextView) hot.findViewById(R.id.digg_count)).getText().toString());

        // A plain click opens the detail, which must receive the comment's id 7001 as the
        // hot_comment_id extra. The long click below opens the share screen instead.
        hot.performClick();
        DetailActivity detail = follow(main, DetailActivity.class, 10000);
        assertEquals(7001, detail.getIntent().getLongExtra("hot_comment_id", 0));
        runUntil("the post in its detail", 20000, () -> shownTexts(detail).contains(FIRST_POST));

        hot.performLongClick();
        ShareHotCommentActivity share = follow(main, ShareHotCommentActivity.class, 10000);
        // op_bar turns visible once the share screen has generated its picture, so the screen is
        // only captured after that.
        runUntil("the generated picture", 20000, () -> share.findViewById(R.id.op_bar).getVisibility() == View.VISIBLE);
        View scroll = share.findViewById(R.id.scroll_view);
        // The screen is captured before saving so that the saved file can be compared with what
        // was drawn.
        Bitmap window = drawnWindow(scroll);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(share.findViewById(R.id.save_btn));
        runUntil("the picture in the gallery folder", 20000, () -> galleryFiles().length == 1);
        // The saved picture's dark text shows where it falls when the picture is laid out whole at the
        // screen's width.
        Bitmap picture = BitmapFactory.decodeFile(galleryFiles()[0].getPath());
        int[] at = new int[2];
        scroll.getLocationInWindow(at);
        // Maps picture pixels to screen pixels. For example, a 720-wide scroll view and a
        // 1080-wide picture give a scale of 0.667, so picture pixel (300, 150) is compared with
        // window pixel (at[0]+200, at[1]+100).
        float scale = (float) scroll.getWidth() / picture.getWidth();
        int dark = 0;
        int shown = 0;
        // Rows stop once their scaled position passes the scroll view's height, so only the part
        // of the picture that fits on screen is compared.
        for (int y = 0; y < picture.getHeight() && y * scale < scroll.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // A picture pixel counts as dark below luminance 0.3. The screen pixel only needs
                // to be under 0.7 to count as shown, which tolerates blending from scaling and
                // anti-aliasing.
                if (Color.luminance(picture.getPixel(x, y)) < 0.3f) {
                    dark++;
                    if (Color.luminance(window.getPixel(at[0] + (int) (x * scale), at[1] + (int) (y * scale))) < 0.7f) {
                        shown++;
                    }
                }
            }
        }
        // With 1000 dark pixels, more than 800 must be shown. A picture with no dark pixel fails
        // the check outright.
        assertTrue(shown + " of " + dark + " dark pixels shown", dark > 0 && shown > dark * 0.8);
        // The server stand-in draws it in the JVM's sans-serif font, which needs Chinese glyphs.
        assertEquals(-1, new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 24).canDisplayUpTo(FIRST_POST));
    }

    @Test
    public void videoTabPlaysTheMostVisibleVideoFullscreenReplayAndShareAtTheEnd() throws Exception {
        // Registers a 3000 ms media entry with no preparation delay for the post's video URL, so
        // playback reaches its end soon after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/video/6006.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The active network is set to Wi-Fi before the app starts.
        onWifi();
        EssayTabActivity main = launchToMain();
        // The settings screen's switch: videos play by themselves on Wi-Fi.
        AppData.initAdSdkIfNeeded().setAutoPlayVideo(true);
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("视频"));
        BaseFeedFragment2 page = (BaseFeedFragment2) clickTab(main, "视频");
        ListView list = page.getView().findViewById(R.id.listview);
        runUntil("the video post", 30000, () -> texts(list).contains("小狗学走路"));
        VideoPlayController player = VideoPlayerContext.getPlayerFrom(main);
        // The list stops scrolling with the video in full view.
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        runUntil("the most visible video to start", 10000, () -> player.getBindTarget() != null);
        // Surface callbacks are fired only after the player is bound, since only then is a video
        // surface shown. The recursion fires callbacks only for surfaces that are shown.
        surfaceCreated(main.getWindow().getDecorView());
        runUntil("the video to play", 10000, () -> player.isPlaying());

        rowAfter(list, "小狗学走路", R.id.full_screen).performClick();
        assertTrue(player.isFullScreen());
        // Full screen shows a different surface, so its callbacks are fired again. The same is
        // done after the replay.
        surfaceCreated(main.getWindow().getDecorView());
        View controls = player.getControllerView();
        // weixin_share is part of the end view, so it shows once the 3-second video has played to
        // its end.
        runUntil("the end of the video", 20000, () -> controls.findViewById(R.id.weixin_share) != null
                && controls.findViewById(R.id.weixin_share).isShown());
        controls.findViewById(R.id.full_screen_end_view).findViewById(R.id.replay).performClick();
        surfaceCreated(main.getWindow().getDecorView());
        runUntil("the replay", 10000, () -> player.isPlaying());

        // After leaving full screen, the replay keeps running inline. When it ends, the inline
        // share control shows, and pressing it must open a MoreActionDialog.
        controls.findViewById(R.id.exit_full_screen).performClick();
        assertFalse(player.isFullScreen());
        runUntil("the end of the replay", 20000, () -> controls.findViewById(R.id.share).isShown());
        controls.findViewById(R.id.share).performClick();
        runUntil("the share dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof MoreActionDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The video tab showing the post of its minute-long video. */
    private static BaseFeedFragment2 videoTab() {
        // The device says when it has drawn the first frame.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The rendering-start info is scheduled 1 ms into playback.
        video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/video/6006.mp4"), video);
        onWifi();
        EssayTabActivity main = launchToMain();
        AppData.initAdSdkIfNeeded().setAutoPlayVideo(true);
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("视频"));
        BaseFeedFragment2 page = (BaseFeedFragment2) clickTab(main, "视频");
        ListView list = page.getView().findViewById(R.id.listview);
        runUntil("the video post", 30000, () -> texts(list).contains("小狗学走路"));
        return page;
    }

    /** Lets the page's most visible video play a while, once the list stops scrolling with it in full view. */
    private static VideoPlayController playAWhile(BaseFeedFragment2 page) {
        // The player is taken from the page's activity, the same one the page's rows bind to.
        VideoPlayController player = VideoPlayerContext.getPlayerFrom(page.getActivity());
        page.onScrollStateChanged(page.getView().findViewById(R.id.listview), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        runUntil("the most visible video to start", 10000, () -> player.getBindTarget() != null);
        surfaceCreated(page.getActivity().getWindow().getDecorView());
        // Waiting for a position above zero, rather than for isPlaying, makes sure the position
        // the caller reads has already advanced.
        runUntil("the video to play a while", 10000, () -> player.getCurrentPosition() > 0);
        return player;
    }

    @Test
    public void draggingTheVideoSeekBarSeeksToThatShareOfTheVideo() throws Exception {
        BaseFeedFragment2 page = videoTab();
        View cover = rowAfter(page.getView().findViewById(R.id.listview), "小狗学走路", R.id.image_overlay);
        VideoPlayController player = playAWhile(page);

        // A tap on the video shows its controls; the seek bar's thumb is dragged to 75%.
        tap(cover);
        SeekBar bar = player.getControllerView().findViewById(R.id.play_seekbar);
        runUntil("the seek bar", 5000, () -> seen(bar));
        // The bar's private listener field is read by reflection and driven through start,
        // progress and stop, the same calls a finger drag makes. fromUser is true, as it is for a
        // touch.
        SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 75, true);
        drag.onStopTrackingTouch(bar);
        // Idling the main looper runs the seek that the stop call posted before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // 75% of the 60000 ms video is 45000 ms, and the assertion allows 1000 ms either way.
        assertEquals(45000, player.getCurrentPosition(), 1000);
    }

    @Test
    public void aPlayingVideosDetailGoesOnFromWhereTheFeedWas() throws Exception {
        BaseFeedFragment2 page = videoTab();
        View post = rowAfter(page.getView().findViewById(R.id.listview), "小狗学走路", R.id.content);
        // Climbs from the content text to the first ancestor that has a click listener, which is
        // the view a tap on the post reaches.
        while (!post.hasOnClickListeners()) {
            post = (View) post.getParent();
        }
        // The position is read just before the tap. The detail must go on from at least that point
        // but within 10 seconds: from 2500, it must be in [2500, 12500).
        int at = playAWhile(page).getCurrentPosition();
        tap(post);
        DetailActivity detail = follow(page.getActivity(), DetailActivity.class, 10000);
        VideoPlayController player = VideoPlayerContext.getPlayerFrom(detail);
        runUntil("the video in the detail", 10000, () -> player.getBindTarget() != null);
        surfaceCreated(detail.getWindow().getDecorView());
        runUntil("the video to play on", 10000, () -> player.isPlaying());
        assertTrue("at " + player.getCurrentPosition(), player.getCurrentPosition() >= at
                && player.getCurrentPosition() < at + 10000);
    }

    @Test
    public void imageViewerShowsSingleAndGridPicturesAndSavesToTheGallery() throws Exception {
        // External storage is marked mounted before launch, so saving the picture can write to the
        // gallery folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EssayTabActivity main = launchToMain();
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("图片"));
        ListView list = clickTab(main, "图片").getView().findViewById(R.id.listview);
        runUntil("the pictures", 30000, () -> texts(list).contains("三连拍"));

        rowAfter(list, "我家猫的表情", R.id.image).performClick();
        Dialog single = shownViewer();
        // the yellow picture fills the viewer's window
        Bitmap window = drawnWindow(single.findViewById(R.id.full_image));
        // Samples the viewer window's centre pixel, which the single picture must cover.
        assertEquals(0xfff8e71c, window.getPixel(window.getWidth() / 2, window.getHeight() / 2));
        single.findViewById(R.id.save_textview).performClick();
        runUntil("the picture in the gallery folder", 20000, () -> galleryFiles().length == 1);
        // The viewer is dismissed so that shownViewer, waiting for the next showing viewer, sees
        // the grid's dialog.
        single.dismiss();

        ViewGroup grid = (ViewGroup) rowAfter(list, "三连拍", R.id.multi_image_grid);
        // Grid child 1 is the second of the three pictures, so the viewer must open on page "2/3".
        grid.getChildAt(1).findViewById(R.id.new_image_view).performClick();
        Dialog pages = shownViewer();
        assertEquals("2/3", ((TextView) pages.findViewById(R.id.page_number)).getText().toString());
    }

    @Test
    public void loginCardInTheFeedOpensAuthorizationOrTheLoginScreen() throws Exception {
        // A new process shows the card once, to a guest.
        BaseFeedFragment2.insertTipAllowed = true;
        EssayTabActivity main = launchToMain();
        recommendList(main);
        // It goes into the first channel page whose network page comes: the recommend page or the
        // one the pager keeps beside it.
        View[] found = new View[1];
        // The lambda can only capture effectively final locals, so it stores the found card in a
        // one-slot array.
        runUntil("the login card", 20000, () -> (found[0] = loginCard(main.getWindow().getDecorView())) != null);
        View card = found[0];
        // list_login_qq must start AuthorizeActivity with platform qzone_sns, as read from the
        // shadow's queue of started activities. A click on the card itself then queues
        // EssayLoginActivity.
        card.findViewById(R.id.list_login_qq).performClick();
        Intent authorize = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthorizeActivity.class.getName(), authorize.getComponent().getClassName());
        assertEquals("qzone_sns", authorize.getStringExtra("platform"));
        card.performClick();
        assertEquals(EssayLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void essenceArticleInTheFeedOpensItsPage() throws Exception {
        EssayTabActivity main = launchToMain();
        ListView list = recommendList(main);
        String[] title = new String[1];
        // Lays the list out on each poll and keeps the last shown text that starts with 精华：.
        // substring(3) drops that three-character prefix, so "精华：标题" yields "标题".
        runUntil("the essence article", 20000, () -> {
            shadowLayout(list);
            for (String text : shownTexts(main)) {
                if (text.startsWith("精华：")) {
                    title[0] = text.substring(3);
                }
            }
            return title[0] != null;
        });
        // The button is taken from the last list child that has an essence_btn.
        View button = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.essence_btn) != null) {
                button = list.getChildAt(i).findViewById(R.id.essence_btn);
            }
        }
        button.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The URL the browser was started with is fetched from the server, and that page must
        // contain the article's title.
        assertTrue(get(page.getDataString()).contains(title[0]));
    }

    @Test
    public void adInTheFeedOpensItsWebPage() throws Exception {
        EssayTabActivity main = launchToMain();
        // The ad row is matched on its exact ad text; clicking it must start the browser on the
        // app-recommend page.
        adRow(recommendList(main), "好玩的应用，点开看看").performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example/in_app/app_recommend/", page.getDataString());
    }

    @Test
    public void appAdDownloadsItsAppOnceConfirmedAndItsFinishedDownloadIsReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EssayTabActivity main = launchToMain();
        View ad = adRow(recommendList(main), "欢乐小游戏，下载就能玩");
        // An app ad labels its button with ad_label_download. Clicking it first asks a question,
        // which acceptShownDialog accepts.
        assertEquals(main.getString(R.string.ad_label_download), ((TextView) ad.findViewById(R.id.ad_btn)).getText().toString());
        ad.performClick();
        runUntil("the download question", 5000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        acceptShownDialog();
        android.app.DownloadManager dm = (android.app.DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request must reach DownloadManager, and its URI must be the game's APK.
        runUntil("the download", 5000, () -> shadowOf(dm).getRequestCount() == 1);
        assertEquals("http://d.download.example/apps/happy-game.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // Android says the download finished: it is reported as the feed ad's.
        main.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        runUntil("the finished download's event", 5000, () -> {
            // Queries the app log database's event table for tag feed_download_ad and label
            // download_finish; its value must be 5002. try-with-resources closes the cursor on
            // every poll.
            try (android.database.Cursor c = com.ss.android.common.applog.LogDbHelper.getInstance(main).getReadableDatabase()
                    .rawQuery("SELECT value FROM event WHERE tag = ? AND label = ?", new String[] {"feed_download_ad", "download_finish"})) {
                return c.moveToFirst() && c.getLong(0) == 5002;
            }
        });
    }

    /**
     * Depth-first search for the first view tagged with a LoginCardViewHolder, or null. Any
     * ListView met on the way is laid out first, so rows far down exist as children to search.
     */
    static View loginCard(View view) {
        if (view instanceof ListView) {
            shadowLayout((ListView) view);
        }
        if (view.getTag() instanceof LoginCardViewHolder) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = loginCard(((ViewGroup) view).getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    /** The feed's ad row that shows the text. */
    static View adRow(ListView list, String text) {
        // Lays the list out on each poll and keeps the last child whose ad_content text matches
        // exactly. Rows without ad_content are skipped.
        View[] row = new View[1];
        runUntil("the ad " + text, 20000, () -> {
            shadowLayout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.ad_content);
                if (content != null && text.contentEquals(content.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void savingWithoutExternalStorageSaysSoAndWritesNothing() throws Exception {
        // With storage removed, saving must show toast_download_sdcard_unavail and leave the
        // gallery folder without files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EssayTabActivity main = launchToMain();
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("图片"));
        ListView list = clickTab(main, "图片").getView().findViewById(R.id.listview);
        runUntil("the pictures", 30000, () -> texts(list).contains("三连拍"));
        rowAfter(list, "我家猫的表情", R.id.image).performClick();
        shownViewer().findViewById(R.id.save_textview).performClick();
        assertEquals(main.getString(R.string.toast_download_sdcard_unavail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, galleryFiles().length);
    }

    @Test
    public void imageViewerShowsALongPictureAndAGifAndTheGifAndAVideoSaveToTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        onWifi();
        // A person's own post of two GIFs of three frames, the second red, then ever darker.
        publish("我的动图", new org.apache.http.message.BasicNameValuePair("category_id", "2"),
                new org.apache.http.message.BasicNameValuePair("material_id", upload("3498db-64x64.gif") + ","
                        + upload("ff0000-64x64.gif")));
        EssayTabActivity main = launchToMain();
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("图片"));
        ListView list = clickTab(main, "图片").getView().findViewById(R.id.listview);
        runUntil("the pictures", 30000, () -> texts(list).contains("两张图，第二张会动"));

        // A 200x2400 picture shows its top in the list, marked as cut, and whole in the viewer.
        runUntil("the long picture cut", 20000,
                () -> rowAfter(list, "一张长图", R.id.image_crop_side).getVisibility() == View.VISIBLE);
        rowAfter(list, "一张长图", R.id.image).performClick();
        Dialog whole = shownViewer();
        View full = whole.findViewById(R.id.full_image);
        // A 200x2400 picture is 12 times as high as it is wide. At a width of 720, for example,
        // the laid-out height must be 8640.
        assertEquals(12 * full.getLayoutParams().width, full.getLayoutParams().height);
        // it is that high, and scrolled down the window still shows its orange
        assertEquals(full.getLayoutParams().height, full.getHeight());
        // Scrolls down by five widths, for example 3600 of 8640 px, so the centre sample comes
        // from well below the top.
        whole.findViewById(R.id.full_image_scroll).scrollBy(0, 5 * full.getLayoutParams().width);
        Bitmap down = drawnWindow(full);
        assertEquals(0xffe67e22, down.getPixel(down.getWidth() / 2, down.getHeight() / 2));
        whole.dismiss();

        // The seeded GIF shows animated.
        ViewGroup grid = (ViewGroup) rowAfter(list, "两张图", R.id.multi_image_grid);
        grid.getChildAt(1).findViewById(R.id.new_image_view).performClick();
        Dialog seeded = shownViewer();
        // A drawee controller that reports an Animatable means the GIF is playing as an animation,
        // not as a still frame.
        assertTrue(((SimpleDraweeView) shownPage(seeded).findViewById(R.id.full_image)).getController()
                .getAnimatable() != null);
        seeded.dismiss();

        // The own GIF shows, its frames change as time passes, and 保存 saves it.
        grid = (ViewGroup) rowAfter(list, "我的动图", R.id.multi_image_grid);
        grid.getChildAt(1).findViewById(R.id.new_image_view).performClick();
        Dialog gif = shownViewer();
        assertTrue(gif.findViewById(R.id.save_textview).isEnabled());
        View picture = shownPage(gif).findViewById(R.id.full_image);
        // The middle supplier redraws the picture into a bitmap of its own size each time and
        // samples the centre pixel, so successive calls see the frame shown at that moment.
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        java.util.function.IntSupplier middle = () -> {
            picture.draw(new Canvas(shown));
            return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        };
        // The first wait must see the red frame, and the second must see a later, darker frame,
        // which proves that frames change over time.
        runUntil("the GIF's first frame", 20000, () -> middle.getAsInt() == 0xffff0000);
        runUntil("the GIF's second frame", 20000, () -> middle.getAsInt() == 0xffb20000);
        gif.findViewById(R.id.save_textview).performClick();
        runUntil("the GIF in the gallery folder", 20000, () -> galleryFiles().length == 1);
        assertTrue(galleryFiles()[0].getName().endsWith(".gif"));
        // The saved file is the post's animated GIF: a GIF of three frames.
        ImageInputStream saved = ImageIO.createImageInputStream(galleryFiles()[0]);
        ImageReader reader = ImageIO.getImageReaders(saved).next();
        reader.setInput(saved);
        assertEquals("gif", reader.getFormatName());
        // getNumImages(true) scans the whole file, so the count is the full number of frames, here
        // 3.
        assertEquals(3, reader.getNumImages(true));
        gif.dismiss();

        ListView videos = clickTab(main, "视频").getView().findViewById(R.id.listview);
        runUntil("the video posts", 30000, () -> texts(videos).contains("小猫的高清视频"));
        rowAfter(videos, "小猫的高清视频", R.id.more_action_layout).performClick();
        runUntil("the more dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof MoreActionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.action4).performClick();
        // The video becomes the second gallery file. The wait also requires both files to be
        // non-empty, since a file may exist before its bytes are written.
        runUntil("the video in the gallery folder", 20000, () -> galleryFiles().length == 2
                && galleryFiles()[0].length() > 0 && galleryFiles()[1].length() > 0);
        // listFiles gives no fixed order, so the video is picked by its .mp4 name.
        File video = galleryFiles()[0].getName().endsWith(".mp4") ? galleryFiles()[0] : galleryFiles()[1];
        // The saved file must hold exactly the bytes the server serves for the 720p video of post
        // 6303.
        assertEquals("mp4 720p_video of 6303", new String(java.nio.file.Files.readAllBytes(video.toPath()), "UTF-8"));
    }

    // ---- the main screen as a person sees it

    /** The recommend tab's list, once it shows the newest seeded post. */
    static ListView recommendList(EssayTabActivity main) {
        // Waits for the tab strip, opens 推荐, then waits until the first page shows FIRST_POST.
        runUntil("the channel tabs", 30000, () -> shownTexts(main).contains("推荐"));
        ListView list = clickTab(main, "推荐").getView().findViewById(R.id.listview);
        runUntil("the first page", 30000, () -> texts(list).contains(FIRST_POST));
        return list;
    }

    /** The hot comment row under a post that shows the text. */
    static View hotComment(ListView list, String text) {
        // Unlike rowAt, this compares the Comment tag's text exactly. Only children of each row's
        // hot_comment_layout are looked at.
        shadowLayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup layout = list.getChildAt(i).findViewById(R.id.hot_comment_layout);
            for (int j = 0; layout != null && j < layout.getChildCount(); j++) {
                View row = layout.getChildAt(j);
                if (row.getTag() instanceof Comment && text.equals(((Comment) row.getTag()).text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no hot comment " + text);
    }

    /** Tells the shown video surfaces that Android made their surface, as it does on a device. */
    static void surfaceCreated(View view) {
        // Only shown SurfaceViews get callbacks. Every callback registered on the fake holder is
        // called with that holder.
        if (view instanceof SurfaceView && view.isShown()) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceCreated(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The image viewer the feed opened, once it shows its picture. */
    static Dialog shownViewer() {
        // Waits for the latest dialog to be a showing ImageViewerDialog, then for its current page
        // to hide its progress view.
        runUntil("the image viewer", 10000, () -> ShadowDialog.getLatestDialog() instanceof ImageViewerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog viewer = ShadowDialog.getLatestDialog();
        runUntil("the picture in the viewer", 20000, () -> shownPage(viewer) != null
                && !shownPage(viewer).findViewById(R.id.progress).isShown());
        return viewer;
    }

    /** The viewer's page on screen, or null before it has one. */
    static View shownPage(Dialog viewer) {
        ViewPager pager = viewer.findViewById(R.id.image_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Returns the child whose left edge equals the pager's scroll position, the one
            // aligned on screen. While the pager is between pages, or has no children, no child
            // matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The device on Wi-Fi. */
    static void onWifi() {
        // Marks a connected Wi-Fi network as active for the whole app.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** What the app saved into its gallery folder. */
    static File[] galleryFiles() {
        // The folder is DCIM/<app name> under external storage. When it does not exist yet,
        // listFiles returns null, and an empty array is returned instead.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/"
                + AppData.initAdSdkIfNeeded().getCommonConfig().getAppName());
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    static View tabView(EssayTabActivity main, String name) {
        // The tab row's first child holds one view per channel. Tabs are matched on the exact
        // category_text, and an unknown name throws.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_tab)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView text = strip.getChildAt(i).findViewById(R.id.category_text);
            if (name.contentEquals(text.getText())) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** Taps a channel tab and returns the page the pager shows for it. */
    static Fragment clickTab(EssayTabActivity main, String name) {
        // Pager pages live three fragment levels down: the activity's "home" fragment, its "hot"
        // MainFragment child, and then that fragment's children. They are found by the tag
        // FragmentPagerAdapter gives each position.
        tabView(main, name).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment[] page = new Fragment[1];
        runUntil("the page of " + name, 10000, () -> {
            MainFragment hot = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("home")
                    .getChildFragmentManager().findFragmentByTag("hot");
            page[0] = hot.getChildFragmentManager().findFragmentByTag(
                    "android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
            return page[0] != null && page[0].getView() != null;
        });
        return page[0];
    }

    static void androidx_pull(Fragment page) {
        // Reads the SwipeRefreshLayout's private listener by reflection and calls onRefresh. A
        // renamed field or wrong type fails the test as an AssertionError.
        android.support.v4.widget.SwipeRefreshLayout layout = page.getView().findViewById(R.id.swipe_refresh);
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> texts(ListView list) {
        // Lays the list out, then collects the content text of each child that has one. Rows
        // without a content view, such as ads and cards, are left out.
        shadowLayout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    static void shadowLayout(ListView list) {
        // Lays the list out 720 px wide and 100000 px high, both exact, so ListView makes children
        // for rows far below a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 100000);
    }

    /** The view with the id in the first row at or after the row whose text holds the given one. */
    static View rowAfter(ListView list, String text, int id) {
        // Direction 1 looks from the matching row toward later rows.
        return rowAt(list, text, id, 1);
    }

    static View rowAt(ListView list, String text, int id, int direction) {
        shadowLayout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.content);
            if (content != null && content.getText().toString().contains(text)) {
                // Starting at the matching row, steps by direction until a row holds the id,
                // staying within the children. If no row in that direction has it, later matching
                // rows are tried before failing.
                for (int j = i; j >= 0 && j < list.getChildCount(); j += direction) {
                    View v = list.getChildAt(j).findViewById(id);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        throw new AssertionError("no row of " + text);
    }

    // ---- the server, through later requests

    static String get(String url) {
        try {
            // Fetches through the app's own network code. Any failure becomes an AssertionError,
            // so callers need no checked exceptions.
            return NetworkUtils.executeGet(0, url);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject post(long groupId) {
        try {
            // Returns the data object of the post's detail from the server; counts and user_repin
            // are read from it.
            return new JSONObject(get("http://api.example/2/essay/zone/detail/?group_id=" + groupId)).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A post of user 1001, published straight to the server with any further parameters; its group id. */
    static long publish(String text, org.apache.http.message.BasicNameValuePair... more) throws Exception {
        // The extra parameters come first and the text last.
        List<org.apache.http.message.BasicNameValuePair> params = new ArrayList<>(java.util.Arrays.asList(more));
        params.add(new org.apache.http.message.BasicNameValuePair("text", text));
        // The session cookie is set only for this request and removed right after it, along with
        // every other cookie.
        android.webkit.CookieManager.getInstance().setCookie("http://api.example/",
                "sessionid=seed-session-1001; Domain=.example; Path=/");
        String answer = NetworkUtils.executePost(0, "http://api.example/2/essay/zone/ugc/post/v2/", params);
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        assertTrue(answer, answer.contains("success"));
        // Pauses 1.1 s after each publish, so back-to-back publishes in a test are at least that
        // far apart.
        Thread.sleep(1100);
        return new JSONObject(answer).getJSONObject("data").getLong("group_id");
    }

    /** The stand-in's picture of that name (/img/), uploaded by user 1001; its material id. */
    static long upload(String name) throws Exception {
        // Copies the named picture from the server into a temp file, since uploadFile takes a file
        // path.
        File file = File.createTempFile("upload", name);
        java.nio.file.Files.write(file.toPath(), PublishJobsTest.get("http://cdn.example/img/" + name, true));
        android.webkit.CookieManager.getInstance().setCookie("http://api.example/",
                "sessionid=seed-session-1001; Domain=.example; Path=/");
        String answer = NetworkUtils.uploadFile(0, "http://api.example/neihan/file/upload/v1/image/", "file",
                file.getPath(), null, null);
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        return new JSONObject(answer).getJSONObject("data").getLong("material_id");
    }

    @Test
    public void reviewTabSendsFunnyUnfunnyAndReportOnPendingPosts() throws Exception {
        // Three pending posts by user 1001; their group ids are kept to check each vote on the
        // server.
        long first = publish("待审核的第一条");
        long second = publish("待审核的第二条");
        long third = publish("待审核的第三条");
        EssayTabActivity main = launchToMain();
        // Signed in as 小明, then as 段子手, who judges 小明's posts.
        signIn("seed-session-1001");
        // The wait on user id 1002 ensures the second sign-in has taken effect before the review
        // tab opens.
        signIn("seed-session-1002");
        runUntil("段子手 signed in", 15000, () -> SpipeDataManager.getInstance().getUserId() == 1002);
        // The review tab is found by its view tag "audit".
        main.getWindow().getDecorView().findViewWithTag("audit").performClick();
        // Newest first; each vote moves on to the next pending post.
        tap(reviewPage(main, "待审核的第三条").findViewById(R.id.sex_icon));
        tap(reviewPage(main, "待审核的第二条").findViewById(R.id.trash_icon));
        reviewPage(main, "待审核的第一条").findViewById(R.id.report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sexy).performClick();
        // The report, sent with the sexy reason, is checked through the server's record of reports
        // for the first post.
        runUntil("the report", 10000, () -> server.api().reports().contains("item " + first));
        assertEquals(1, post(third).getInt("digg_count"));
        assertEquals(1, post(second).getInt("bury_count"));
    }

    /** The review tab's page that shows the pending post, once it is the current one. */
    private static View reviewPage(EssayTabActivity main, String text) {
        // Each poll reads the adapter's item at the pager's current position and accepts it only
        // when that item's essay content matches the text.
        ViewPager pager = main.findViewById(R.id.vote_essay_pager);
        View[] page = new View[1];
        runUntil("the pending post " + text, 20000, () -> {
            com.ss.android.essay.base.feed.data.FeedItem current =
                    ((com.ss.android.essay.base.vote.ui.VoteEssayAdapter) pager.getAdapter()).getFeedItem(pager.getCurrentItem());
            // The pager also keeps neighbouring pages as children, so the page is picked by
            // finding the text inside each child.
            for (int i = 0; current != null && text.equals(current.essay.content) && i < pager.getChildCount(); i++) {
                if (DetailJobsTest.findText(pager.getChildAt(i), text) != null) {
                    page[0] = pager.getChildAt(i);
                }
            }
            return page[0] != null;
        });
        return page[0];
    }
}
