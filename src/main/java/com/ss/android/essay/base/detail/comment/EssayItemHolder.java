/*
 * Binds one essay into the header view of the comment page, splitting the work among sub-holders
 * for the title, text, channel bar, media, tags, bottom bar and audit bar. bind decides which
 * media holder shows the item and clears the other two, and it can start video playback at a given
 * position. onVisibilityChanged, driven by the list's scroll state, moves a playing video between
 * its slot in the header and a floating window. The other methods pass lifecycle and count updates
 * on to the sub-holders; essay stays null until the first successful bind.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.ChannelBarHolder;
import com.ss.android.essay.base.feed.adapter.multipart.DiggBuryAuditHolder;
import com.ss.android.essay.base.feed.adapter.multipart.MultiImageViewHolder;
import com.ss.android.essay.base.feed.adapter.multipart.TagViewHolder;
import com.ss.android.essay.base.feed.adapter.multipart.TextContentHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

public final class EssayItemHolder
{

    private Context context;
    private Essay essay;
    private final DetailFollowHolder titleHolder;
    private final TextContentHolder contentHolder;
    private final ChannelBarHolder channelHolder;
    private final DetailImageHolder mediaHolder;
    private final MultiImageViewHolder multiImageHolder;
    private final DetailVideoHolder videoHolder;
    private final TagViewHolder operationHolder;
    private final DetailMoreHolder bottomBarHolder;
    private final DiggBuryAuditHolder auditHolder;
    /**
     * List position handed to the text holder on every bind.
     */
    private final int position;
    /**
     * Screen height, read once at construction; half of it is passed to the floating player.
     */
    private final int screenHeight;

    /**
     * Each sub-holder is built from its own child of the header view, so the view must contain
     * every id used here.
     */
    public EssayItemHolder(Context ctx, View view, FeedItemCallback feeditemcallback, EssayActionManager essayactionmanager, NotifyingImageLoader notifyingimageloader, int i, String s, ColorFilter colorfilter, 
            boolean contentFlag, PowerManager.WakeLock wakelock, int itemPosition)
    {
        super();
        context = ctx;
        screenHeight = ViewUtils.getScreenHeight(ctx);
        position = itemPosition;
        titleHolder = new DetailFollowHolder(ctx, view, colorfilter, s);
        contentHolder = new TextContentHolder(ctx, view.findViewById(R.id.content), contentFlag, feeditemcallback, s);
        channelHolder = new ChannelBarHolder(ctx, view.findViewById(R.id.channel_name_wrapper), feeditemcallback, s, "detail_bar", "detail");
        mediaHolder = new DetailImageHolder(ctx, view.findViewById(R.id.list_item_image_layout), s, i, colorfilter);
        multiImageHolder = new MultiImageViewHolder(ctx, view.findViewById(R.id.multi_image_content_layout), colorfilter, s, feeditemcallback);
        videoHolder = new DetailVideoHolder(ctx, view.findViewById(R.id.video_content_layout), s, i, colorfilter, wakelock, notifyingimageloader);
        operationHolder = new TagViewHolder(ctx, view.findViewById(R.id.operation_entry));
        bottomBarHolder = new DetailMoreHolder(ctx, view.findViewById(R.id.list_item_bottom_bar), essayactionmanager, feeditemcallback, s);
        auditHolder = new DiggBuryAuditHolder(ctx, view.findViewById(R.id.audit_bar));
    }

    private VideoPlayController getVideoPlayer()
    {
        return VideoPlayerContext.getPlayerFrom(context);
    }

    public Essay getEssay()
    {
        return essay;
    }

    public void updateCounters(int i, int j, int k)
    {
        bottomBarHolder.setCounts(i, j, k);
    }

    /**
     * A null item, or an item without an essay, leaves the previous binding untouched. Multi-image
     * wins over video, and video wins over a single image; the two holders not chosen are bound
     * with null so stale content is cleared.
     */
    public void bind(FeedItem feeditem, boolean flag, int i)
    {
        if(feeditem == null || feeditem.essay == null)
            return;
        essay = feeditem.essay;
        titleHolder.bindEssay(feeditem);
        contentHolder.bind(feeditem, position);
        channelHolder.bind(feeditem);
        if(essay.isMultiImage)
        {
            multiImageHolder.bind(feeditem);
            videoHolder.bind((FeedItem)null, false);
            mediaHolder.bind(null);
        } else
        if(essay.hasVideo())
        {
            multiImageHolder.bind(null);
            videoHolder.bind(feeditem, essay.isGif);
            mediaHolder.bind(null);
            // Playback starts only when essay.isVideo is set and the start position is above zero;
            // a start position of 0 leaves the video idle.
            if(essay.isVideo && i > 0)
                videoHolder.playVideo(context, false, i);
        } else
        {
            multiImageHolder.bind(null);
            videoHolder.bind((FeedItem)null, false);
            mediaHolder.bind(feeditem);
        }
        operationHolder.bind(feeditem.essay);
        bottomBarHolder.bind(feeditem, flag);
        auditHolder.bind(feeditem);
    }

    /**
     * headerHidden is true when the header row has scrolled off the list. Nothing is done unless
     * the shared player is bound to this essay, and for a GIF only the player's position is
     * synced.
     */
    public void onVisibilityChanged(boolean headerHidden)
    {
        boolean isGif;
        if(essay != null)
            isGif = essay.isGif;
        else
            isGif = false;
        VideoPlayController videoplaycontroller = getVideoPlayer();
        if(videoplaycontroller == null || !videoplaycontroller.isBoundTo(essay))
            return;
        if(isGif)
        {
            videoplaycontroller.syncPosition();
        } else
        {
            boolean floating = videoplaycontroller.isFloatMode();
            Rect rect = videoplaycontroller.getSavedMargins();
            int videoTop = videoHolder.getBottomOffset();
            boolean active = videoplaycontroller.isActive();
            // Float the player in a corner once the video scrolls out of its slot
            if(headerHidden || videoTop <= rect.top)
            {
                // Only an active player that is not yet floating is moved to the floating window.
                // An idle player that is not floating gets container visibility 4 instead.
                if(!floating && active)
                {
                    // Example: on a 1920-pixel-high screen, both of the last two arguments are
                    // 960.
                    videoplaycontroller.enterFloatMode(53, 0, 0, screenHeight / 2, screenHeight / 2);
                    videoHolder.onVideoShown();
                }
                if(!active && !floating)
                    videoplaycontroller.setContainerVisibility(4);
                return;
            }
            // Back in view: a floating player returns to the header slot, then the container
            // visibility is set to 0 and its position is resynced.
            if(floating)
            {
                videoplaycontroller.exitFloatMode();
                videoHolder.onVideoHidden();
            }
            videoplaycontroller.setContainerVisibility(0);
            videoplaycontroller.syncPosition();
            return;
        }
    }

    /**
     * Reached through CommentListController.refreshHeader.
     */
    public void onResume()
    {
        videoHolder.onResume();
        bottomBarHolder.onShow();
    }

    public void onPause()
    {
        videoHolder.pauseIfPlaying();
    }

    /**
     * Re-reads the follower counts and the digg, bury and comment counts from the bound essay;
     * does nothing before the first bind.
     */
    public void refresh()
    {
        if(essay != null)
        {
            titleHolder.setFollowerCount(essay.ugcCount, essay.followers);
            bottomBarHolder.setCounts(essay.diggCount, essay.buryCount, essay.commentCount);
            titleHolder.openProfile(essay);
        }
    }

    /**
     * Called by CommentListController when the long-press menu opens, resetting the video view.
     */
    public void release()
    {
        videoHolder.resetView();
    }

    /**
     * Checks isVideo alone, unlike the essay.hasVideo() branch in bind.
     */
    public boolean hasVideo()
    {
        return essay != null && essay.isVideo;
    }
}
