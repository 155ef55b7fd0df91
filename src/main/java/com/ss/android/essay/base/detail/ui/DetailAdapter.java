/*
 * Backs a view pager of detail pages with the items held by a DetailListController, asking it for
 * counts, items, the current index and further loads. createView maps each item to a view type and
 * builds an ad page, a login page or an essay page. Each essay page stores its
 * CommentListController as the view tag, and getActiveViews is later scanned for those tags to
 * route posted comments, refresh counters and pause media. One image loader, one image cache and
 * one wake lock are created in the constructor and shared by every page. Lifecycle calls pause or
 * resume that loader, and onDestroy releases it and sets paused.
 */
package com.ss.android.essay.base.detail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.PowerManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.detail.comment.CommentAdapter;
import com.ss.android.essay.base.detail.comment.CommentListController;
import com.ss.android.essay.base.detail.comment.DetailCommentAdapter;
import com.ss.android.essay.base.detail.comment.EssayItemHolder;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.adapter.AdViewHolder;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.LoginCardViewHolder;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.essay.lib.widgets.RecyclePagerAdapter;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.model.Comment;

import java.util.List;

public class DetailAdapter extends RecyclePagerAdapter implements Lifecycle {

    /**
     * Passed unchanged into every CommentListController this adapter creates.
     */
    protected final boolean singleMode;
    protected final LayoutInflater inflater;
    protected final Activity activity;
    private NotifyingImageLoader imageLoader;
    private ImageCache scrollHelper;
    /**
     * Built once in the constructor and handed to every essay page holder; it is not acquired
     * here.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Holds 2 only until the constructor replaces it with getTopIconSize(). It sets the ad text
     * size, with unit 1 meaning scaled pixels, and is passed to essay holders.
     */
    private int textSizeMode = 2;
    private FeedItemCallback feedAdapter;
    /**
     * Screen width minus the large-image padding. It is the width that image heights are scaled
     * to, and it is passed to every holder.
     */
    private int itemWidth;
    /**
     * Stays null unless night mode is on when the adapter is built, so a later mode switch does
     * not reach this adapter.
     */
    private ColorFilter colorFilter;
    private EssayActionManager shareManager;
    private DetailListController listController;
    private AppData appManager;


    /**
     * Only the first essay page bound can start playing by itself; see firstBind.
     */
    protected boolean autoPlayEnabled = false;
    /**
     * Cleared by the first getEssayView call, so autoPlayEnabled and startPlayPosition affect only
     * that one page.
     */
    boolean firstBind = true;
    /**
     * Set only in onDestroy; it silences onCommentPosted and ScrollToTopTask.
     */
    protected boolean paused = false;

    public DetailAdapter(Activity paramActivity, DetailListController listController, boolean singleMode,
            boolean isActive, EssayActionManager shareManager, FeedItemCallback feedAdapter) {
        this.activity = paramActivity;
        this.singleMode = singleMode;
        this.inflater = LayoutInflater.from(this.activity);
        this.autoPlayEnabled = isActive;
        this.listController = listController;
        this.appManager = AppData.initAdSdkIfNeeded();
        this.textSizeMode = this.appManager.getTopIconSize();
        this.wakeLock = createWakeLock(this.activity);
        this.shareManager = shareManager;
        this.feedAdapter = feedAdapter;

        Resources res = paramActivity.getResources();
        // For example, a 1080 pixel wide screen with 30 pixels of padding gives an itemWidth of
        // 1050.
        int imageWidth = res.getDisplayMetrics().widthPixels
                - res.getDimensionPixelOffset(R.dimen.list_large_image_padding);
        this.itemWidth = imageWidth;

        if (this.appManager.isNightMode()) {
            this.colorFilter = AppData.getNightColorFilter();
        }

        ShareIconManager sim = new ShareIconManager(activity);
        this.scrollHelper = new ImageCache();
        this.imageLoader = new NotifyingImageLoader(this.activity, this.scrollHelper, 10, 10, 5, sim, 100, 100, -1);
        this.imageLoader.setProgressEnabled(true);

    }

    /**
     * Scales the image to itemWidth and keeps its aspect ratio. With itemWidth 1050 and a 500 by
     * 2000 image, 1050 * 2000 / 500 gives 4200. Because picScale is a double, a zero mWidth gives
     * infinity rather than an exception, and the cast then yields Integer.MAX_VALUE.
     */
    private int computeImageHeight(ImageInfo image) {
        double picScale = 1.0 * itemWidth;
        double ratio = picScale * image.mHeight / image.mWidth;

        return (int) ratio;
    }

    @Override
    protected int getViewType(int position) {

        int res = 0;
        FeedItem fi = listController.getItem(position);

        switch (fi.viewType) {
        case 1:
            Essay essay = fi.essay;
            if (essay.isVideo) {
                res = 4;
            } else if (essay.isGif) {
                res = 5;
            } else if ((essay.largeImage != null) && (!essay.isGif) && (!essay.isVideo)
                    && (computeImageHeight(essay.largeImage) > 2000)) {
                res = 1;
            }
            break;

        case 5:
            res = 2;
            break;

        case 8:
            res = 3;
            break;

        default:
            break;
        }

        return res;
    }

    public PowerManager.WakeLock createWakeLock(Context paramContext) {
        // The string "power" is the name of the PowerManager system service.
        PowerManager localPowerManager = (PowerManager) paramContext.getSystemService("power");

        return localPowerManager.newWakeLock(536870922, "MyWakelockTag");
    }

    @Override
    protected View createView(int position, View view, ViewGroup viewGroup) {

        View v = view;

        // if listview need to load more items
        if (!listController.getDetailById) {
            if (position + 2 >= this.listController.getItemCount()) {
                listController.loadMoreItems();
            }
        }

        // Types 2 and 3 get their own layouts. Types 0, 1, 4 and 5 all go to getEssayView.
        int type = getViewType(position);
        switch (type) {
        case 2:
            v = getAdPageView(position, v, viewGroup);
            break;

        case 3:
            v = getLoginView(v, viewGroup);
            break;

        default:
            v = getEssayView(position, v, viewGroup);
            break;
        }

        return v;
    }

    protected View getLoginView(View view, ViewGroup parent) {
        View v = view;
        // The login page is inflated and tagged once; a reused view is returned as it is, with
        // nothing bound per position.
        if (v == null) {
            v = this.inflater.inflate(R.layout.pager_login_item, parent, false);
            v.setTag(new LoginCardViewHolder(this.activity, v));
        }

        return v;
    }

    /**
     * Scans only the pages the pager currently holds and matches the thread by reference, not by
     * key. Returns null for a null item or when no live page shows it.
     */
    protected CommentListController findHolderByItem(MediaItem paramMediaItem) {

        if (paramMediaItem != null) {
            Iterable<View> views = this.getActiveViews();
            CommentListController holder;
            for (View v : views) {
                Object object = v.getTag();

                if (object instanceof CommentListController) {
                    holder = (CommentListController) object;

                    if (holder.thread == paramMediaItem) {
                        return holder;
                    }
                }
            }
        }

        return null;

    }

    @Override
    public void onResume() {
        imageLoader.resume();
    }

    @Override
    protected void bindView(View paramView, int paramInt) {
        // Only essay pages carry a CommentListController tag; ad and login pages pass through
        // untouched.
        Object localDetailController = paramView.getTag();

        if ((localDetailController != null) && ((localDetailController instanceof CommentListController))) {
            ((CommentListController) paramView.getTag()).refreshHeader();
        }
    }

    /**
     * Does nothing after onDestroy or when the comment lacks shareText. Otherwise every live page
     * whose thread key equals shareText receives the comment.
     */
    public void onCommentPosted(Comment paramComment) {
        if (this.paused == true) {
            return;
        }
        if ((paramComment != null) && (paramComment.shareText != null)) {
            CommentListController detailController;
            Iterable<View> activeViews = getActiveViews();

            for (View view : activeViews) {
                if (view == null) {
                    continue;
                }

                Object detailObj = view.getTag();

                if (detailObj instanceof CommentListController) {
                    detailController = (CommentListController) detailObj;
                    if ((detailController != null) && (detailController.thread != null)) {
                        String media = detailController.thread.makeKey();
                        String comment = paramComment.shareText;

                        if ((comment != null) && comment.equals(media)) {
                            detailController.addNewComment(paramComment);
                        }
                    }
                }
            }

            // The event and web dispatch use the current item's id and comment count, even if no
            // live page matched the comment.
            FeedItem item = listController.getCurrentItem();
            long groupId = item.essay.remoteId;

            EventLogger.onEvent(activity, "comment", "success", groupId,
                    paramComment.commentId);

            this.appManager.dispatchWebEventWithTime("user_action:comment", groupId,
                    item.essay.commentCount);
        }
    }

    public void setActive(boolean active) {
        autoPlayEnabled = active;
    }

    protected View getAdPageView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // The holder is created only with a fresh view, but the ad is rebound on every call. The
        // cast assumes items typed as ads carry an AdEssay.
        if (paramView == null) {
            paramView = this.inflater.inflate(R.layout.pager_ad_item, paramViewGroup, false);
            paramView.setTag(new AdViewHolder(this.activity, paramView, this.itemWidth));
        }

        AdViewHolder avh = (AdViewHolder) paramView.getTag();
        avh.contentView.setTextSize(1, this.textSizeMode);
        avh.bindAd((AdEssay) this.listController.getItem(paramInt).essay);

        return paramView;
    }

    /**
     * Returns the essay header holder of the live page showing this item, or null.
     */
    public EssayItemHolder getDetailView(MediaItem paramMediaItem) {
        EssayItemHolder result = null;

        if (paramMediaItem != null) {
            CommentListController thd = findHolderByItem(paramMediaItem);
            if (thd != null) {
                result = thd.essayHolder;
            }
        }

        return result;
    }

    public Essay getEssayAt(int paramInt) {

        FeedItem fi = listController.getItem(paramInt);
        return fi.essay;
    }

    @Override
    public void onStop() {

    }

    protected View getEssayView(int position, View view, ViewGroup parent) {
        CommentListController holder;
        FeedItem item = listController.getItem(position);
        View v = view;

        // A fresh view gets its own controller, comment adapter and tag. Later calls reuse that
        // controller from the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.essay_detail_list, parent, false);
            holder = new CommentListController(activity, v, singleMode, createCommentHolder(position), feedAdapter,
                    shareManager, imageLoader, itemWidth, "detail", colorFilter, false, wakeLock, textSizeMode,
                    item.essay.isVideo, item.essay.isGif);
            v.setTag(holder);
            // The same tall static image test as getViewType type 1. The software layer is set
            // only when the view is first built.
            boolean allowPreserveChild = (item.essay.largeImage != null) && (!item.essay.isGif) && (!item.essay.isVideo)
                    && (computeImageHeight(item.essay.largeImage) > 2000);
            if (allowPreserveChild && (parent != null)) {
                ViewCompat.setLayerType(v, ViewCompat.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            holder = (CommentListController) v.getTag();

            // A reused view may still be scrolled down from its last item. The reset is posted, so
            // it runs after this call has rebound the list.
            holder.listView.postDelayed(new ScrollToTopTask(this, holder), 20L);
        }

        // For example, with autoPlayEnabled true and startPlayPosition 3000, the first page gets
        // autoplay and start 3000, and every later page gets false and 0.
        boolean autoPlay = firstBind && autoPlayEnabled;
        int startPlayPos = firstBind ? listController.startPlayPosition : 0;
        firstBind = false;
        holder.bindEssay(item, getHotCommentId(), autoPlay,
                (listController.listId == 52) ? true : false, startPlayPos);
        // Each bind of an essay page in feed mode starts a status fetch for its essay. The answer
        // updates the shared essay through the controller.
        if (!listController.getDetailById) {
            listController.loadEssayDetail(item.essay);
        }

        return v;

    }

    /**
     * Each essay page gets a new DUAL_SECTION comment adapter whose digg listener is the essay at
     * that position.
     */
    protected CommentAdapter createCommentHolder(int paramInt) {
        DetailCommentAdapter dca = new DetailCommentAdapter(this.activity, CommentActivity.CommentMode.DUAL_SECTION,
                true);

        dca.setDiggListener(getEssayAt(paramInt));

        return dca;
    }

    @Override
    public void onPause() {
        // Pauses the current page's media before the shared image loader.
        pauseCurrent();
        imageLoader.pause();

    }

    public void refreshCounts(MediaItem paramMediaItem) {
        EssayItemHolder eih = getDetailView(paramMediaItem);
        if (eih != null) {
            eih.updateCounters(paramMediaItem.diggCount, paramMediaItem.buryCount, paramMediaItem.commentCount);
        }
    }

    /**
     * Returns null for an index outside the items, for an item without an essay, or when its page
     * is not live.
     */
    public EssayItemHolder getDetailAt(int paramInt) {
        FeedItem fi;
        EssayItemHolder eih = null;
        if ((paramInt >= 0) && (paramInt < this.listController.getItemCount())) {
            fi = this.listController.getItem(paramInt);
            if ((fi != null) && (fi.essay != null)) {
                eih = getDetailView(fi.essay);
            }
        }

        return eih;
    }

    @Override
    public void onDestroy() {
        // Marks the adapter stopped so queued scroll tasks and late comment posts do nothing.
        this.paused = true;
        if (imageLoader != null) {
            imageLoader.release();
            scrollHelper.clear();
        }
    }

    @Override
    protected int getViewTypeCount() {
        // Matches the type values 0 to 5 returned by getViewType.
        return 6;
    }

    /**
     * Pauses only video or gif items of viewType 1 whose page is live; out of range indexes are
     * ignored.
     */
    public void pauseItemAt(int paramInt) {

        FeedItem fi;
        Essay essayItem;

        if ((paramInt >= this.listController.getItemCount()) || (paramInt < 0)) {
            return;
        }
        fi = this.listController.getItem(paramInt);
        if (fi.essay == null) {
            return;
        }
        essayItem = fi.essay;
        CommentListController hd = findHolderByItem(fi.essay);
        if (((essayItem.isVideo || essayItem.isGif)) && (hd != null) && (1 == fi.viewType)) {
            hd.essayHolder.onPause();
        }
    }

    protected long getHotCommentId() {
        return listController.hotCommentId;
    }

    public void playCurrent() {
        EssayItemHolder eih = getCurrentHolder();
        if (eih != null) {
            eih.release();
        }
    }

    public void pauseCurrent() {
        EssayItemHolder eih = getCurrentHolder();
        if (eih != null) {
            eih.onPause();
        }
    }

    @Override
    public int getCount() {
        return listController.getItemCount();
    }

    /**
     * Applies only to list 52. A page whose thread key matches no item's category is reported as
     * POSITION_NONE, so the pager drops it. All other pages stay in place.
     */
    @Override
    public int getItemPosition(Object object) {

        if ((52 == listController.listId) && (object instanceof View)) {

            boolean containItem = false;
            Object obj = ((View) object).getTag();

            if (obj instanceof CommentListController) {
                CommentListController holder = (CommentListController) obj;
                MediaItem mItem = holder.getCurrentThread();
                for (int i = 0; i < listController.getItemCount(); i++) {
                    if (listController.getItem(i).category.equals(mItem.makeKey())) {
                        containItem = true;
                    }
                }
                if (!containItem) {
                    if (Logger.debug()) {
                        Logger.d("DetailAdapter", "getItemPosition return POSITION_NONE");
                    }
                    return POSITION_NONE;
                }
            }

        }
        return POSITION_UNCHANGED;
    }

    /**
     * The current index comes from the controller, so the answer is null when that page is not
     * live.
     */
    public EssayItemHolder getCurrentHolder() {
        return getDetailAt(this.listController.currentIndex);
    }
}
