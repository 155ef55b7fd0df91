/*
 * Supplies the pages of a pager that shows essays under review. Each page is an inflated card
 * whose EssayItemHolder shows the essay's text, image or video along with the vote controls.
 * addEssays appends items, but the pager sees only the first count of them, and setCount widens
 * that window. Pages that the pager destroys go to a recycled list, and their views and holders
 * are reused for the next page. Attached pages are tracked so a page can be found by its essay to
 * start video playback.
 */
package com.ss.android.essay.base.vote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.adapter.multipart.SingleImageHolder;
import com.ss.android.essay.base.feed.adapter.multipart.TextContentHolder;
import com.ss.android.essay.base.feed.adapter.multipart.VideoContentViewHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.report.ReportDialog;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class VoteEssayAdapter extends PagerAdapter implements Lifecycle {

    private final Activity activity;
    /**
     * Media loader shared by every page's video holder; it is built on handlerCache and dataCache
     * and is paused, resumed and released with the activity lifecycle.
     */
    private final NotifyingImageLoader mediaPool;
    private final ImageCache handlerCache;
    private final ShareIconManager dataCache;
    private final LayoutInflater inflater;
    /**
     * Every item added so far; pages exist only for indexes below count.
     */
    private final List<FeedItem> essays = new ArrayList<FeedItem>();
    /**
     * Views currently attached to the pager; findHolderByEssay searches them.
     */
    private final HashSet<View> liveViews = new HashSet<View>();
    /**
     * Views detached by destroyItem; instantiateItem reuses them from the head of the list.
     */
    private final LinkedList<View> recycledViews = new LinkedList<View>();
    private final VoteCallback callback;
    /**
     * Page count reported to the pager; it starts at 1 and changes only through setCount.
     */
    private int count = 1;
    /**
     * Width available to card content: the screen width minus the content padding on both sides.
     * Example: a 1080 px screen with 24 px padding gives 1032.
     */
    private final int itemWidth;

    public VoteEssayAdapter(Activity activity, VoteCallback callback) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.callback = callback;
        dataCache = new ShareIconManager(this.activity);
        handlerCache = new ImageCache();
        mediaPool =
                new NotifyingImageLoader(activity, handlerCache, 10,
                        10, 5, dataCache, 100,
                        100, -1);
        Resources res = activity.getResources();
        itemWidth = res.getDisplayMetrics().widthPixels -
                res.getDimensionPixelOffset(R.dimen.vote_list_content_padding) * 2;
    }

    /**
     * A recycled view brings its holder in its tag. Without one, a new card is inflated and tagged
     * with a new holder. In both cases the holder is bound again to the item at position.
     */
    private View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        EssayItemHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.ugc_vote_essay_item, parent, false);
            holder = new EssayItemHolder(activity, view, itemWidth, mediaPool, callback);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (EssayItemHolder) view.getTag();
        }
        holder.bind(essays.get(position));
        return view;
    }

    /**
     * Linear search of the attached views, matching the bound essay by reference, so a detached
     * page is never found. Returns null for a null essay or when nothing matches.
     */
    private EssayItemHolder findHolderByEssay(Essay essay) {
        if (essay == null) {
            return null;
        } else {
            for (View view : liveViews) {
                Object o = view.getTag();
                if (o instanceof EssayItemHolder) {
                    EssayItemHolder holder = (EssayItemHolder) o;
                    if (holder.getEssay() == essay) {
                        return holder;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The bounds check uses the whole list, not just the first count items, so items not yet paged
     * are returned too.
     */
    public FeedItem getFeedItem(int position) {
        return (position >= 0 && position < essays.size()) ? essays.get(position) : null;
    }

    @Override
    public void onResume() {
        mediaPool.resume();
    }

    /**
     * A null list only refreshes the pager. Count is not raised here, so new items become pages
     * only after setCount.
     */
    public void addEssays(List<FeedItem> items) {
        if (null != items) {
            essays.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onStop() {
    }

    /**
     * Playback starts only for a video or GIF essay of view type 1 whose page is attached.
     * Out-of-range positions, items without an essay and detached pages are ignored.
     */
    public void playVideoAt(int position) {
        if (position >= essays.size() || position < 0) {
            return;
        }

        FeedItem item = essays.get(position);
        Essay essay;
        if (item.essay != null) {
            essay = item.essay;
        } else {
            return;
        }
        EssayItemHolder holder = findHolderByEssay(item.essay);
        if ((essay.isVideo || essay.isGif) && null != holder && 1 == item.viewType) {
            holder.playVideo();
        }
    }

    @Override
    public void onPause() {
        mediaPool.pause();
    }

    /**
     * A count larger than the number of loaded items is ignored and the pager is not refreshed.
     * Smaller values are applied, including ones that shrink the window.
     */
    public void setCount(int count) {
        // count should be less or equals to total size
        if (count <= essays.size()) {
            this.count = count;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        mediaPool.release();
        if (handlerCache != null) {
            handlerCache.clear();
        }
    }

    /**
     * Detaches the page, moves it from the live set to the front of the recycled list and resets
     * its video holder before the view can be reused.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            View view = (View) object;
            container.removeView(view);
            liveViews.remove(view);
            recycledViews.addFirst(view);
            final Object view_tag = view.getTag();
            if (view_tag instanceof EssayItemHolder) {
                EssayItemHolder holder = (EssayItemHolder) view_tag;
                holder.release();
            }
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the view recycled most recently, if there is one; getItemView binds it to the new
        // position before it is attached.
        View view =
                getItemView(position, recycledViews.size() > 0 ? recycledViews.removeFirst() : null, container);
        container.addView(view);
        liveViews.add(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so a reference comparison matches them.
        return view == object;
    }

    /**
     * Holds one card's views and content holders and sends each FeedItem to the matching content
     * part. ReportCallback, ReportClickListener and ScrollChangedListener reach its
     * package-visible fields.
     */
    static final class EssayItemHolder {

        private final View contentLayout;
        private final ScrollView scrollView;
        private final TextContentHolder textHolder;
        private final SingleImageHolder imageHolder;
        final Context context;
        /**
         * Essay shown right now; bind replaces it, and the report callback and findHolderByEssay
         * read it.
         */
        Essay essay;
        /**
         * Created on the first report tap and reused after that.
         */
        ReportDialog reportDialog;

        private final VoteItemHolder voteHolder;
        final VoteCallback callback;
        private final String reviewType;
        private final TextView reportButton;
        private final VideoContentViewHolder videoHolder;
        private final ReportDialog.OnReportListener reportListener = new ReportCallback(this);
        /**
         * Read from AppData once per holder and passed to the text holder on every bind.
         */
        private int displayMode;

        private ViewTreeObserver.OnScrollChangedListener scrollListener =
                new ScrollChangedListener(this);

        public EssayItemHolder(Context context, View view, int itemWidth, NotifyingImageLoader mediaPool,
                               VoteCallback callback) {
            contentLayout = view.findViewById(R.id.ll_content);
            scrollView = (ScrollView) view.findViewById(R.id.ugc_vote_essay_top);
            reportButton = (TextView) view.findViewById(R.id.report);
            this.context = context;
            this.reviewType = "review_essay";
            AppData appData = AppData.initAdSdkIfNeeded();
            displayMode = appData.getTopIconSize();
            reportButton.setText(R.string.label_report);
            reportButton.setOnClickListener(new ReportClickListener(this));
            // A failure to register the scroll listener is printed and does not stop the holder
            // from being built.
            try {
                scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            textHolder = new TextContentHolder(this.context, view.findViewById(R.id.content), false, null,
                    reviewType);
            imageHolder = new GifImagePart(this.context,
                    view.findViewById(R.id.list_item_image_layout),
                    reviewType, itemWidth, null);
            videoHolder =
                    new VideoContentViewHolder(this.context,
                            view.findViewById(R.id.video_content_layout),
                            reviewType, itemWidth, null,
                            null, mediaPool);
            this.callback = callback;
            // The vote holder finds its own views in the same card view and attaches its click
            // listeners to them.
            voteHolder = new VoteItemHolder(this.context, view, this.callback);
        }

        /**
         * The dialog and its listener are set up on the first call only; later calls show the same
         * dialog again.
         */
        final void showReportDialog() {
            if (reportDialog != null) {
                reportDialog.show();
            } else {
                reportDialog = new ReportDialog(context);
                reportDialog.setReportListener(reportListener);
                reportDialog.show();
            }
        }

        public void release() {
            videoHolder.resetView();
        }

        /**
         * Requires item.essay to be non-null. Multi-image essays clear both the video part and the
         * single-image part. Essays with video fill the video part, passing whether the essay is a
         * GIF, and clear the image part. All others fill the image part. The scroll view returns
         * to the top first because the card may be recycled from another essay.
         */
        public void bind(FeedItem item) {
            this.essay = item.essay;
            scrollView.scrollTo(0, 0);
            textHolder.bind(item, displayMode);
            if (essay.isMultiImage) {
                videoHolder.bind((FeedItem) null, false);
                imageHolder.bind(null);
            } else if (essay.hasVideo()) {
                videoHolder.bind(item, essay.isGif);
                imageHolder.bind(null);
            } else {
                videoHolder.bind((FeedItem) null, false);
                imageHolder.bind(item);
            }
            // Each bind fades the content in again, then resets the vote controls for the new
            // essay.
            Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.ugc_vote_fade_in);
            contentLayout.startAnimation(fadeInAnim);
            voteHolder.bindEssay(essay);
        }

        /**
         * Binds the essay's video into the player; playVideoAt calls this only for attached video
         * or GIF pages.
         */
        public void playVideo() {
            videoHolder.bindVideo(context, false, false);
        }

        public Essay getEssay() {
            return essay;
        }

        /**
         * Looks the player up from the context on each call instead of keeping a reference.
         */
        public VideoPlayController getVideoPlayer() {
            return VideoPlayerContext.getPlayerFrom(context);
        }
    }

    /**
     * Called when voting on the current essay ends: after the vote-count display, or right after a
     * report.
     */
    public interface VoteCallback {

        public void onVoteFinished();
    }

}
